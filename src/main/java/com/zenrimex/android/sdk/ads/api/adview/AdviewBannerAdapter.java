/*
 * Adapts the Adview ad API to a web banner layer. init creates one AdviewRequester whose callback
 * parses the JSON response, stores the click, exposure and adl report URLs, and loads the returned
 * HTML into a new WebView. onPrepareBannerLayer computes the request size and asks for an ad. When
 * the WebView is prepared, the live report data is copied into snapshots, the exposure is
 * announced and reported, and later clicks report from the snapshot. Activity destroy releases the
 * requester and clears all report state.
 */
package com.zenrimex.android.sdk.ads.api.adview;

import android.app.Activity;
import android.view.View;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.callback.LayerCallback;
import com.zenrimex.android.sdk.ads.layer.web.YumiWebBannerLayer;
import com.zenrimex.android.sdk.ads.publish.enumbean.AdSize;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerType;
import com.zenrimex.android.sdk.ads.utils.GalrovelDebug;
import com.galrovel.android.sdk.zplayad.AdManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * AdviewBannerAdapter.java
 * 
 * Description : adview横幅
 *
 */
public final class AdviewBannerAdapter extends YumiWebBannerLayer {
	private static final String TAG = "AdviewApiBannerAdapter";
	/**
	 * Passed to each GalrovelDebug call in this class as its print flag.
	 */
	private static final boolean canPrint = true;

	private AdviewRequester adviewRequester;
	/**
	 * Zero means not yet computed; calculateRequestSize fills both sides once and keeps them for
	 * later requests.
	 */
	private int requestWidth = 0;
	private int requestHeight = 0;
	
	/** adl上报URL */
	private String adlUrl = null;
	/** 实际曝光后可以上报的adUrl */
	private String shownAdlUrl = null;
	
	/** 点击上报URL列表 */
	private List<String> clickReportUrls = new ArrayList<String>();
	/** 实际开始曝光后可以上报点击URL列表 */
	private List<String> clickReportUrlsSnapshot = null;

	/** 展现上报URL列表 */
	private List<String> exposureReportUrls = new LinkedList<String>();
	/** 实际开始曝光后可以上报展现URL列表 */
	private List<String> exposureReportUrlsSnapshot = null;
	
	protected AdviewBannerAdapter(Activity activity, YumiProviderBean provider) {
		super(activity, provider);
	}

	@Override
	public final void onActivityPause() {
	}

	@Override
	public final void onActivityResume() {
	}

	@Override
	protected final void webLayerClickedAndRequestBrowser(String targetUrl) {
		GalrovelDebug.D(TAG, "adview api banner click", canPrint);
		requestSystemBrowser(targetUrl);
		// upPoint comes from the base layer, and its two values are passed on as the click
		// position.
		layerClicked(upPoint[0], upPoint[1]);
		
		// 操作上报点击URL
		if (AdManager.hasElements(clickReportUrlsSnapshot) && adviewRequester != null) {
			for (final String clickReportUrl : clickReportUrlsSnapshot) {
				adviewRequester.report(clickReportUrl);
			}
		}
	}

	@Override
	protected final void webLayerPrepared(View view) {
		GalrovelDebug.D(TAG, "adview api banner prepared", canPrint);
		layerPrepared(view, false); // 通知监听器加载完毕
		// The copies are taken before the exposure callback, so every report for the displayed ad
		// uses the data it was loaded with.
		shownAdlUrl = adlUrl;
		clickReportUrlsSnapshot = new ArrayList<String>(clickReportUrls); // 缓存点击上报URL
		exposureReportUrlsSnapshot = new ArrayList<String>(exposureReportUrls); // 缓存展现上报URL
		GalrovelDebug.D(TAG, "adview api banner shown", canPrint);
		layerExposure(); // 通知广告已经展现
		
		// 上报展现及上报展现事件
		if (AdManager.hasText(shownAdlUrl) && adviewRequester != null) {
			GalrovelDebug.V(TAG, "report adl ", canPrint);
			adviewRequester.report(shownAdlUrl);
		}
		// The adl URL is reported first, then each exposure URL from the snapshot.
		reportExposures();
	}
	
	/**
	 * 上报展现及上报展现事件集合
	 */
	private void reportExposures() {
		if (AdManager.hasElements(exposureReportUrlsSnapshot) && adviewRequester != null) {
			GalrovelDebug
					.E(TAG, "banner  es is " + exposureReportUrlsSnapshot.size(),
							canPrint);
			for (final String exposureReportUrl : exposureReportUrlsSnapshot) {
				adviewRequester.report(exposureReportUrl);
			}
		}
	}
	
	@Override
	protected final void calculateRequestSize() {
		// Runs only while either side is zero, so the first computed size sticks; a size other
		// than 728x90 gets the 320 by 50 values.
		if (requestWidth == 0 || requestHeight == 0) {
        	if (bannerSize == AdSize.BANNER_SIZE_728X90) {
        		requestWidth = AdManager.dip2px(getContext(), 728);
        		requestHeight = AdManager.dip2px(getContext(), 90);
        	} else { // 默认为 BANNER_SIZE_320X50
        		requestWidth = AdManager.dip2px(getContext(), 320);
        		requestHeight = AdManager.dip2px(getContext(), 50);
        	}
        }
	}

	@Override
	protected final void onPrepareBannerLayer() {
		GalrovelDebug.D(TAG, "adview api request new banner", canPrint);

		// The size must be ready before the request; while the requester is null, no request is
		// sent.
		calculateRequestSize(); // 计算req尺寸
		if (adviewRequester != null) {
			adviewRequester.requestAd(getProvider().getKey1(),
					getProvider().getKey2(), getProvider().getKey3(),
					getProvider().getGlobal().getReqIP(), requestWidth,
					requestHeight);
		}
	}

	@Override
	protected final void init() {
		GalrovelDebug.i(TAG, "appid : " + getProvider().getKey1(), canPrint);
		GalrovelDebug.i(TAG, "secretKey : ***", canPrint);
		GalrovelDebug.i(TAG, "native posID " + getProvider().getKey3(), canPrint);

		// 实例化 AdView 请求器
		if (adviewRequester == null) {
			adviewRequester = new AdviewRequester(getActivity(), new LayerCallback() {
				@Override
				public void onResult(String response, LayerErrorCode error) {
					if (response != null) {
						try {
							JSONObject json = new JSONObject(response);
							String html = AdManager.getString(json, "xs", null); // 广告页面

							// A missing or empty xs counts as no fill, and the report lists from
							// the previous response are left as they were.
							if (AdManager.hasText(html)) {
								// Report info is parsed before the WebView is created, so a
								// JSONException here stops loading and goes to the catch below.
								parseReportInfo(json); // 保存交易信息
								calculateWebSize(); // 计算需要适配的 WebView 的尺寸
								createWebview(null); // 创建 WebView
								sendChangeViewBeforePrepared(web);
								loadData(html); // 传入获取到的业务数据
							} else {
								// 加载可用广告失败，回调
								layerPreparedFailed(LayerErrorCode.ERROR_NO_FILL);
							}
						} catch (JSONException e) {
							// Lists that may be half filled by the failed parse are cleared so
							// their URLs do not reach a later snapshot.
							layerPreparedFailed(LayerErrorCode.ERROR_INTERNAL);
							// 清空列表
							if (AdManager.hasElements(clickReportUrls)) {
								clickReportUrls.clear();
							}
							if (AdManager.hasElements(exposureReportUrls)) {
								exposureReportUrls.clear();
							}
						}
					} else {
						GalrovelDebug.D(TAG, "adview api banner failed "
								+ error.getMsg(), canPrint);
						// 加载可用广告失败，回调
						layerPreparedFailed(error);
					}
				}
			}, LayerType.TYPE_BANNER);
		}
	}

	/**
	 * 解析保存交易上报信息
	 * 
	 * @param json
	 *            业务返回的json对象
	 * @throws JSONException
	 *             解析业务数据错误
	 */
	private void parseReportInfo(JSONObject json) throws JSONException {

		// 解析点击上报集合
		JSONArray ecs = AdManager.getJSONArray(json, "ec");
		// Each response replaces the previous click list rather than adding to it.
		if (AdManager.hasElements(clickReportUrls)) {
			clickReportUrls.clear();
		}
		if (ecs != null && ecs.length() > 0) {
			for (int i = 0; i < ecs.length(); i++) {
				clickReportUrls.add(ecs.getString(i));
			}
		}

		// 解析展现上报集合
		JSONObject esObj = AdManager.getJSONObject(json, "es");
		if (AdManager.hasElements(exposureReportUrls)) {
			exposureReportUrls.clear();
		}
		if (esObj != null) {
			// The arrays under every key are flattened into one list in the order the JSONObject
			// iterates its keys, e.g. {"a":["u1"],"b":["u2","u3"]} gives three URLs.
			Iterator<String> es = esObj.keys();
			while (es.hasNext()) {
				String key = es.next();
				JSONArray esArray = AdManager.getJSONArray(esObj, key);
				if (esArray != null && esArray.length() > 0) {
					for (int m = 0; m < esArray.length(); m++) {
						exposureReportUrls.add(esArray.getString(m));
					}
				}
			}
		}

		// 获取 adl 上报链接
		adlUrl = AdManager.getString(json, "adl", null);
	}

	@Override
	protected final void callOnActivityDestroy() {
		if (adviewRequester != null) {
			adviewRequester.destroy();
		}
		
		// 清除状态
		clickReportUrls.clear();
		// Both the live lists and their snapshots are reset along with the requester.
		clickReportUrlsSnapshot = null;
		exposureReportUrls.clear();
		exposureReportUrlsSnapshot = null;
	}
}
