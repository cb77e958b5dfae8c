/*
 * Turns an InMobi native ad response into a web interstitial through the web interstitial base
 * layer. init creates one loader with a result callback, and onPreparedWebInterstitial sends ad
 * requests through it. The callback builds image HTML from the screenshot alone and sizes the web
 * view from the screenshot's width and height before loading. The loaded report is sent when the
 * web view is prepared. The impression is reported separately, when the interstitial is shown.
 * Resume and dismiss are passed on to the base layer's close handling.
 */
package com.zenrimex.android.sdk.ads.api.inmobinative;

import android.app.Activity;
import android.webkit.WebView;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.callback.LayerCallback;
import com.zenrimex.android.sdk.ads.layer.web.YumiWebInterstitialLayer;
import com.zenrimex.android.sdk.ads.publish.NativeAdsBuild;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerType;
import com.zenrimex.android.sdk.ads.utils.DeviceUtils;
import com.zenrimex.android.sdk.ads.utils.GalrovelDebug;
import com.galrovel.android.sdk.zplayad.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 封装inmobi native sdk，作为第三方插屏接入</p>
 */
public final class InmobinativeInterstitialAdapter extends YumiWebInterstitialLayer {
    /**
     * Created only in init; the request, report and destroy paths skip it while it is null.
     */
    private InmobiNativeLoader nativeLoader;
    protected boolean interstitialPageError;
    protected boolean interstitialReady;
    /**
     * Filled once the device can supply an IP, then reused for later requests.
     */
    private String clientIp = "";

    protected InmobinativeInterstitialAdapter(Activity activity, YumiProviderBean bean) {
        super(activity, bean);
    }

    /**
     * 计算html内容的大小
     */
    @Override
    protected final void calculateRequestSize() {

    }

    /**
     * 生命周期方法，当activity被pause住时调用
     */
    @Override
    public final void onActivityPause() {

    }

    /**
     * 生命周期方法，当activity被resume后调用
     */
    @Override
    public final void onActivityResume() {
        // Each resume hands off to the base class closeOnResume.
        super.closeOnResume();
    }

    /**
     * activity的生命周期方法
     */
    @Override
    protected final void callOnActivityDestroy() {
        if (nativeLoader != null) {
            nativeLoader.destroy();
        }
    }

    /**
     * Android 返回事件监听
     */
    @Override
    public final boolean onActivityBackPressed() {
        return false;
    }

    /**
     * 请求新的插屏广告
     */
    @Override
    protected final void onPreparedWebInterstitial() {
        GalrovelDebug.D("InmobiApiInsteritialLayer", "inmobinative api request new interstitial", true);
        // Same lookup rule as the banner: query only while the cache is empty and an IP is
        // available.
        if (!AdManager.isNotEmpty(clientIp) && DeviceUtils.isClientIpAvailable(getContext())) {
            clientIp = DeviceUtils.getClientIp(getContext());
        }
        if (nativeLoader != null) {
            nativeLoader.requestAd(getProvider().getKey2(),
                    getContext().getPackageName(),
                    getProvider().getGlobal().getReqIP(),
                    clientIp, 0);
        }
    }

    /**
     * 初始化插屏加载的方法
     */
    @Override
    protected final void init() {
        GalrovelDebug.i("InmobiApiInsteritialLayer",
                "appId : " + getProvider().getKey1(), true);
        // Called once here during init, before the loader exists. The banner instead calls it on
        // every request.
        calculateRequestSize();
        if (nativeLoader == null) {
            nativeLoader = new InmobiNativeLoader(getContext(), new LayerCallback() {
                @Override
                public final void onResult(String content, LayerErrorCode errorCode) {
                    // Non-null content means success; otherwise a non-null errorCode is forwarded
                    // as the failure.
                    if (content != null) {
                        try {
                            JSONObject json = new JSONObject(content);
                            // There is no icon fallback: a missing screenshots object, url or
                            // landingURL throws JSONException and reports ERROR_INTERNAL.
                            String contentHtml = NativeAdsBuild.getImageAdHtml(json
                                    .getJSONObject("screenshots")
                                    .getString("url"), json.getString("landingURL"));
                            // The web view takes the screenshot's own size; for example, a 320 by
                            // 480 screenshot passes 320 and 480. A missing width or height also
                            // ends in ERROR_INTERNAL, even though the HTML was already built.
                            calculateWebSize(json.getJSONObject("screenshots")
                                            .getInt("width"),
                                    json.getJSONObject("screenshots")
                                            .getInt("height"));
                            // The HTML must be non-null, non-empty and not the text "null" before
                            // a web view is created and loaded.
                            if (contentHtml != null && !"".equals(contentHtml)
                                    && !"null".equals(contentHtml)) {
                                createWebview(null);
                                loadData(contentHtml);
                            } else {
                                layerPreparedFailed(LayerErrorCode.ERROR_INTERNAL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            layerPreparedFailed(LayerErrorCode.ERROR_INTERNAL);
                        }
                    } else if (errorCode != null) {
                        GalrovelDebug.D("InmobiApiInsteritialLayer", "inmobinative api "
                                + "interstitial failed " + errorCode, true);
                        layerPreparedFailed(errorCode);
                    }
                }
            }, LayerType.TYPE_INTERSTITIAL);
        }
    }

    /**
     * 点击的方法
     */
    @Override
    protected final void webLayerClickedAndRequestBrowser(String url) {
        GalrovelDebug.D("InmobiApiInsteritialLayer", "inmobinative api interstitial clicked", true);
        super.requestSystemBrowser(url);
        // Opens the browser first, then records the click at the touch point kept by the base
        // class, then sends the loader's click report.
        super.layerClicked(upPoint[0], upPoint[1]);
        if (nativeLoader != null) {
            nativeLoader.reportClick(getContext());
        }
    }

    /**
     * 覆盖该方法，调用触发插屏显示事件的上报
     */
    @Override
    protected final void webLayerOnShow() {
        GalrovelDebug.D("InmobiApiInsteritialLayer", "inmobinative api interstitial shown", true);
        // Exposure and impression are counted at show time, not at load time.
        super.layerExposure();
        if (nativeLoader != null) {
            nativeLoader.reportImpression(getContext());
        }
    }

    /**
     * 当webview prepared后的调用的方法
     */
    @Override
    protected final void webLayerPrepared(WebView webView) {
        GalrovelDebug.D("InmobiApiInsteritialLayer", "inmobinative api interstitial prapared", true);
        // Preparing reports only readiness and the loader's loaded event; the impression waits for
        // webLayerOnShow.
        super.layerPrepared();
        if (nativeLoader != null) {
            nativeLoader.reportLoaded(getContext());
        }
    }

    /**
     * 方法描述：popback的关闭事件
     */
    @Override
    protected final void webLayerDismiss() {
        super.layerClosed();
    }

}
