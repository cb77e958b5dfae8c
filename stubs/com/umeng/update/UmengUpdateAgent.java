// Stand-in for Umeng's update service: there is never a newer version.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	public static final String TAG = "UmengUpdateAgent";

	public static void update(Context context) {
		Log.i(TAG, "update: no newer version");
	}

	public static void forceUpdate(Context context) {
		Log.i(TAG, "forceUpdate: no newer version");
	}
}
