/*
 * Requests a Pubnative banner through a RequestLoader and shows the first returned item as
 * image-and-text HTML inside a web view that the web banner base layer manages. init must run
 * first: it builds the loader once, with a callback that turns the JSON result into HTML or
 * reports a failure. Each onPrepareBannerLayer call recomputes the request sizes, fills in the
 * client IP if needed and sends a request through that shared loader. When the web view is ready,
 * webLayerPrepared reports prepared, exposure and the impression together. The loader is released
 * when the activity is destroyed.
 */
package com.zenrimex.android.sdk.ads.api.pubnative;

import android.app.Activity;
import android.view.View;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.callback.LayerCallback;
import com.zenrimex.android.sdk.ads.layer.web.YumiWebBannerLayer;
import com.zenrimex.android.sdk.ads.publish.NativeAdsBuild;
import com.zenrimex.android.sdk.ads.publish.enumbean.AdSize;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerType;
import com.zenrimex.android.sdk.ads.utils.GalrovelDebug;
import com.zenrimex.android.sdk.ads.utils.DeviceUtils;
import com.galrovel.android.sdk.zplayad.AdManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pubnative聚合广告
 */
public final class PubnativeBannerAdapter extends YumiWebBannerLayer {

	/**
	 * Created once in init and reused for every later request; while it is still null, prepare
	 * sends nothing and destroy releases nothing.
	 */
	private RequestLoader requestLoader;
	// 设置请求的banner尺寸，15(默认),11(728*90)
	private int adSizeCode;
	// 设置返回的item数量
	private int adCount;
	// 用户的IP地址
	private String clientIp;

	protected PubnativeBannerAdapter(Activity context,
			YumiProviderBean dspConfigBean) {
		super(context, dspConfigBean);
	}

	@Override
	protected final void callOnActivityDestroy() {
		if (requestLoader != null) {
			requestLoader.release();
		}
	}

	@Override
	public final void onActivityResume() {

	}

	@Override
	public final void onActivityPause() {

	}

	@Override
	protected final void onPrepareBannerLayer() {
		GalrovelDebug.D("PubnativeApiBannerLayer", "pubnative api request new banner",
				true);
		// 初始化请求参数
		calculateRequestSize();
		// The IP is looked up at most once and then kept for later requests; when the device is
		// offline it stays empty, so the next prepare tries again.
		if (AdManager.isNullOrEmpty(clientIp)
				&& DeviceUtils.isNetworkAvailable(getContext())) {
			// 获取用户的IP地址
			clientIp = DeviceUtils.getLocalIp(getContext());
		}
		if (requestLoader != null) {
			String key1 = getProvider().getKey1();
			String deviceType = AdManager.isTablet(getActivity()) ? "tablet" : "phone";
			getProvider().getGlobal().getReqIP();
			// The request carries the provider's key1, the "tablet" or "phone" string chosen
			// above, and the cached client IP, which may still be empty.
			requestLoader.request(key1, deviceType, clientIp);
		}
	}

	@Override
	protected final void init() {
		GalrovelDebug.i("PubnativeApiBannerLayer", "appId : "
				+ getProvider().getKey1(), true);
		if (requestLoader == null) {
			requestLoader = new RequestLoader(getContext(), new LayerCallback() {

				@Override
				public final void onResult(String result,
						LayerErrorCode errorCode) {
					// A null result means the loader failed, and errorCode carries the reason.
					if (result != null) {
						JSONObject jsonObject;
						try {
							// Only the first element of the array is used; an empty array or a
							// missing icon_url, description or click_url key throws JSONException,
							// which is reported as ERROR_INTERNAL.
							jsonObject = (JSONObject) new JSONArray(result)
									.get(0);
							String clickUrl = jsonObject.getString("click_url");
							String ad = NativeAdsBuild.getImageTextAdHtml(
									jsonObject.getString("icon_url"),
									jsonObject.getString("description"),
									clickUrl, getActivity());
							// The literal string "null" is treated as an empty ad, just like null
							// or "".
							if (ad != null && !"".equals(ad)
									&& !"null".equals(ad)) {
								GalrovelDebug.D("PubnativeApiBannerLayer",
										"pubnative native Banner request success!",
										true);
								// The web size must be computed and the web view created before
								// the HTML can be loaded into it.
								calculateWebSize();
								createWebview(null);
								loadData(ad);
							} else {
								layerPreparedFailed(LayerErrorCode.ERROR_INTERNAL);
								GalrovelDebug.D("PubnativeApiBannerLayer",
										"pubnative native Banner request failed!",
										true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							layerPreparedFailed(LayerErrorCode.ERROR_INTERNAL);
						}
					} else {
						// When both the result and the error code are null, no failure is
						// reported.
						if (errorCode != null) {
							GalrovelDebug.D("PubnativeApiBannerLayer",
									"pubnative api banner failed " + errorCode,
									true);
							layerPreparedFailed(errorCode);
						}
					}
				}
			}, LayerType.TYPE_BANNER);
		}
	}

	@Override
	protected final void calculateRequestSize() {
		// The size code is set only on the first call and then kept: a 728x90 banner gives 11, and
		// any other size gives 15.
		if (adSizeCode == 0) {
			if (bannerSize == AdSize.BANNER_SIZE_728X90) {
				adSizeCode = 11;
			} else {
				adSizeCode = 15;
			}
		}
		// 小屏只要一条返回结果
		if (AdManager.isSmallScreen(getContext())) {
			adCount = 1;
		} else {
			adCount = 3;
		}
	}

	@Override
	protected final void webLayerClickedAndRequestBrowser(String url) {
		GalrovelDebug.D("PubnativeApiBannerLayer", "pubnative api banner clicked",
				true);
		requestSystemBrowser(url);
		// The stored touch-up point is passed as the click position.
		layerClicked(upPoint[0], upPoint[1]);
	}

	@Override
	protected final void webLayerPrepared(View view) {
		GalrovelDebug.D("PubnativeApiBannerLayer", "pubnative api banner prepared",
				true);
		// A banner counts as shown as soon as it is prepared, so the exposure and the impression
		// are reported right here.
		layerPrepared(view, false);
		GalrovelDebug.D("PubnativeApiBannerLayer", "pubnative api banner shown",
				true);
		layerExposure();
		if (requestLoader != null) {
			requestLoader.reportImpression(getContext());
		}
	}

}
