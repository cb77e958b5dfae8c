// Small working replacement for Umeng analytics: sessions and events are counted in the app's
// SharedPreferences and logged; online parameters come from the stand-in of Umeng's server, the
// properties file named by the system property ONLINE_CONFIG (none set: nothing is fetched).
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class MobclickAgent {
	public static final String TAG = "MobclickAgent";
	public static final String ONLINE_CONFIG = "umeng.online.config";
	public static final String ANALYTICS = "umeng_analytics";
	public static final String ONLINE_PARAMS = "umeng_online_params";

	public static void onResume(Context context) {
		count(context, "session.resume");
	}

	public static void onPause(Context context) {
		count(context, "session.pause");
	}

	public static void onEvent(Context context, String eventId) {
		count(context, "event." + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		count(context, "event." + eventId + "." + label);
	}

	private static void count(Context context, String key) {
		SharedPreferences counts = context.getSharedPreferences(ANALYTICS, 0);
		int n = counts.getInt(key, 0) + 1;
		counts.edit().putInt(key, n).commit();
		Log.i(TAG, key + " = " + n);
	}

	public static void updateOnlineConfig(Context context) {
		String path = System.getProperty(ONLINE_CONFIG);
		if (path == null) {
			return;
		}
		Properties params = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
			params.load(in);
		} catch (IOException e) {
			Log.w(TAG, "online config not fetched: " + e);
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(ONLINE_PARAMS, 0).edit().clear();
		for (String key : params.stringPropertyNames()) {
			editor.putString(key, params.getProperty(key));
		}
		editor.commit();
		Log.i(TAG, "online config: " + params.size() + " parameters");
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(ONLINE_PARAMS, 0).getString(key, "");
	}
}
