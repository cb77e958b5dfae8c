// Stand-in for the share content of one of Umeng's platforms.
package com.umeng.socialize.media;

public class BaseShareContent implements UMediaObject {
	private String mContent;
	private String mTitle;
	private String mTargetUrl;
	private UMImage mImage;

	public void setShareContent(String content) {
		mContent = content;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public void setAppWebSite(String url) {
	}

	public void setShareImage(UMImage image) {
		mImage = image;
	}

	public String toString() {
		return getClass().getSimpleName() + " " + mTitle + ": " + mContent + " " + mTargetUrl + (mImage == null ? "" : " with " + mImage);
	}
}
