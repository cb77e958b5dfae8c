/*
 * Turns an InMobi native ad response into an HTML banner shown through the web banner base layer.
 * init creates one loader with a result callback, and onPrepareBannerLayer sends each ad request
 * through that loader. The callback parses the JSON reply. It builds image HTML from the
 * screenshot, or falls back to an icon plus description layout, then sizes, creates and loads a
 * web view. When the web view is ready or clicked, the base layer events fire first and the
 * loader's report calls follow. Destroy releases the loader.
 */
package com.zenrimex.android.sdk.ads.api.inmobinative;

import android.app.Activity;
import android.view.View;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.callback.LayerCallback;
import com.zenrimex.android.sdk.ads.layer.web.YumiWebBannerLayer;
import com.zenrimex.android.sdk.ads.publish.NativeAdsBuild;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerType;
import com.zenrimex.android.sdk.ads.utils.DeviceUtils;
import com.zenrimex.android.sdk.ads.utils.GalrovelDebug;
import com.galrovel.android.sdk.zplayad.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 封装inmobi native sdk，作为第三方banner接入</p>
 */
public final class InmobinativeBannerAdapter extends YumiWebBannerLayer {
    /**
     * Created only in init and used for requesting, reporting and destroying; every use is
     * null-checked, so calls made before init are skipped silently.
     */
    private InmobiNativeLoader nativeLoader;
    /**
     * Starts empty and is filled on a later request once the device can supply an IP; after that
     * the cached value is reused.
     */
    private String clientIp = "";

    protected InmobinativeBannerAdapter(Activity activity, YumiProviderBean bean) {
        super(activity, bean);
    }

    /**
     * 计算banner大小
     */
    @Override
    protected final void calculateRequestSize() {

    }

    /**
     * activity生命周期方法，在activity的onPause方法中需要调用
     */
    @Override
    public final void onActivityPause() {

    }

    /**
     * activity生命周期方法，在activity的onResume方法中需要调用
     */
    @Override
    public final void onActivityResume() {

    }

    /**
     * 调用activity生命周期的destory方法
     */
    @Override
    protected final void callOnActivityDestroy() {
        if (nativeLoader != null) {
            nativeLoader.destroy();
        }
    }

    /**
     * 接口，加载inmobi native banner的方法
     */
    @Override
    protected final void onPrepareBannerLayer() {
        GalrovelDebug.D("InmobiApiBannerLayer", "inmobinative api request new banner", true);
        calculateRequestSize();
        // Looks up the IP only while the cached value is still empty and DeviceUtils reports one
        // is available; otherwise the empty or earlier value is sent.
        if (!AdManager.isNotEmpty(clientIp) && DeviceUtils.isClientIpAvailable(getContext())) {
            clientIp = DeviceUtils.getClientIp(getContext());
        }
        if (nativeLoader != null) {
            // Sends provider key2, the app package name, the request IP from the provider's global
            // settings and the cached client IP, with 0 as the last argument.
            nativeLoader.requestAd(getProvider().getKey2(),
                    getContext().getPackageName(),
                    getProvider().getGlobal().getReqIP(),
                    clientIp, 0);
        }
    }

    /**
     * 方法，初始化数据
     */
    @Override
    protected final void init() {
        GalrovelDebug.i("InmobiApiBannerLayer",
                "appId : " + getProvider().getKey1(), true);
        // Repeated init calls keep the first loader and its callback instead of replacing them.
        if (nativeLoader == null) {
            nativeLoader = new InmobiNativeLoader(getContext(), new LayerCallback() {
                @Override
                public final void onResult(String content, LayerErrorCode errorCode) {
                    // A non-null content string is treated as success; errorCode is only looked at
                    // when content is null.
                    if (content != null) {
                        try {
                            JSONObject json = new JSONObject(content);
                            // getString and getJSONObject throw JSONException when a key is
                            // absent, which lands in the catch and reports ERROR_INTERNAL.
                            String landingURL = json.getString("landingURL");
                            String screenshotUrl = json.getJSONObject("screenshots")
                                    .getString("url");
                            String contentHtml = null;
                            // A screenshot URL is used only if it is non-null, non-empty and not
                            // the literal text "null"; for example, a reply whose screenshot url
                            // is "null" takes the icon and description branch.
                            if (screenshotUrl != null && !"".equals(screenshotUrl)
                                    && !"null".equals(screenshotUrl)) {
                                contentHtml = NativeAdsBuild.getImageAdHtml(screenshotUrl
                                        , landingURL);
                            } else {
                                // The fallback needs icon.url and description; if either is
                                // missing, the JSONException path reports ERROR_INTERNAL.
                                String iconUrl = json.getJSONObject("icon")
                                        .getString("url");
                                String description = json.getString("description");
                                contentHtml = NativeAdsBuild.getImageTextAdHtml(iconUrl,
                                        description, landingURL, getActivity());
                            }
                            if (contentHtml != null && !"".equals(contentHtml)
                                    && !"null".equals(contentHtml)) {
                                GalrovelDebug.D("InmobiApiBannerLayer", "inmobinative native Banner"
                                        + " request success!", true);
                                // Order matters: size first, then create the web view, then load
                                // the HTML. Success is not reported here but later, from
                                // webLayerPrepared.
                                calculateWebSize();
                                createWebview(null);
                                loadData(contentHtml);
                            } else {
                                layerPreparedFailed(LayerErrorCode.ERROR_INTERNAL);
                                GalrovelDebug.D("InmobiApiBannerLayer", "inmobinative native Banner "
                                        + "request failed!", true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            layerPreparedFailed(LayerErrorCode.ERROR_INTERNAL);
                        }
                    } else if (errorCode != null) {
                        GalrovelDebug.D("InmobiApiBannerLayer",
                                "inmobinative api banner failed " + errorCode, true);
                        layerPreparedFailed(errorCode);
                    }
                }
            }, LayerType.TYPE_BANNER);
        }
    }

    /**
     * webview点击触发的方法
     */
    @Override
    protected final void webLayerClickedAndRequestBrowser(String url) {
        GalrovelDebug.D("InmobiApiBannerLayer", "inmobinative api banner clicked", true);
        requestSystemBrowser(url);
        // upPoint holds the touch point kept by the base class. The browser is opened before the
        // click is reported, and the loader's click report comes last.
        super.layerClicked(upPoint[0], upPoint[1]);
        if (nativeLoader != null) {
            nativeLoader.reportClick(getContext());
        }
    }

    /**
     * webview 成功方法，当webview 加载成功时调用
     */
    @Override
    protected final void webLayerPrepared(View view) {
        GalrovelDebug.D("InmobiApiBannerLayer", "inmobinative api banner prepared", true);
        // The banner counts as shown as soon as it is prepared, so exposure follows right away,
        // then the loader's loaded and impression reports.
        super.layerPrepared(view, false);
        GalrovelDebug.D("InmobiApiBannerLayer", "inmobinative api banner shown", true);
        super.layerExposure();
        if (nativeLoader != null) {
            nativeLoader.reportLoaded(getContext());
            nativeLoader.reportImpression(getContext());
        }
    }
}
