// Plain stand-in for Umeng's sharing and sign-in service. openShare shows the configured platforms
// in a dialog; a pick completes to each registered listener with NOT_SIGNED_IN, since no account is
// signed in here, unless a test's own call to setSignedIn(true) makes it succeed (200). follow
// completes the same way.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	public static final String TAG = "UMSocialService";
	public static final int OK = 200;
	public static final int NOT_SIGNED_IN = 40000;

	private static boolean mSignedIn = false;
	private SocializeConfig mConfig = new SocializeConfig();
	private List<SocializeListeners.SnsPostListener> mPostListeners = new ArrayList<SocializeListeners.SnsPostListener>();
	private String mContent;

	public static void setSignedIn(boolean signedIn) {
		mSignedIn = signedIn;
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mContent = content;
	}

	public void setShareMedia(UMediaObject media) {
		Log.i(TAG, "share media: " + media);
	}

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		mPostListeners.add(listener);
	}

	public void unregisterListener(SocializeListeners.SnsPostListener listener) {
		mPostListeners.remove(listener);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		final SHARE_MEDIA[] platforms = mConfig.getPlatforms();
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].name();
		}
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int code = mSignedIn ? OK : NOT_SIGNED_IN;
				Log.i(TAG, "share to " + platforms[which] + ": " + mContent + " -> " + code);
				for (SocializeListeners.SnsPostListener listener : mPostListeners) {
					listener.onStart();
					listener.onComplete(platforms[which], code, new SocializeEntity());
				}
			}
		}).show();
	}

	public void follow(Context context, SHARE_MEDIA platform, SocializeListeners.MulStatusListener listener, String... uids) {
		int code = mSignedIn ? OK : NOT_SIGNED_IN;
		Log.i(TAG, "follow " + platform + " " + String.join(",", uids) + " -> " + code);
		listener.onStart();
		listener.onComplete(new MultiStatus(), code, new SocializeEntity());
	}
}
