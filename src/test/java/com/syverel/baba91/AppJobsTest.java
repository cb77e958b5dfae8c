package com.syverel.baba91;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.syverel.ThirdSDK.ThirdSDKHelper;
import com.syverel.ThirdSDK.utils.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The app's own jobs, each started where the Unity game or Android starts it. */
public class AppJobsTest extends AppHarness {

	@After
	public void forgetOnlineConfig() {
		System.clearProperty(MobclickAgent.ONLINE_CONFIG);
	}

	private void online(String params) throws Exception {
		File file = File.createTempFile("online", ".properties");
		Files.write(file.toPath(), params.getBytes(StandardCharsets.UTF_8));
		System.setProperty(MobclickAgent.ONLINE_CONFIG, file.getPath());
	}

	private File picture(int width, int height) throws Exception {
		File file = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private void noNetwork() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private SharedPreferences analytics() {
		return app.getSharedPreferences(MobclickAgent.ANALYTICS, 0);
	}

	@Test
	public void startDetectsTheCarrierFetchesOnlineParametersAndLogsChannels() throws Exception {
		online("announcement=欢迎\n");
		start("46001");
		assertEquals("unicom", activity.GetPurchaseType());
		assertEquals("欢迎", activity.GetOnlineConfig("announcement"));
		assertTrue(logged("UmengUpdateAgent", "update: no newer version"));
		assertTrue(logged("FeedbackAgent", "sync: no new reply"));
		assertTrue(logged("DDINFO", "UMENG_CHANNEL(友盟)->baba91"));
		assertTrue(logged("DDINFO", "EGAME_CHANNEL(电信)->10000000"));
		assertTrue(logged("DDINFO", "UNICOM_CHANNEL(联通)->00000000"));
	}

	@Test
	public void sessionsReachAnalytics() {
		start("46000");
		controller.pause().resume();
		assertEquals(2, analytics().getInt("session.resume", 0));
		assertEquals(1, analytics().getInt("session.pause", 0));
	}

	@Test
	public void customEventsAreRecordedWithTheirLabels() {
		start("46000");
		activity.CustomEvent("level_start");
		activity.CustomEvent("level_start", "3");
		activity.CustomEvent("level_start", "3");
		assertEquals(1, analytics().getInt("event.level_start", 0));
		assertEquals(2, analytics().getInt("event.level_start.3", 0));
	}

	@Test
	public void onlineConfigReadsTheKeyOrItsVersionedKey() throws Exception {
		online("key=plain\nkey_1.0=versioned\n");
		start("46000");
		assertEquals("plain", activity.GetOnlineConfig("key"));
		assertEquals("versioned", activity.GetOnlineConfig("key:true"));
		assertEquals("plain", activity.GetOnlineConfig("key:false"));
		assertEquals("", activity.GetOnlineConfig("missing"));
	}

	@Test
	public void onlineNoticeTextReachesTheGame() throws Exception {
		online("announcement=今晚八点更新\n");
		start("46000");
		activity.GetOnlineNoticeText();
		assertEquals(Arrays.asList("Platform.OnGetOnlineNoticeText(今晚八点更新)"), unity());
	}

	@Test
	public void versionCompareIsOneWhenEqualZeroWhenDifferentMinusOneWhenEmpty() throws Exception {
		online("androidNewestVersionNum=1.0\n");
		start("46000");
		activity.GetVersionCompareResult();
		online("androidNewestVersionNum=1.1\n");
		ThirdSDKHelper.Instance().InitUmengOnlineConfig();
		activity.GetVersionCompareResult();
		online("announcement=x\n");
		ThirdSDKHelper.Instance().InitUmengOnlineConfig();
		activity.GetVersionCompareResult();
		assertEquals(Arrays.asList("Platform.OnVersionCompareResult(1)", "Platform.OnVersionCompareResult(0)",
				"Platform.OnVersionCompareResult(-1)"), unity());
	}

	@Test
	public void forceUpdateAsksTheUpdateService() {
		start("46000");
		activity.ForceUpdate();
		idle();
		assertTrue(logged("UmengUpdateAgent", "forceUpdate: no newer version"));
	}

	@Test
	public void shareFailsWithoutAnAccountAndSucceedsAndFollowsOnSina() throws Exception {
		File path = Files.createTempDirectory("share").toFile();
		Files.move(picture(4, 4).toPath(), new File(path, "shareScreenshot.png").toPath());
		start("46000");
		activity.ShowShare("我在玩爸爸去哪儿", path.getPath());
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] {"WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE", "SINA"}, shadowOf(board).getItems());
		assertTrue(logged(UMSocialService.TAG, "QQShareContent 我在玩爸爸去哪儿: 我在玩爸爸去哪儿 http://game-download.example/down.html with image"));

		shadowOf(board).clickOnItem(4);
		assertEquals(Arrays.asList("Platform.OnShareFail(sina)"), unity());
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		assertFalse(logged(UMSocialService.TAG, "follow"));

		UMSocialService.setSignedIn(true);
		try {
			shadowOf(board).clickOnItem(4);
		} finally {
			UMSocialService.setSignedIn(false);
		}
		assertEquals("Platform.OnShareSuccess(sina)", unity().get(1));
		assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
		assertTrue(logged(UMSocialService.TAG, "follow SINA 1000000001 -> 200"));
	}

	@Test
	public void activityResultReachesTheSsoHandlerOfItsRequestCode() throws Exception {
		start("46000");
		activity.ShowShare("x", "/nonexistent");
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		activity.onActivityResult(SinaSsoHandler.REQUEST_CODE, Activity.RESULT_OK, null);
		activity.onActivityResult(1234, Activity.RESULT_OK, null);
		assertTrue(logged(UMSsoHandler.TAG, "SinaSsoHandler authorizeCallBack 5650 -1"));
		assertFalse(logged(UMSsoHandler.TAG, "1234"));
	}

	@Test
	public void forumPhoneAndFeedback() {
		start("46000");
		activity.ShowForum();
		Intent forum = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		assertTrue(forum.getDataString().startsWith("http://bbs.18183.com/forum-babaqunaer-1.html"));
		activity.CallPhone("4008001234");
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
		activity.ShowFeedback();
		assertEquals("暂未开放，敬请期待. . .", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void netAvailableFollowsTheNetwork() {
		start("46000");
		activity.GetNetAvailable();
		noNetwork();
		activity.GetNetAvailable();
		assertEquals(Arrays.asList("Platform.ReturnNetAvailable(true)", "Platform.ReturnNetAvailable(false)"), unity());
	}

	@Test
	public void webViewLoadsTheUrlAndClosesOrSaysThereIsNoNetwork() {
		start("46000");
		activity.OpenWebView("http://news.example/");
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("http://news.example/", shadowOf((WebView) dialog.findViewById(R.id.web_view)).getLastLoadedUrl());
		dialog.findViewById(R.id.web_close).performClick();
		assertFalse(dialog.isShowing());

		noNetwork();
		activity.OpenWebView("http://news.example/");
		idle();
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void clipboardHoldsTheText() {
		start("46000");
		activity.WriteClipboard("邀请码 ABC123");
		assertEquals("邀请码 ABC123", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void adEventIsCountedAndTakenBackWhenTheTrackerAnswers() throws Exception {
		serve(200);
		start("46000");
		activity.SendADEventToServer("1");
		idleUntil(() -> Tools.getADCount("1", activity) == 0);
		assertEquals(0, Tools.getADCount("1", activity));
		assertEquals(1, requests.size());
		assertTrue(requests.get(0).startsWith("GET /i/a17587,b200338907,c1316,i0,m202,h,0a0,n"));
	}

	@Test
	public void adEventStaysPendingOnAnotherAnswerNoNetworkOrAnUnknownFlag() throws Exception {
		serve(500);
		start("46000");
		activity.SendADEventToServer("3");
		idleUntil(() -> logged("eee", "500 send fail == 3"));
		activity.SendADEventToServer("7");
		idleUntil(() -> logged("eee", "urlStr is null"));
		noNetwork();
		activity.SendADEventToServer("5");
		idleUntil(() -> logged("eee", "network error"));
		assertEquals(1, requests.size());
		assertTrue(requests.get(0).startsWith("GET /c/a17587,b200338909"));
		assertEquals(1, Tools.getADCount("3", activity));
		assertEquals(1, Tools.getADCount("7", activity));
		assertEquals(1, Tools.getADCount("5", activity));
	}

	@Test
	public void quitDialogCancelsOrResendsAdEventsStartsTheReminderAndFinishes() throws Exception {
		serve(500);
		start("46000");
		activity.SendADEventToServer("2");
		idleUntil(() -> logged("eee", "send fail == 2"));

		activity.OnBackClick("600");
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示", shadowOf(dialog).getTitle());
		assertEquals("确认要退出爸爸去哪儿吗？", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());

		activity.OnBackClick("600");
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NotifyService.class.getName(), service.getComponent().getClassName());
		assertEquals(600, service.getIntExtra("delayTime", 0));
		assertTrue(activity.isFinishing());
		idleUntil(() -> requests.size() == 2);
		assertEquals(2, requests.size());
	}

	@Test
	public void reminderIsPostedAfterTheDelayUnlessTheGameResumes() {
		start("46000");
		activity.OnPauseWithTime("5");
		Intent intent = shadowOf(app).getNextStartedService();
		ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, shadowOf(manager).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Notification reminder = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("爸爸去哪儿", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.notify_icon, reminder.getSmallIcon().getResId());
		assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

		controller.pause().resume();
		assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1).destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
	}

	private AlertDialog signUp(String link) {
		activity.OpenGameActivityInfo();
		idle();
		Dialog page = ShadowDialog.getLatestDialog();
		WebView web = (WebView) page.findViewById(R.id.web_view);
		assertEquals("http://uploads.example/baoming/", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertFalse(page.isShowing());
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择图片", shadowOf(pick).getTitle());
		return pick;
	}

	@Test
	public void signupPicturePickedFromTheGalleryIsScaledAndUploaded() throws Exception {
		serve(200);
		start("46000");
		signUp("http://uploads.example/baoming/done.php?id=42").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivity.PHOTO_ZOOM, gallery.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());

		activity.onActivityResult(MainActivity.PHOTO_ZOOM, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(1600, 1000))));
		idleUntil(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(requests.get(0).startsWith("POST /upload.php --******\r\nContent-Disposition: form-data; name=\"file[]\"; filename=\"42xsd.png\""));
		Bitmap saved = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/uploadcache.png");
		assertEquals(800, saved.getWidth());
		assertEquals(500, saved.getHeight());
	}

	@Test
	public void signupCancelsOrTakesAPhotoWhoseFailedUploadIsReported() throws Exception {
		serve(500);
		start("46000");
		signUp("http://uploads.example/baoming/done.php?id=7").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());

		signUp("http://uploads.example/baoming/done.php?id=7").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivity.TAKE_PHOTO, camera.requestCode);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picture(1000, 1600).toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

		activity.onActivityResult(MainActivity.TAKE_PHOTO, Activity.RESULT_OK, null);
		idleUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
		assertTrue(requests.get(0).contains("filename=\"7xsd.png\""));
		Bitmap saved = BitmapFactory.decodeFile(output.getPath());
		assertEquals(500, saved.getWidth());
		assertEquals(800, saved.getHeight());
	}

	@Test
	public void withoutNetworkThePictureIsNotUploaded() throws Exception {
		start("46000");
		noNetwork();
		activity.onActivityResult(MainActivity.PHOTO_ZOOM, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(10, 10))));
		assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
	}
}
