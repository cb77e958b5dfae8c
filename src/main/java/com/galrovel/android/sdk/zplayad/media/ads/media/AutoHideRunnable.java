package com.galrovel.android.sdk.zplayad.media.ads.media;

import com.galrovel.android.sdk.zplayad.media.util.AdLog;

/**
 * 3秒后自动隐藏按钮
 *
 */
final class AutoHideRunnable implements Runnable {

	final MediaAD mediaAD;

	AutoHideRunnable(MediaAD ad) {
		this.mediaAD = ad;
	}

	@Override
	public final void run() {

		this.mediaAD.startTime = System.currentTimeMillis();
		long startTime = this.mediaAD.startTime;
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (this.mediaAD.activity != null
				&& startTime == this.mediaAD.startTime) {
			AdLog.info("MediaAD", "执行自动隐藏");
			this.mediaAD.activity.runOnUiThread(new HideViewRunnable(
					this));
		} else {
			AdLog.info("MediaAD", "本次自动隐藏失效");
		}

	}
}
