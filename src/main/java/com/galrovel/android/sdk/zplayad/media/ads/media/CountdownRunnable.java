package com.galrovel.android.sdk.zplayad.media.ads.media;

/**
 * 倒计时类
 *
 */
final class CountdownRunnable implements Runnable {

	final MediaAD mediaAD;
	private final int seconds;
	int remaining;

	CountdownRunnable(MediaAD mediaAD, int seconds) {

		this.mediaAD = mediaAD;
		this.seconds = seconds;
	}

	@Override
	public final void run() {

		this.remaining = this.seconds;

		while (this.remaining > 0 && !this.mediaAD.countdownStopped) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (!this.mediaAD.foreground)
				continue;

			--this.remaining; // 每秒执行一次,remaining自减

			if (null == this.mediaAD.activity)
				continue;

			this.mediaAD.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// 同步修改倒计时ui
					if (mediaAD.countdownText != null) // UI倒计时
						mediaAD.countdownText
								.setText(String.valueOf(remaining) + "s");

				}
			});

		}

	}

}
