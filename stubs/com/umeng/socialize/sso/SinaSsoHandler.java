// Stand-in for Umeng's Sina Weibo sign-on handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	public static final int REQUEST_CODE = 5650;

	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
