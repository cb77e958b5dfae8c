package com.syverel.baba91;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The start: launches the app under Robolectric as Android would (CmgameApplication, then MainActivity,
 * the manifest's permissions granted as at install, the SIM operator from -Dsim) and then plays the
 * Unity game's part: each line of standard input is a MainActivity public method and its arguments.
 * Also: click TEXT (a button or item of the dialog on screen, or a view id such as web_close),
 * link URL (the web view on screen follows a link), result REQUESTCODE [IMAGE] (an activity result
 * comes back; an image file is the picked or taken picture), pause, resume, wait SECONDS.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class StartApp {
	/** The Umeng stand-ins, whose log tells what they were asked. */
	private static final List<String> SERVICES = Arrays.asList(MobclickAgent.TAG, UmengUpdateAgent.TAG, FeedbackAgent.TAG, UMSocialService.TAG, UMSsoHandler.TAG);
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ServiceController<NotifyService> notifyService;
	private int logs, toasts, dialogs, notifications;
	private boolean finished;

	public static void main(String[] args) {
		for (Failure failure : JUnitCore.runClasses(StartApp.class).getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(0);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(System.getProperty("sim", ""));
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.trim().length() == 0) {
				continue;
			}
			try {
				perform(line.trim());
			} catch (Exception e) {
				System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
			}
			settle();
		}
	}

	private void perform(String line) throws Exception {
		String[] words = line.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		if (words[0].equals("click")) {
			click(rest);
		} else if (words[0].equals("link")) {
			WebView web = (WebView) showingDialog().findViewById(R.id.web_view);
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, rest);
		} else if (words[0].equals("result")) {
			result(rest.split("\\s+"));
		} else if (words[0].equals("pause")) {
			controller.pause();
		} else if (words[0].equals("resume")) {
			controller.resume();
		} else if (words[0].equals("wait")) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(rest)));
		} else {
			call(words[0], rest);
		}
	}

	private void call(String name, String rest) throws Exception {
		for (Method method : MainActivity.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			String[] args = types.length == 0 ? new String[0] : rest.split("\\s+", types.length);
			if (!method.getName().equals(name) || args.length != types.length || (types.length == 0 && rest.length() > 0)) {
				continue;
			}
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				values[i] = types[i] == boolean.class ? (Object) Boolean.parseBoolean(args[i]) : args[i];
			}
			Object value = method.invoke(activity, values);
			if (method.getReturnType() != void.class) {
				System.out.println("returned: " + value);
			}
			return;
		}
		System.out.println("no such method: " + name + " with " + (rest.length() == 0 ? "no arguments" : rest));
	}

	private void click(String text) {
		Dialog dialog = showingDialog();
		if (dialog instanceof AlertDialog) {
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getText().toString().equals(text)) {
					button.performClick();
					return;
				}
			}
			CharSequence[] items = items((AlertDialog) dialog);
			for (int i = 0; items != null && i < items.length; i++) {
				if (items[i].toString().equals(text)) {
					shadowOf((AlertDialog) dialog).clickOnItem(i);
					return;
				}
			}
		}
		int id = activity.getResources().getIdentifier(text, "id", activity.getPackageName());
		if (dialog != null && id != 0 && dialog.findViewById(id) != null) {
			dialog.findViewById(id).performClick();
		} else {
			System.out.println("nothing to click: " + text);
		}
	}

	private void result(String[] args) throws Exception {
		int requestCode = Integer.parseInt(args[0]);
		Intent asked = null;
		for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
			if (started.requestCode == requestCode) {
				asked = started.intent;
			}
		}
		Intent data = null;
		if (args.length > 1) {
			Uri output = asked == null ? null : (Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (output != null) {
				Files.copy(new File(args[1]).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				data = new Intent().setData(Uri.fromFile(new File(args[1]).getAbsoluteFile()));
			}
		}
		activity.onActivityResult(requestCode, Activity.RESULT_OK, data);
	}

	private static CharSequence[] items(AlertDialog dialog) {
		return dialog.getListView() == null ? null : shadowOf(dialog).getItems();
	}

	private Dialog showingDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	// Lets the main looper and the background threads run, then prints what came of it.
	private void settle() throws Exception {
		for (int round = 0; round < 4; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(250);
		}
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		List<ShadowLog.LogItem> messages = ShadowLog.getLogs();
		for (; logs < messages.size(); logs++) {
			ShadowLog.LogItem item = messages.get(logs);
			if (item.tag.equals(UnityPlayer.TAG)) {
				System.out.println("UnitySendMessage: " + item.msg);
			} else if (SERVICES.contains(item.tag)) {
				System.out.println("log " + item.tag + ": " + item.msg);
			}
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogs < shown.size(); dialogs++) {
			printDialog(shown.get(dialogs));
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			System.out.println("started activity: " + intent);
		}
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
			System.out.println("stopped service: " + intent.getComponent().getShortClassName());
			if (notifyService != null) {
				notifyService.destroy();
				notifyService = null;
			}
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			System.out.println("started service: " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
			if (notifyService == null) {
				notifyService = Robolectric.buildService(NotifyService.class, intent).create();
			}
			notifyService.withIntent(intent).startCommand(0, 1);
		}
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (; notifications < posted.size(); notifications++) {
			Notification n = posted.get(notifications);
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		if (activity.isFinishing() && !finished) {
			finished = true;
			System.out.println("MainActivity finished");
		}
	}

	private void printDialog(Dialog dialog) {
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			StringBuilder text = new StringBuilder("dialog: " + shadowOf(alert).getTitle() + " | " + shadowOf(alert).getMessage());
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
				Button button = alert.getButton(which);
				if (button != null && button.getText().length() > 0) {
					text.append(" [").append(button.getText()).append("]");
				}
			}
			CharSequence[] items = items(alert);
			for (int i = 0; items != null && i < items.length; i++) {
				text.append(" [").append(items[i]).append("]");
			}
			System.out.println(text);
		} else {
			WebView web = (WebView) dialog.findViewById(R.id.web_view);
			System.out.println("dialog: web " + (web == null ? "" : shadowOf(web).getLastLoadedUrl()));
		}
	}
}
