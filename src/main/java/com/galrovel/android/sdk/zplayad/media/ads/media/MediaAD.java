/*
 * Plays a video ad in a full-screen dialog and then shows an HTML landing page beneath it,
 * reporting each stage as an ad event. The constructor registers a reward broadcast receiver and,
 * if no uuid is stored, starts SDK init. requestAd resets the per-ad flags and hands this instance
 * to ParamsTask. show() proceeds only once status is STATUS_REQUESTED and adInfo is set; this
 * class assigns neither of those values itself. It downloads the video on a worker thread, then
 * loads the page and prepares the player. Playback start, completion and page load advance flags
 * on this object that are shared with the helper runnables and listeners, and AdManager.report
 * sends event codes 0 to 5 and 9.
 */
package com.galrovel.android.sdk.zplayad.media.ads.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovel.android.sdk.zplayad.AdManager;
import com.galrovel.android.sdk.zplayad.callback.InitCallback;
import com.galrovel.android.sdk.zplayad.media.AdUtils;
import com.galrovel.android.sdk.zplayad.media.config.AppConfig;
import com.galrovel.android.sdk.zplayad.media.model.AdEventEntity;
import com.galrovel.android.sdk.zplayad.media.model.AdInfo;
import com.galrovel.android.sdk.zplayad.media.resource.NetworkUtil;
import com.galrovel.android.sdk.zplayad.media.util.AdLog;
import com.galrovel.android.sdk.zplayad.media.util.download.DownloadConfirm;
import com.galrovel.android.sdk.zplayad.media.util.net.EventReportRequest;
import com.galrovel.android.sdk.zplayad.media.util.prefs.PrefStore;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class MediaAD implements AdListener {

    /**
     * Makes sure the start event is sent only once per requestAd, even if onAdStart runs again for
     * a replay. requestAd clears it.
     */
    private boolean startReported;
    long startTime;
    /**
     * Set to false by startCountdown and on completion. It is package-private so the helper
     * runnables that receive this instance can share it.
     */
    boolean countdownStopped;
    /**
     * Set only when pause() actually stopped a playing video, so that resume() restarts playback
     * only in that case and not a player that was idle or finished.
     */
    private boolean pausedWhilePlaying;
    /**
     * Holds the ad data. Nothing in this class assigns it; show() and every report method read
     * from it, and onDownloaded stores the local video path in it.
     */
    AdInfo adInfo;
    /**
     * Set to STATUS_NULL by requestAd, required to be STATUS_REQUESTED by show(), then set to
     * STATUS_DOWNLOADING by show() and to STATUS_PLAYING once the player is prepared.
     */
    PlayStatus status;
    /**
     * Tracks the mute toggle. It is reset to MODE_VOICE each time a video layout is built, which
     * matches the voice icon drawn at that moment.
     */
    private VolumeMode volumeMode;
    /**
     * A new instance is created by each createVideoLayout call, and all player listeners are
     * attached to that instance.
     */
    MediaPlayer mediaPlayer;
    private WebView webView;
    /**
     * Makes sure the completion event is sent once per requestAd, even if onCompletion fires again
     * after a replay.
     */
    private boolean completeReported;
    boolean closedWhileLoading;
    private TextView progressText;
    Dialog dialog;
    /**
     * The top layer of contentLayout. Removing it on completion uncovers the landing page
     * underneath.
     */
    FrameLayout videoLayout;
    FrameLayout contentLayout;
    /**
     * Covers the player with a spinner, a percent label and a close button until onPrepared
     * removes it.
     */
    private FrameLayout loadingLayout;
    TextView countdownText;
    ImageView volumeButton;
    /**
     * The landing-shown event needs both videoFinished and landingPageLoaded. landingReported
     * keeps it to a single report.
     */
    private boolean videoFinished;
    private boolean landingPageLoaded;
    private boolean landingReported;
    Activity activity;
    String placementId;
    AdListener listener;
    /**
     * Once true, requestAd, show and createVideoLayout return early, and the WebView swallows link
     * clicks.
     */
    boolean destroyed;
    /**
     * False between pause() and resume(). While it is false, onCompletion skips its reporting and
     * layer removal.
     */
    boolean foreground;
    /**
     * Bound to the Looper of the constructing thread. It runs the page-load timeout and the
     * progress re-checks posted by AdWebViewClient.
     */
    private Handler handler;
    private RewardReceiver rewardReceiver;
    /**
     * Lets destroy() unregister the receiver at most once.
     */
    private boolean receiverRegistered;

    /**
     * Must be constructed on a thread with a Looper, such as the main thread, because the
     * no-argument Handler binds to the current thread.
     */
    public MediaAD(Activity activity, String placementId, AdListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
        this.destroyed = false;
        this.foreground = true;
        this.handler = new Handler();
        AdLog.info("MediaAD", "\u89c6\u9891Create");
        this.rewardReceiver = new RewardReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galrovel.android.action.REWARD");
        // On Android 13 and later a registration flag is passed. RECEIVER_NOT_EXPORTED stops other
        // apps from delivering the reward action to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(this.rewardReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(this.rewardReceiver, intentFilter);
        }
        this.receiverRegistered = true;
        // The uuid is written by SDK init. If it is absent, init runs here using the stored
        // appKey. The constructor does not wait for it, and the callback only logs a failure.
        String galrovelUUID = PrefStore.getString(activity, "media_uuid");
        if (galrovelUUID == null || "".equals(galrovelUUID)) {
            String appKey = PrefStore.getString(activity, "media_appKey");
            AdUtils.init(activity, appKey, new InitCallback() {
                @Override
                public final void onResult(boolean result) {
                    if (result) {
                        return;
                    }
                    AdLog.info("MediaAD", "AD init unsuccess. please check appKey or network");
                }
            });
        }
    }

    /**
     * Returns without any callback once destroyed. Otherwise it either reports ready right away or
     * starts a fresh parameter request.
     */
    public final void requestAd() {
        if (this.destroyed) {
            return;
        }
        // Sleep window: while the current time is before the stored wake time (for example wake
        // 5000, now 4000), onAdReady is reported with a fixed message and no request is made.
        if (System.currentTimeMillis() < PrefStore.getLong(this.activity, "mediawaketime")) {
            onAdReady("\u7761\u7720");
            return;
        }
        // Clears every per-ad flag before a new request, so the once-only reports and landing
        // conditions start fresh for each ad.
        this.status = PlayStatus.STATUS_NULL;
        this.completeReported = false;
        this.closedWhileLoading = false;
        this.videoFinished = false;
        this.landingPageLoaded = false;
        this.landingReported = false;
        this.startReported = false;
        if (!this.destroyed) {
            // A missing activity ends the request through onAdReady instead of an error callback.
            if (this.activity == null) {
                onAdReady("");
                return;
            }
            EventReportRequest request = new EventReportRequest(AppConfig.getRequestUrl(), this.activity);
            // ParamsTask receives this instance together with a request built from the configured
            // URL.
            new ParamsTask(this, request).execute();
        }
    }

    /**
     * True only between a successful request and show(). show() moves status on to
     * STATUS_DOWNLOADING, so it cannot start a second time.
     */
    public final boolean isReady() {
        return !this.destroyed && this.status == PlayStatus.STATUS_REQUESTED;
    }

    @SuppressWarnings("deprecation")
    public final void show() {

        if (this.destroyed) {
            return;
        }
        // Any state other than STATUS_REQUESTED only logs and returns, including the states
        // reached after show() has already run.
        if (this.status != PlayStatus.STATUS_REQUESTED) {
            AdLog.info("MediaAD", "\u65e0\u8bf7\u6c42");
            return;
        }
        // Uses the fullscreen translucent theme when the host window is fullscreen, so the dialog
        // does not bring back the status bar.
        int theme = android.R.style.Theme_Translucent_NoTitleBar;
        Activity currentActivity = this.activity;
        if ((currentActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        }
        Dialog dialog = new Dialog(currentActivity, theme);
        dialog.setCanceledOnTouchOutside(false);
        // Neither back nor outside taps dismiss the dialog. Only the close buttons and their
        // handlers end the ad.
        dialog.setCancelable(false);
        this.dialog = dialog;
        this.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.contentLayout = new FrameLayout(this.activity);
        int adControlsWidth = AdUtils.dip2px(this.activity, 35);
        int adControlsHeight = AdUtils.dip2px(this.activity, 35);
        // Every corner control on the landing layer is 35dp square with a 6dp margin.
        int adControlsMargin = AdUtils.dip2px(this.activity, 6);

        FrameLayout rootLayout;
        if (this.activity == null) {
            rootLayout = null;
        } else {
            rootLayout = new FrameLayout(this.activity);
            WebView webView;
            WebSettings webSettings;
            FrameLayout.LayoutParams webViewLayoutParams;
            ImageView closeAdButton;
            FrameLayout.LayoutParams closeAdButtonLayoutParams;
            ImageView replayButton;
            FrameLayout.LayoutParams replayButtonLayoutParams;
            webView = new WebView(this.activity);
            this.webView = webView;
            webSettings = webView.getSettings();
            // JavaScript is on and the cache is off. Zoom and viewport are set twice and the later
            // values win: built-in zoom is on, its on-screen controls are hidden on API 11 and
            // later, and the wide viewport with overview mode fits the page to the screen width.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setUseWideViewPort(false);
            this.webView.setHorizontalScrollbarOverlay(false);
            this.webView.setHorizontalScrollBarEnabled(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setBuiltInZoomControls(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webSettings.setDisplayZoomControls(false);
            }
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(this.webView, webViewLayoutParams);
            rootLayout.setBackgroundColor(Color.BLACK);
            // This client runs the 10 s load timeout and the progress polling, and it turns every
            // link into a click action.
            this.webView.setWebViewClient(new AdWebViewClient());

            // The landing-page close button in the top-right corner. Its listener takes the
            // instance so it can call back into this object.
            closeAdButton = new ImageView(this.activity);
            closeAdButton.setBackgroundDrawable(NetworkUtil.getDrawable("zplayad_media_close", this.activity));
            closeAdButton.setOnClickListener(new CloseClickListener(this));
            closeAdButtonLayoutParams = new FrameLayout.LayoutParams(adControlsWidth, adControlsHeight);
            closeAdButtonLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            closeAdButtonLayoutParams.rightMargin = adControlsMargin;
            closeAdButtonLayoutParams.topMargin = adControlsMargin;
            rootLayout.addView(closeAdButton, closeAdButtonLayoutParams);

            // The replay button sits top-left on the landing layer, mirroring the close button.
            replayButton = new ImageView(this.activity);
            replayButton.setBackgroundDrawable(NetworkUtil.getDrawable("zplayad_media_replay", this.activity));
            replayButton.setOnClickListener(new PlayClickListener(this));
            replayButtonLayoutParams = new FrameLayout.LayoutParams(adControlsWidth, adControlsHeight);
            replayButtonLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            replayButtonLayoutParams.leftMargin = adControlsMargin;
            replayButtonLayoutParams.topMargin = adControlsMargin;
            rootLayout.addView(replayButton, replayButtonLayoutParams);
        }

        // Added after rootLayout, so the video layer draws on top in the FrameLayout and hides the
        // landing page until it is removed.
        this.videoLayout = createVideoLayout();
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.contentLayout.addView(rootLayout, rootLayoutParams);
        FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.contentLayout.addView(this.videoLayout, videoLayoutParams);
        this.dialog.setContentView(this.contentLayout);
        this.dialog.show();

        // adInfo must be non-null here. The URL is passed to DownloadRunnable, which fetches the
        // file.
        String videoUrl = this.adInfo.getVideoUrl();

        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public final void onProgress(int percent) {
                // Shows the download percentage on the loading overlay, for example "42%".
                progressText.setText(percent + "%");
            }

            @Override
            public final void onDownloaded(String fileName) {
                // Stores the local path so closeAd can delete the file later. The landing HTML
                // then loads with a null base URL, so the page must not rely on relative links.
                adInfo.setVideoPath(fileName);
                if (webView != null && adInfo != null) {
                    String adContent = adInfo.getHtml();
                    webView.loadDataWithBaseURL(null, adContent, "text/html", "UTF-8", null);
                }
                try {
                    // prepareAsync returns right away, and playback continues in onPrepared. Only
                    // an IOException is reported to the listener as an error; the other two
                    // exceptions are only printed.
                    mediaPlayer.setDataSource(fileName);
                    mediaPlayer.prepareAsync();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    onAdError("\u64ad\u653e\u5931\u8d25");
                }
            }
        };

        // The download runs on its own thread. Exposure is reported as soon as the dialog is
        // visible, before any video data has arrived.
        new Thread(new DownloadRunnable(this, videoUrl, downloadListener)).start();
        onAdExposure();
        this.status = PlayStatus.STATUS_DOWNLOADING;
    }

    /**
     * Builds the video layer. It is a black, clickable frame, so taps do not reach the landing
     * page below. It holds a centred player with the surface, a countdown bottom-left and a volume
     * toggle bottom-right, plus a full-size loading overlay, and it wires every player listener.
     * It returns null when destroyed or when there is no activity.
     */
    final FrameLayout createVideoLayout() {
        if (this.destroyed) {
            return null;
        }
        if (this.activity == null) {
            return null;
        }

        FrameLayout frameLayout;
        final SurfaceView surfaceView = new SurfaceView(this.activity);
        final Display display = this.activity.getWindowManager().getDefaultDisplay();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        frameLayout = new FrameLayout(this.activity);
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.setClickable(true);

        FrameLayout playerLayout = new FrameLayout(this.activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        frameLayout.addView(playerLayout, params);
        // Tapping the video hides the volume button, or shows it again with a fresh auto-hide.
        playerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                toggleControls();
            }
        });
        playerLayout.addView(surfaceView);
        this.countdownText = new TextView(this.activity);
        this.countdownText.setTextSize(14.0f);
        this.countdownText.setTextColor(Color.WHITE);
        Drawable countdownDrawable = NetworkUtil.getDrawable("zplayad_media_countdownbg", this.activity);
        this.countdownText.setBackgroundDrawable(countdownDrawable);
        this.countdownText.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams countdownParams = new FrameLayout.LayoutParams(AdUtils.dip2px(this.activity, 35), AdUtils.dip2px(this.activity, 35));
        countdownParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        countdownParams.bottomMargin = AdUtils.dip2px(this.activity, 4);
        countdownParams.leftMargin = AdUtils.dip2px(this.activity, 4);
        playerLayout.addView(this.countdownText, countdownParams);
        this.volumeButton = new ImageView(this.activity);
        this.volumeMode = VolumeMode.MODE_VOICE;
        Drawable volumeDrawable = NetworkUtil.getDrawable("zplayad_media_voice", this.activity);
        this.volumeButton.setBackgroundDrawable(volumeDrawable);
        this.volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Muting sets both channels to 0. Unmuting restores 1.0, which is full volume
                // relative to the music stream, and only happens while the activity is non-null.
                if (volumeMode == VolumeMode.MODE_VOICE) {
                    mediaPlayer.setVolume(0.0f, 0.0f);
                    volumeButton.setBackgroundDrawable(NetworkUtil.getDrawable("zplayad_media_novoice", activity));
                    volumeMode = VolumeMode.MODE_NOVOICE;
                } else if (activity != null) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                    volumeButton.setBackgroundDrawable(NetworkUtil.getDrawable("zplayad_media_voice", activity));
                    volumeMode = VolumeMode.MODE_VOICE;
                }
            }
        });
        FrameLayout.LayoutParams volumeParams = new FrameLayout.LayoutParams(AdUtils.dip2px(this.activity, 35), AdUtils.dip2px(this.activity, 35));
        volumeParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        volumeParams.bottomMargin = AdUtils.dip2px(this.activity, 4);
        volumeParams.rightMargin = AdUtils.dip2px(this.activity, 4);
        playerLayout.addView(this.volumeButton, volumeParams);

        this.loadingLayout = new FrameLayout(this.activity);
        this.loadingLayout.setBackgroundColor(Color.BLACK);
        this.loadingLayout.setClickable(true);
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        frameLayout.addView(this.loadingLayout, loadingParams);

        LinearLayout linearLayout = new LinearLayout(this.activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        this.loadingLayout.addView(linearLayout, linearLayoutParams);

        ImageView loadingIcon = null;
        if (this.activity != null) {
            loadingIcon = new ImageView(this.activity);
            Drawable loadingDrawable = NetworkUtil.getDrawable("zplayad_media_loading", this.activity);
            loadingIcon.setImageDrawable(loadingDrawable);
            // The spinner turns 0 to 359 degrees about its centre every 1.5 s, forever, at a
            // linear speed.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            rotateAnimation.setDuration(1500L);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(this.activity, android.R.anim.linear_interpolator);
            loadingIcon.startAnimation(rotateAnimation);
        }

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(AdUtils.dip2px(this.activity, 60), AdUtils.dip2px(this.activity, 60));
        iconParams.gravity = Gravity.CENTER;
        linearLayout.addView(loadingIcon, iconParams);
        this.progressText = new TextView(this.activity);
        this.progressText.setTextSize(18.0f);
        this.progressText.setTextColor(Color.WHITE);
        this.progressText.setText("0%");
        LinearLayout.LayoutParams percentParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        percentParams.gravity = Gravity.CENTER;
        linearLayout.addView(this.progressText, percentParams);
        ImageView closeButton = new ImageView(this.activity);
        Drawable closeDrawable = NetworkUtil.getDrawable("zplayad_media_close", this.activity);
        closeButton.setBackgroundDrawable(closeDrawable);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Only acts while nothing is playing. It flags the early close, sends event 9 with
                // the listener close callback, and tears down the dialog.
                if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                    closedWhileLoading = true;
                    reportLoadingClose();
                    dialog.cancel();
                    contentLayout.removeAllViews();
                }
            }
        });
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(AdUtils.dip2px(this.activity, 35), AdUtils.dip2px(this.activity, 35));
        closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
        closeParams.rightMargin = AdUtils.dip2px(this.activity, 6);
        closeParams.topMargin = AdUtils.dip2px(this.activity, 6);
        this.loadingLayout.addView(closeButton, closeParams);
        SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
            @Override
            public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public final void surfaceCreated(SurfaceHolder surfaceHolder) {
                // The player draws nothing until the surface exists. setDisplay is therefore
                // attached here, not when the player is created.
                mediaPlayer.setDisplay(surfaceHolder);
            }

            @Override
            public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                AdLog.info("MediaAD", "surfaceDestroyed Surface\u9500\u6bc1");
            }
        };
        surfaceHolder.addCallback(callback);
        // Only needed on old platform versions; newer versions set this type automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mp) {
                // Completion is ignored in the background. The first completion reports event 1,
                // the video layer is removed to uncover the landing page, and the landing report
                // fires if the page has already loaded.
                if (foreground) {
                    AdLog.info("MediaAD", "\u64ad\u653e\u5b8c\u6210");
                    if (!completeReported) {
                        reportPlayComplete();
                    }
                    completeReported = true;
                    contentLayout.removeView(videoLayout);
                    videoFinished = true;
                    reportLandingShown();
                    countdownStopped = false;
                }
            }
        };
        this.mediaPlayer.setOnCompletionListener(completionListener);
        // Returning false lets MediaPlayer go on to call the completion listener after an error,
        // so a failed video still leads to the landing page.
        this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public final boolean onError(MediaPlayer mp, int what, int extra) {
                AdLog.info("MediaAD", "Play Error:::onError called");
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        AdLog.info("MediaAD", "Play Error:::MEDIA_ERROR_UNKNOWN");
                        break;
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        AdLog.info("MediaAD", "Play Error:::MEDIA_ERROR_SERVER_DIED");
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        this.mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public final boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mp) {
                // getDuration is in milliseconds and is stored as whole seconds, for example 15500
                // becomes 15. This must happen before startCountdown, which reads the stored
                // value.
                int videoLength = mediaPlayer.getDuration();
                AdLog.debug("MediaAD", "duration=" + videoLength);
                if (videoLength != -1 && adInfo != null) {
                    adInfo.setVideoDuration(videoLength / 1000);
                }
                int width = mediaPlayer.getVideoWidth();
                int height = mediaPlayer.getVideoHeight();
                // Fits the video inside the display while keeping its aspect ratio, and enlarges
                // small videos too. For 1280x720 on a 1080x1920 screen, the ratios are 1.185 and
                // 0.375, so the larger one (1.185) gives a 1080x608 surface.
                float widthRatio = (float) width / display.getWidth();
                float heightRatio = (float) height / display.getHeight();
                float ratio = Math.max(widthRatio, heightRatio);
                int targetWidth = (int) Math.ceil(width / ratio);
                int targetHeight = (int) Math.ceil(height / ratio);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(targetWidth, targetHeight);
                params.gravity = Gravity.CENTER;
                surfaceView.setLayoutParams(params);
                // Starts playback and reports start, then shows the controls, drops the loading
                // overlay and starts the countdown.
                mediaPlayer.start();
                onAdStart();
                status = PlayStatus.STATUS_PLAYING;
                showControls();
                videoLayout.removeView(loadingLayout);
                startCountdown();
            }
        };
        this.mediaPlayer.setOnPreparedListener(preparedListener);
        this.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public final void onSeekComplete(MediaPlayer mp) {
                AdLog.info("MediaAD", "Seek Completion onSeekComplete called");
            }
        });
        this.mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                AdLog.info("MediaAD", "Video Size Change onVideoSizeChanged called");
            }
        });
        return frameLayout;
    }

    /**
     * Hides the volume button if it is visible; otherwise shows it through showControls, which
     * schedules an auto-hide.
     */
    final void toggleControls() {
        if (this.volumeButton.getVisibility() == View.VISIBLE) {
            this.volumeButton.setVisibility(View.GONE);
            return;
        }
        showControls();
    }

    final void showControls() {
        this.volumeButton.setVisibility(View.VISIBLE);
        // Each call starts a new AutoHideRunnable thread, which receives this instance.
        new Thread(new AutoHideRunnable(this)).start();
    }

    // Close from the landing page: notify, report event 3, dismiss and delete the cached video.
    final void closeAd() {
        if (this.listener != null) {
            this.listener.onAdClose();
        }
        if (this.activity != null) {
            AdManager.report(this.activity, new AdEventEntity(
                    PrefStore.getString(this.activity, "media_appKey"),
                    PrefStore.getString(this.activity, "media_uuid"),
                    this.adInfo.getAdId(), this.adInfo.getCreativeId(), this.adInfo.getAdType(),
                    3, 1, 9999, 1,
                    PrefStore.getString(this.activity, "media_initBackData"),
                    this.adInfo.getCampaignId(), this.adInfo.getPackageName(), this.adInfo.getAppName(),
                    this.adInfo.getTrackData(), this.adInfo.getExtra()));
        }
        // The dialog is cancelled first, and then contentLayout is emptied so the WebView and the
        // remaining layers leave the view tree.
        this.dialog.cancel();
        this.contentLayout.removeAllViews();
        if (this.adInfo != null) {
            // The path was stored by onDownloaded. Deleting the file means the cached video is not
            // kept after the ad closes.
            String videoPath = this.adInfo.getVideoPath();
            File file = new File(videoPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Shows the start value (for example "15s") and ticks down on its own thread. countdownStopped
     * is cleared first so a previous stop does not carry over.
     */
    final void startCountdown() {
        this.countdownStopped = false;
        int adDuration = this.adInfo.getVideoDuration();
        this.countdownText.setText(adDuration + "s");
        new Thread(new CountdownRunnable(this, adDuration)).start();
    }

    /**
     * Restarts the player only if pause() stopped it while it was playing.
     */
    public final void resume() {
        this.foreground = true;
        if (this.mediaPlayer != null && this.pausedWhilePlaying) {
            this.pausedWhilePlaying = false;
            this.mediaPlayer.start();
        }
    }

    /**
     * Marks the ad as in the background, so a completion that arrives meanwhile is ignored.
     */
    public final void pause() {
        this.foreground = false;
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.pausedWhilePlaying = true;
        }
    }

    /**
     * Marks the ad as destroyed, so later calls do nothing, and unregisters the reward receiver.
     * If unregistering throws, the error is logged and receiverRegistered stays true.
     */
    public final void destroy() {
        this.destroyed = true;
        AdLog.info("MediaAD", "\u89c6\u9891Destroy");
        if (this.activity != null && this.receiverRegistered) {
            try {
                this.activity.unregisterReceiver(this.rewardReceiver);
                this.receiverRegistered = false;
            } catch (Exception e) {
                AdLog.error("MediaAD", e.getMessage(), e);
            }
        }
    }

    /**
     * The AdListener callbacks forward to the host listener when one is set. Some of them also
     * send a report event.
     */
    @Override
    public final void onAdError(String errInfo) {
        if (this.listener != null) {
            this.listener.onAdError(errInfo);
        }
    }

    @Override
    public final void onAdReady(String info) {
        if (this.listener != null) {
            this.listener.onAdReady(info);
        }
    }

    @Override
    public final void onAdStart() {
        if (this.listener != null) {
            this.listener.onAdStart();
        }
        if (this.activity != null && !this.startReported) {
            this.startReported = true;
            AdManager.report(this.activity, new AdEventEntity(
                    PrefStore.getString(this.activity, "media_appKey"),
                    PrefStore.getString(this.activity, "media_uuid"),
                    this.adInfo.getAdId(), this.adInfo.getCreativeId(), this.adInfo.getAdType(),
                    0, 1, 9999, 1,
                    PrefStore.getString(this.activity, "media_initBackData"),
                    this.adInfo.getCampaignId(), this.adInfo.getPackageName(), this.adInfo.getAppName(),
                    this.adInfo.getTrackData(), this.adInfo.getExtra()));
        }
    }

    /**
     * Sends event 1. onCompletion guards it with completeReported.
     */
    final void reportPlayComplete() {
        if (this.activity != null) {
            AdManager.report(this.activity, new AdEventEntity(
                    PrefStore.getString(this.activity, "media_appKey"),
                    PrefStore.getString(this.activity, "media_uuid"),
                    this.adInfo.getAdId(), this.adInfo.getCreativeId(), this.adInfo.getAdType(),
                    1, 1, 9999, 1,
                    PrefStore.getString(this.activity, "media_initBackData"),
                    this.adInfo.getCampaignId(), this.adInfo.getPackageName(), this.adInfo.getAppName(),
                    this.adInfo.getTrackData(), this.adInfo.getExtra()));
        }
    }

    /**
     * Sends event 2 each time it is called. There is no once-only guard.
     */
    final void reportReplay() {
        if (this.activity != null) {
            AdManager.report(this.activity, new AdEventEntity(
                    PrefStore.getString(this.activity, "media_appKey"),
                    PrefStore.getString(this.activity, "media_uuid"),
                    this.adInfo.getAdId(), this.adInfo.getCreativeId(), this.adInfo.getAdType(),
                    2, 1, 9999, 1,
                    PrefStore.getString(this.activity, "media_initBackData"),
                    this.adInfo.getCampaignId(), this.adInfo.getPackageName(), this.adInfo.getAppName(),
                    this.adInfo.getTrackData(), this.adInfo.getExtra()));
        }
    }

    // Reported once, after both the video has finished and the landing page has loaded.
    final void reportLandingShown() {
        // Called both from onCompletion and from onPageFinished. Whichever condition is met second
        // triggers event 4.
        if (this.activity != null && this.videoFinished && this.landingPageLoaded && !this.landingReported) {
            this.landingReported = true;
            AdManager.report(this.activity, new AdEventEntity(
                    PrefStore.getString(this.activity, "media_appKey"),
                    PrefStore.getString(this.activity, "media_uuid"),
                    this.adInfo.getAdId(), this.adInfo.getCreativeId(), this.adInfo.getAdType(),
                    4, 1, 9999, 1,
                    PrefStore.getString(this.activity, "media_initBackData"),
                    this.adInfo.getCampaignId(), this.adInfo.getPackageName(), this.adInfo.getAppName(),
                    this.adInfo.getTrackData(), this.adInfo.getExtra()));
        }
    }

    @Override
    public final void onAdClick() {
        if (this.listener != null) {
            this.listener.onAdClick();
        }
        if (this.activity != null) {
            AdManager.report(this.activity, new AdEventEntity(
                    PrefStore.getString(this.activity, "media_appKey"),
                    PrefStore.getString(this.activity, "media_uuid"),
                    this.adInfo.getAdId(), this.adInfo.getCreativeId(), this.adInfo.getAdType(),
                    5, 1, 9999, 1,
                    PrefStore.getString(this.activity, "media_initBackData"),
                    this.adInfo.getCampaignId(), this.adInfo.getPackageName(), this.adInfo.getAppName(),
                    this.adInfo.getTrackData(), this.adInfo.getExtra()));
        }
    }

    @Override
    public final void onAdExposure() {
        if (this.listener != null) {
            this.listener.onAdExposure();
        }
    }

    /**
     * Used by the loading-overlay close button. It notifies the listener of the close and sends
     * event 9.
     */
    final void reportLoadingClose() {
        if (this.listener != null) {
            this.listener.onAdClose();
        }
        if (this.activity != null) {
            AdManager.report(this.activity, new AdEventEntity(
                    PrefStore.getString(this.activity, "media_appKey"),
                    PrefStore.getString(this.activity, "media_uuid"),
                    this.adInfo.getAdId(), this.adInfo.getCreativeId(), this.adInfo.getAdType(),
                    9, 1, 9999, 1,
                    PrefStore.getString(this.activity, "media_initBackData"),
                    this.adInfo.getCampaignId(), this.adInfo.getPackageName(), this.adInfo.getAppName(),
                    this.adInfo.getTrackData(), this.adInfo.getExtra()));
        }
    }

    @Override
    public final void onReward(String orderId, String rewardCt, String rewardName) {
        AdLog.warn("MediaAD", "[\u5956\u52b1]:doderId=" + orderId + " rewardCt=" + rewardCt
                + " rewardName=" + rewardName);
        if (this.listener != null) {
            this.listener.onReward(orderId, rewardCt, rewardName);
        }
    }

    @Override
    public final void onAdClose() {
    }

    /**
     * Tracks one page load. It starts a 10 s timeout, polls progress once a second until it
     * reaches 100, and turns every link into a click action.
     */
    final class AdWebViewClient extends WebViewClient {
        private boolean pageLoaded;
        private boolean timedOut;

        private AdWebViewClient() {}

        @Override
        public final void onPageStarted(final WebView view, String url, Bitmap favicon) {
            this.pageLoaded = false;
            this.timedOut = false;
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    onLoadTimeout(view);
                }
            }, 10000L);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(final WebView view, final String url) {
            // After a timeout, further callbacks and pending re-checks stop here.
            if (timedOut) {
                return;
            }
            int progress = view.getProgress();
            AdLog.info("MediaAD", "\u89c6\u9891\u843d\u5730\u9875\u8fdb\u5ea6=" + progress + "%");
            // onPageFinished can fire before the page has fully loaded. At 80% it re-checks itself
            // 1 s later; at 100% it marks the landing page loaded once and tries the landing
            // report.
            if (progress >= 100) {
                if (!pageLoaded) {
                    pageLoaded = true;
                    landingPageLoaded = true;
                    reportLandingShown();
                }
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    AdLog.info("MediaAD", "\u8fc71\u79d2\u540e\u518d\u6b21\u68c0\u6d4b\u8fdb\u5ea6");
                    AdWebViewClient.this.onPageFinished(view, url);
                }
            }, 1000L);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the WebView never navigates by itself. Every link is handled
            // here or dropped.
            if (destroyed || adInfo == null || activity == null) {
                return true;
            }
            onAdClick();
            // Action type 1 downloads at once on Wi-Fi and otherwise asks the user first. Type 2
            // opens through DownloadConfirm.openInBrowser. Type 3 tries an external viewer. Any
            // other type is ignored.
            switch (adInfo.getActionType()) {
                case 1:
                    if (EventReportRequest.isWifi(activity)) {
                        AdLog.info("MediaAD", "\u70b9\u51fb\u4e0b\u8f7d");
                        AdManager.download(activity, adInfo);
                        return true;
                    }
                    DownloadConfirm.confirm(activity,
                            new DownloadConfirm.DownloadConfirmListener() {
                                @Override
                                public final void onResult(boolean allowDownload) {
                                    if (allowDownload) {
                                        AdLog.info("MediaAD", "\u70b9\u51fb\u4e0b\u8f7d");
                                        AdManager.download(activity, adInfo);
                                    }
                                }
                            });
                    return true;
                case 2:
                    DownloadConfirm.openInBrowser(activity, adInfo, null);
                    return true;
                case 3:
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getClickUrl()));
                    // The number of matching activities is only logged. startActivity decides the
                    // outcome, and any exception there falls back to openInBrowser.
                    List<ResolveInfo> ri = activity.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                    AdLog.info("MediaAD", "\u603b\u5171\u6709" + ri.size() + "\u4e2a\u6253\u6d4f\u89c8\u5668\u53ef\u4ee5\u6253\u5f00 ");
                    try {
                        activity.startActivity(i);
                        return true;
                    } catch (Exception e) {
                        AdLog.info("MediaAD", "\u65e0\u6cd5\u627e\u5230\u7cfb\u7edf\u6d4f\u89c8\u5668\uff0c\u4f7f\u7528\u5185\u7f6e\u6d4f\u89c8\u5668");
                        DownloadConfirm.openInBrowser(activity, adInfo, null);
                        return true;
                    }
                default:
                    return true;
            }
        }

        /**
         * Stops a load that has not reached 100% within 10 s. timedOut then ends the progress
         * polling, so the landing page never counts as loaded.
         */
        public final void onLoadTimeout(WebView view) {
            if (this.pageLoaded) {
                return;
            }
            this.timedOut = true;
            view.stopLoading();
            AdLog.info("MediaAD", "\u63d2\u5c4f\u52a0\u8f7d\u8d85\u65f6");
        }
    }

    /**
     * Runs for the reward action registered in the constructor. A missing extra arrives as null.
     */
    class RewardReceiver extends BroadcastReceiver {

        private RewardReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String orderId = intent.getStringExtra("orderId");
            String rewardCt = intent.getStringExtra("rewardCt");
            String rewardName = intent.getStringExtra("rewardName");
            onReward(orderId, rewardCt, rewardName);
        }
    }

    /**
     * The contract DownloadRunnable uses to report progress as a percent and, when it finishes,
     * the local file path.
     */
    public interface DownloadListener {

        public void onDownloaded(String fileName);

        public void onProgress(int percent);
    }

    /**
     * Ad lifecycle states. Their order matches the flow from request through download to playback.
     */
    enum PlayStatus {

        STATUS_NULL,
        STATUS_REQUESTED,
        STATUS_DOWNLOADING,
        STATUS_PLAYING,
        STATUS_PLAYCOMPLETE
    }

    /**
     * The two states of the volume button, each matched to its own drawable.
     */
    enum VolumeMode {

        MODE_VOICE,
        MODE_NOVOICE
    }
}
