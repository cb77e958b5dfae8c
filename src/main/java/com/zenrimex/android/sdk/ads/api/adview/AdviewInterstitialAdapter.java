/*
 * Adapts the Adview ad API to a web interstitial layer. init fixes the request size at 560 by 750
 * and creates one AdviewRequester. Its callback accepts a response only with non-empty HTML and a
 * nonzero width and height in the as field; it then stores the click and exposure report URLs and
 * loads the HTML into a WebView sized to that ad. onPreparedWebInterstitial sends the request, and
 * prepared, shown and dismissed events are forwarded to the base layer. Exposure URLs are reported
 * on show and click URLs on click, both straight from the lists of the latest parsed response,
 * with no snapshots.
 */
package com.zenrimex.android.sdk.ads.api.adview;

import android.app.Activity;
import android.webkit.WebView;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.callback.LayerCallback;
import com.zenrimex.android.sdk.ads.layer.web.YumiWebInterstitialLayer;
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
 * AdviewInterstitialAdapter.java
 * 
 * Description : adview插屏
 *
 */
public final class AdviewInterstitialAdapter extends YumiWebInterstitialLayer {
	private static final String TAG = "AdviewApiInterstitialAdapter";
	private static final boolean canPrint = true;

	private AdviewRequester adviewRequester;
	private int requestWidth = 0;
	private int requestHeight = 0;
	
	/** 点击上报URL列表 */
	private List<String> clickReportUrls = new ArrayList<String>();

	/** 展现上报URL列表 */
	private List<String> exposureReportUrls = new LinkedList<String>();
	
	protected AdviewInterstitialAdapter(Activity activity,
			YumiProviderBean provider) {
		super(activity, provider);
	}

	@Override
	public final void onActivityPause() {
	}

	@Override
	public final void onActivityResume() {
		// Resume is handed to the base layer's closeOnResume, while pause is ignored.
		closeOnResume();
	}

	@Override
	public final boolean onActivityBackPressed() {
		// Returns false, leaving the back press unhandled by this layer.
		return false;
	}

	@Override
	protected final void webLayerClickedAndRequestBrowser(String targetUrl) {
		GalrovelDebug.D(TAG, "adview api interstitial click", canPrint);
		requestSystemBrowser(targetUrl);
		layerClicked(upPoint[0], upPoint[1]);
		
		// 操作上报点击URL
		if (AdManager.hasElements(clickReportUrls) && adviewRequester != null) {
			for (final String clickReportUrl : clickReportUrls) {
				adviewRequester.report(clickReportUrl);
			}
		}
	}

	@Override
	protected final void webLayerPrepared(WebView view) {
		GalrovelDebug.D(TAG, "adview api interstitial prepared", canPrint);
		// Preparation only notifies the listener; exposure is reported later in webLayerOnShow,
		// when the ad is actually shown.
		layerPrepared(); // 通知监听器加载完毕
	}
	
	@Override
	protected final void webLayerOnShow() {
		GalrovelDebug.D(TAG, "adview api interstitial shown", canPrint);
		layerExposure(); // 通知广告已经展现
		
		// 操作上报展现url
		if (AdManager.hasElements(exposureReportUrls) && adviewRequester != null) {
			GalrovelDebug.E(TAG, "report adl", canPrint);
			for (final String exposureReportUrl : exposureReportUrls) {
				adviewRequester.report(exposureReportUrl);
			}
		}
	}
	
	@Override
	protected final void webLayerDismiss() {
		layerClosed(); // 通知广告已经被关闭
	}

	@Override
	protected final void calculateRequestSize() {
		// A fixed size, set from init before any request is made.
		requestWidth = 560;
		requestHeight = 750;
	}

	@Override
	protected final void onPreparedWebInterstitial() {
		GalrovelDebug.D(TAG, "adview api request new interstitial", canPrint);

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

		// Computed before the requester exists, so the first request already carries the size.
		calculateRequestSize(); // 计算req尺寸

		// 实例化 AdView 请求器
		if (adviewRequester == null) {
			adviewRequester = new AdviewRequester(getActivity(), new LayerCallback() {
				@Override
				public void onResult(String response, LayerErrorCode error) {
					if (response != null) {
						try {
							JSONObject json = new JSONObject(response);
							String html = AdManager.getString(json, "xs", null); // 广告页面
							// 从 adview 服务端获取广告尺寸，以“x”分隔
							String adSize = AdManager.getString(json, "as", "");					
							// as holds the ad size, e.g. "600x500" gives width 600 and height 500;
							// an empty value counts as no fill.
							if (AdManager.hasText(adSize)) {
								String[] adSizeArray = adSize.split("x");
								int width = parseIntOrZero(adSizeArray[0]);
								int height = parseIntOrZero(adSizeArray[1]);

								// A non-numeric side parses to 0, e.g. "autox500" gives width 0,
								// so the response counts as no fill just like a missing xs.
								if (width != 0 && height != 0 && AdManager.hasText(html)) {
									parseReportInfo(json); // 保存交易信息
									// The WebView is sized from the server's ad size, not from the
									// requested 560 by 750.
									calculateWebSize(width,
											height); // 计算需要适配的 WebView 的尺寸
									createWebview(null); // 创建 WebView
									loadData(html); // 传入获取到的业务数据
								} else {
									// 加载可用广告失败，回调
									layerPreparedFailed(LayerErrorCode.ERROR_NO_FILL);
								}
							} else {
								// 加载可用广告失败，回调
								layerPreparedFailed(LayerErrorCode.ERROR_NO_FILL);
							}

						} catch (JSONException e) {
							// The lists are emptied so a later show or click reports nothing from
							// a half-parsed response.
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
						GalrovelDebug.D(TAG, "adview api interstitial failed "
								+ error.getMsg(), canPrint);
						// 加载可用广告失败，回调
						layerPreparedFailed(error);
					}
				}
			}, LayerType.TYPE_INTERSTITIAL);
		}
	}
	
	/**
	 * 将String类型的数字转换为Integer类型，转换失败返回0
	 * 
	 * @param numeric String类型的数字
	 * @return number Integer类型的数字
	 */
	private static Integer parseIntOrZero(String numeric) {
		// Starts at 0 and stays so when valueOf throws; Integer.valueOf(null) also throws
		// NumberFormatException, so null gives 0 as well.
		Integer i = 0;
    	try {
    		i = Integer.valueOf(numeric);
    	} catch (NumberFormatException e) {
    		
    	}
    	return i;
	}

	/**
	 * 保存交易信息
	 * 
	 * @param json
	 *            业务返回的json对象
	 * @throws JSONException
	 *             解析业务数据错误
	 */
	private void parseReportInfo(JSONObject json) throws JSONException {
		GalrovelDebug.E(TAG, "save report info ", canPrint);

		// 解析点击上报集合
		JSONArray ecs = AdManager.getJSONArray(json, "ec");
		// Each response replaces the previous click list.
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
			// Arrays under every key of es are merged into one exposure list; no adl field is read
			// by this adapter.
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
			GalrovelDebug.E(TAG,
					"es length" + exposureReportUrls.size(), canPrint);
		}

	}

	@Override
	protected final void callOnActivityDestroy() {
		if (adviewRequester != null) {
			adviewRequester.destroy();
		}
		
		// 清除状态
		clickReportUrls.clear();
		// Only the live lists exist here, so clearing them leaves no report URLs behind.
		exposureReportUrls.clear();
	}
}
