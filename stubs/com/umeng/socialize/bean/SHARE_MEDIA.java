// Stand-in for Umeng's share platforms (the sharing service is not rebuilt).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
