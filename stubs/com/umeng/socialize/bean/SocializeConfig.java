// Stand-in for Umeng's share settings: the platforms of the share board and the SSO handlers by request code.
package com.umeng.socialize.bean;

import android.app.Activity;
import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private SHARE_MEDIA[] mPlatforms = {};
	private SparseArray<UMSsoHandler> mSsoHandlers = new SparseArray<UMSsoHandler>();

	public void setPlatforms(SHARE_MEDIA... platforms) {
		mPlatforms = platforms;
	}

	public SHARE_MEDIA[] getPlatforms() {
		return mPlatforms;
	}

	public void setShareMail(boolean enabled) {
	}

	public void setShareSms(boolean enabled) {
	}

	// The WeiXin and QQ apps are not on this stand-in's device: nothing to register.
	public void supportWXPlatform(Activity activity, String appId, String contentUrl) {
	}

	public void supportWXCirclePlatform(Activity activity, String appId, String contentUrl) {
	}

	public void supportQQPlatform(Activity activity, String webSite) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
		mSsoHandlers.put(handler.getRequestCode(), handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return mSsoHandlers.get(requestCode);
	}
}
