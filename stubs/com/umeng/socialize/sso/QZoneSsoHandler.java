// Stand-in for Umeng's QZone sign-on handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {
	public static final int REQUEST_CODE = 5657;

	public QZoneSsoHandler(Activity activity) {
	}

	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
