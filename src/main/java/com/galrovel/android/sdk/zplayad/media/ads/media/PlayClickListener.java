package com.galrovel.android.sdk.zplayad.media.ads.media;

import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

final class PlayClickListener implements android.view.View.OnClickListener {
	private MediaAD mediaAD;

	PlayClickListener(MediaAD ad) {
		this.mediaAD = ad;
	}

	@Override
	public final void onClick(View view) {

		// 创建放视频的容器
		mediaAD.videoLayout = mediaAD.createVideoLayout();
		FrameLayout.LayoutParams adContainerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		mediaAD.rootLayout.addView(mediaAD.videoLayout, adContainerParams);

		// 赋值给mediaPlayer
		mediaAD.setMediaPlayer();

		try {
			mediaAD.mediaPlayer.setDataSource(mediaAD.adData.getVideoPath());

			mediaAD.mediaPlayer.prepareAsync();
			mediaAD.onPrepareStarted();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			mediaAD.rootLayout.removeView(mediaAD.videoLayout);
			mediaAD.onAdError("播放失败");
		}
	}

}
