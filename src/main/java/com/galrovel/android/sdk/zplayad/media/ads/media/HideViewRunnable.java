package com.galrovel.android.sdk.zplayad.media.ads.media;

import android.view.View;

final class HideViewRunnable implements Runnable {

	private AutoHideRunnable hider;

	HideViewRunnable(AutoHideRunnable hider) {
		this.hider = hider;
	}

	@Override
	public final void run() {

		this.hider.mediaAD.volumeButton.setVisibility(View.GONE);

	}
}
