package com.galrovel.android.sdk.zplayad.media.ads.media;

import android.view.View;

final class CloseClickListener implements android.view.View.OnClickListener {
	private MediaAD mediaAD;

	CloseClickListener(MediaAD ad) {
		this.mediaAD = ad;
	}

	@Override
	public final void onClick(View view) {

		mediaAD.closeAd();
		mediaAD.countdownStopped = true;
	}

}
