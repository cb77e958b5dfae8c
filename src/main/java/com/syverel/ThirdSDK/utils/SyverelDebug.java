/*
 * Keeps one static Context set by Init and uses its package name as the log tag; every method
 * silently does nothing until Init has run with a non-null context.
 */
package com.syverel.ThirdSDK.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class SyverelDebug {
	private static Context g_context = null;
	public static void Init(Context context)
	{
		g_context = context;
	}
	
	public static void LogD(final String strLog)
	{
		if(g_context != null)
			Log.d(g_context.getPackageName(), strLog);
	}
	
	public static void LogE(final String strLog)
	{
		if(g_context != null)
			Log.e(g_context.getPackageName(), strLog);
	}
	
	public static void Toast(final String strToast)
	{
		if(g_context != null)
		{
			// Toast casts the stored context to Activity, so Init must be given an Activity, and
			// the toast is posted to that Activity's UI thread so it can be called from any
			// thread.
			Activity activity = (Activity)g_context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					Toast.makeText(g_context, strToast,
						Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
