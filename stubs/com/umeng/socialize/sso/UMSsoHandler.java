// Stand-in for Umeng's single sign-on handler: no account signs in here; a result handed back is logged.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

public abstract class UMSsoHandler {
	public static final String TAG = "UMSsoHandler";

	public abstract int getRequestCode();

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, getClass().getSimpleName() + " authorizeCallBack " + requestCode + " " + resultCode);
	}
}
