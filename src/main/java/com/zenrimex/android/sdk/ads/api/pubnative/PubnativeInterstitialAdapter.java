/*
 * Requests a Pubnative interstitial through a RequestLoader and turns the first returned item into
 * image HTML, which the web interstitial base layer loads into a web view. init computes the
 * request size and builds the loader and its result callback once. After that, each
 * onPreparedWebInterstitial call fills in the client IP if needed and sends a request. Readiness
 * is reported when the web view is prepared, but exposure and the impression are reported only
 * once the ad is actually shown. Dismissal is reported as closed, and the loader is released when
 * the activity is destroyed.
 */
package com.zenrimex.android.sdk.ads.api.pubnative;

import android.app.Activity;
import android.webkit.WebView;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.callback.LayerCallback;
import com.zenrimex.android.sdk.ads.layer.web.YumiWebInterstitialLayer;
import com.zenrimex.android.sdk.ads.publish.NativeAdsBuild;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerType;
import com.zenrimex.android.sdk.ads.utils.GalrovelDebug;
import com.zenrimex.android.sdk.ads.utils.DeviceUtils;
import com.galrovel.android.sdk.zplayad.AdManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PubnativeInterstitialAdapter extends
		YumiWebInterstitialLayer {

	/**
	 * Built once in init and shared by every request; prepare and destroy do nothing while it is
	 * still null.
	 */
	private RequestLoader requestLoader;
	// 需要根据不同设备调节大小
	private int requestSizeCode;
	protected boolean interstitialPageError, interstitialReady;
	// 用户的IP地址
	private String clientIp = "";

	protected PubnativeInterstitialAdapter(Activity context,
			YumiProviderBean dspConfigBean) {
		super(context, dspConfigBean);
	}

	@Override
	public final void onActivityResume() {
		closeOnResume();
	}

	@Override
	public final void onActivityPause() {
	}

	@Override
	protected final void callOnActivityDestroy() {
		if (requestLoader != null) {
			requestLoader.release();
		}
	}

	@Override
	protected final void onPreparedWebInterstitial() {
		GalrovelDebug.D("PubnativeApiInsteritialLayer",
				"pubnative api request new interstitial", true);
		// When the device is offline the lookup is skipped, and the request goes out with the
		// current, possibly empty, IP.
		if (AdManager.isNullOrEmpty(clientIp)
				&& DeviceUtils.isNetworkAvailable(getContext())) {
			// 获取用户的IP地址
			clientIp = DeviceUtils.getLocalIp(getContext());
		}
		if (requestLoader != null) {
			String key1 = getProvider().getKey1();
			String deviceType = AdManager.isTablet(getActivity()) ? "tablet" : "phone";
			getProvider().getGlobal().getReqIP();
			requestLoader.request(key1, deviceType, clientIp);
		}
	}

	@Override
	protected final void init() {
		GalrovelDebug.i("PubnativeApiInsteritialLayer", "appId : "
				+ getProvider().getKey1(), true);
		// Computed once per adapter here, not on each prepare as in the banner: 1 on a small
		// screen, 3 otherwise.
		calculateRequestSize();
		if (requestLoader == null) {
			requestLoader = new RequestLoader(getContext(), new LayerCallback() {

				@Override
				public final void onResult(String result,
						LayerErrorCode errorCode) {
					if (result != null) {
						JSONObject jsonObject;
						try {
							// Only the first array element is used; an empty array or a missing
							// banner_url or click_url key throws JSONException and is reported as
							// ERROR_INTERNAL.
							jsonObject = (JSONObject) new JSONArray(result)
									.get(0);
							String ad = NativeAdsBuild.getImageAdHtml(
									jsonObject.getString("banner_url"),
									jsonObject.getString("click_url"));
							// An empty string or the literal string "null" counts as a failed ad,
							// not as content.
							if (ad != null && !"".equals(ad)
									&& !"null".equals(ad)) {
								// A fixed 1200 by 627 size is passed before the web view is
								// created and the HTML is loaded.
								calculateWebSize(1200, 627);
								createWebview(null);
								loadData(ad);
							} else {
								layerPreparedFailed(LayerErrorCode.ERROR_INTERNAL);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							layerPreparedFailed(LayerErrorCode.ERROR_INTERNAL);
						}
					} else {
						// If the result and the error code are both null, nothing is reported.
						if (errorCode != null) {
							GalrovelDebug.D("PubnativeApiInsteritialLayer",
									"pubnative api interstitial failed "
											+ errorCode, true);
							layerPreparedFailed(errorCode);
						}
					}
				}
			}, LayerType.TYPE_INTERSTITIAL);
		}
	}

	@Override
	protected final void calculateRequestSize() {
		// 小屏请求一条，大屏请求三条
		if (AdManager.isSmallScreen(getContext())) {
			requestSizeCode = 1;
		} else {
			requestSizeCode = 3;
		}
	}

	@Override
	protected final void webLayerClickedAndRequestBrowser(String url) {
		GalrovelDebug.D("PubnativeApiInsteritialLayer", "pubnative api interstitial clicked",
				true);
		requestSystemBrowser(url);
		layerClicked(upPoint[0], upPoint[1]);
	}

	@Override
	protected final void webLayerOnShow() {
		GalrovelDebug.D("PubnativeApiInsteritialLayer", "pubnative api interstitial shown",
				true);
		layerExposure();
		// Unlike the banner, the impression is sent on show, not on prepare, so an ad that is
		// prepared but never shown reports none.
		if (requestLoader != null) {
			requestLoader.reportImpression(getContext());
		}

	}

	@Override
	public final boolean onActivityBackPressed() {
		return false;
	}

	@Override
	protected final void webLayerPrepared(WebView webview) {
		GalrovelDebug.D("PubnativeApiInsteritialLayer", "pubnative api interstitial prapared",
				true);
		// Only readiness is reported here; exposure waits for webLayerOnShow.
		layerPrepared();
	}

	@Override
	protected final void webLayerDismiss() {
		layerClosed();
	}
}
