/*
 * Builds an auto-scrolling banner view of app ads. The constructor loads the tick config, creates
 * a request queue, an image loader and a Fetcher pointed at the banner list URL, then inflates a
 * hidden ScrollBannerView with its adapter. show attaches that view to an optional parent and
 * starts a fetch. Results reach update, which fills the shared bannerInfos list and makes the view
 * visible. When the adapter reports the last item shown, fetchMore asks for more once per
 * position, and each bound item gets a BannerItemHolder that sends install taps to DownloadManager
 * and other taps to the ad detail fragment.
 */
package com.brarofen.ads.sdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brarofen.ads.sdk.config.AdConfigManager;
import com.brarofen.ads.sdk.fragment.AdWidgetFragment;
import com.brarofen.ads.sdk.loader.AppInfo;
import com.brarofen.ads.sdk.loader.DownloadManager;
import com.brarofen.ads.sdk.loader.Fetcher;
import com.brarofen.ads.sdk.loader.InstallChecker;
import com.brarofen.ads.sdk.log.LogHelper;
import com.brarofen.ads.sdk.utils.MemoryImageCache;
import com.brarofen.ads.sdk.utils.ResourceUtils;
import com.brarofen.ads.sdk.utils.TrackingRequest;
import com.brarofen.ads.sdk.volley.RequestQueue;
import com.brarofen.ads.sdk.volley.toolbox.ImageLoader;
import com.brarofen.ads.sdk.volley.toolbox.NetworkImageView;
import com.brarofen.ads.sdk.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

public class AdBanner {
  private static final String TAG = AdBanner.class.getSimpleName();
  private static final String URL = "http://adslist.example/network/v2/banner/list";
  /**
   * Backing list handed to the adapter on every update; a new result replaces its contents, any
   * other result is appended.
   */
  private List<AppInfo> bannerInfos = new ArrayList<AppInfo>();

  /**
   * Fallback tick time in milliseconds, used when the configured value is 999 or less.
   */
  private static final long SLIDE_DELAY_TIME = 10 * 1000;
  private static final long MIN_TICK_TIME = 999;
  private ImageLoader imageLoader;
  private RequestQueue requestQueue;
  private Context context;
  private String tag;
  private ScrollBannerView containerView;
  /**
   * Raw values from AdConfig; they are read only through getDelay and getPeriod, which apply the
   * fallback.
   */
  private long delay, period;
  private ViewGroup parentView;
  // Position of the last banner at which more banners were requested
  private int lastTryFetch;

  public AdBanner(Context context, String tag) {
    this.tag = tag;
    this.context = context;
    // Field initializers, including fetchCallback, have already run at this point, so init can
    // hand that callback to the Fetcher.
    init();
  }

  private Fetcher fetcher;

  public View getView() {
    return containerView;
  }

  private Fetcher.FetchCallback fetchCallback = new BannerFetchListener(this);

  final void update(List<AppInfo> appInfos, boolean isNew) {
    containerView.setVisibility(View.VISIBLE);
    // With isNew the old banners are dropped; otherwise they are kept, e.g. 3 loaded plus 2
    // received gives 5.
    if (isNew) {
      bannerInfos.clear();
    }
    bannerInfos.addAll(appInfos);
    // The same list instance is passed each time, together with the item layout resolved by name.
    adapter.setData(bannerInfos, ResourceUtils.getLayoutId("wdj_ad_banner_item_layout"));
  }

  private void init() {
    ResourceUtils.init(context);
    DownloadManager.getInstance();
    DownloadManager.init(context);

    AdConfigManager.AdConfig config = AdConfigManager.getConfig(context, tag);
    delay = config.delay;
    period = config.period;
    requestQueue = Volley.newRequestQueue(context);
    imageLoader = new ImageLoader(requestQueue, new MemoryImageCache());

    fetcher = new Fetcher(requestQueue, fetchCallback);
    fetcher.setUrl(URL);
    fetcher.setContext(context);
    fetcher.setFormat(Fetcher.AdFormat.banner, tag);

    // parentView is still null here, and inflate attaches to no parent anyway; the view is added
    // to a parent only in show.
    inflate(context, parentView);
  }

  public View show(ViewGroup parentView) {
    this.parentView = parentView;
    // A null parent is allowed; the caller then places the returned view itself.
    if (this.parentView != null) {
      this.parentView.addView(containerView);
    }
    // The view stays GONE until update runs with a result.
    fetcher.fetch();
    return containerView;
  }

  private void inflate(Context context, ViewGroup parent) {
    containerView =
        (ScrollBannerView) LayoutInflater.from(context).inflate(
            ResourceUtils.getLayoutId("wdj_ad_banner_layout"), null);
    // Tick times are cast to int after the fallback, e.g. a configured delay of 500 becomes 10000
    // while a period of 3000 stays 3000.
    containerView.setTickTime((int) getDelay(), (int) getPeriod());
    adapter = new BannerScrollAdapter(containerView);
    containerView.setScrollBannerAdapter(adapter);
    containerView.setVisibility(View.GONE);
  }

  BannerScrollAdapter adapter;

  public void stopAutoScroll() {
    if (containerView != null)
      containerView.stopAutoScroll();
  }

  public void startAutoScroll() {
    if (containerView != null)
      containerView.startAutoScroll();
  }

  class BannerScrollAdapter extends ScrollBannerView.Adapter {

    public BannerScrollAdapter(ScrollBannerView scrollBannerView) {
      super(scrollBannerView);
    }

    @Override
    protected void onItemShown(int position, AppInfo appInfo) {
      if (appInfo != null) {
        LogHelper.log(context, appInfo, LogHelper.AdType.banner, LogHelper.RequestStatus.succeedInShow,
            null, null);
        requestQueue.add(new TrackingRequest(appInfo.impressionUrl, null, new BannerImpressionListener(this), null));
        // More banners are requested only when the last loaded one is shown, and once per
        // position: with 5 banners, showing index 4 calls fetchMore and records 4, so showing
        // index 4 again sends nothing until the list grows.
        if (position == (bannerInfos.size() - 1) && position != lastTryFetch) {
          fetcher.fetchMore();
          lastTryFetch = position;
        }
      }
    }

    @Override
    protected void onBindItemView(View v, int position, AppInfo appInfo) {
      // The holder is not stored; it stays reachable as the click listener set on the item view
      // and its button.
      new BannerItemHolder(v, appInfo, imageLoader);
    }

  }

  class BannerItemHolder implements View.OnClickListener {
    BannerItemHolder(View view, AppInfo appInfo, ImageLoader imageLoader) {
      this.appInfo = appInfo;
      icon = (NetworkImageView) view.findViewById(ResourceUtils.getId("banner_ad_icon"));
      title = (TextView) view.findViewById(ResourceUtils.getId("banner_ad_title"));
      subTitle = (TextView) view.findViewById(ResourceUtils.getId("banner_ad_sub_title"));
      actionButton = (Button) view.findViewById(ResourceUtils.getId("banner_ad_action_button"));
      actionButton.setText("安装");
      title.setText(appInfo.title);
      subTitle.setText(appInfo.description);
      icon.setImageUrl(appInfo.iconUrl, imageLoader);
      actionButton.setOnClickListener(this);
      view.setOnClickListener(this);
    }

    NetworkImageView icon;
    TextView title;
    TextView subTitle;
    Button actionButton;
    private AppInfo appInfo;

    /**
     * An empty or null key never matches; otherwise the key is compared with the bound app's
     * package name.
     */
    boolean isSamePackage(String key) {
      return !TextUtils.isEmpty(key) && key.equals(appInfo.packageName);
    }

    @Override
    public void onClick(View v) {
      // The action button is told apart by resource id; any other click, which here means the item
      // view itself, opens the detail fragment.
      if (ResourceUtils.getId("banner_ad_action_button") == v.getId()) {
        // The download starts only when DownloadManager allows it for this button and the app is
        // not installed; otherwise the tap does nothing.
        if (DownloadManager.canStartDownload((TextView) v, appInfo)
            && !InstallChecker.isInstalled(v.getContext(), appInfo)) {
          actionButton.setText("下载中");
          LogHelper.log(v.getContext(), appInfo, LogHelper.AdType.banner, null,
              LogHelper.AdAction.download, null);
          // The icon view is attached to the AppInfo before the download starts, and afterwards
          // the banner moves on to the next item.
          appInfo.setIconView(icon);
          DownloadManager.getInstance().download(appInfo, new BannerDownloadListener(this));
          containerView.scrollToNext();
        }
      } else {
        Log.d(TAG, "The other click in AdBanner.");
        AdWidgetFragment.show(v.getContext(), LogHelper.AdType.banner, appInfo);
        LogHelper.log(v.getContext(), appInfo, LogHelper.AdType.banner, null,
            LogHelper.AdAction.otherClicks, null);
      }
    }
  }

  private long getDelay() {
    // Values up to 999 fall back to 10 seconds; 1000 and above are kept as configured.
    return delay > MIN_TICK_TIME ? delay : SLIDE_DELAY_TIME;
  }

  private long getPeriod() {
    return period > MIN_TICK_TIME ? period : SLIDE_DELAY_TIME;
  }


}
