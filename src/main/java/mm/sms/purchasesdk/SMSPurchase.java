/*
 * Singleton entry point for SMS purchases that owns a worker thread and a response looper thread.
 * Init and order requests are checked, their state is stored in the static PurchaseConfig, and a
 * PurchaseCallback is sent to the worker as message what=0. Environment or SMS-state failures skip
 * the worker and go straight to the callback on the caller's thread. setAppInfo is expected before
 * smsInit, and smsInit before smsOrder.
 */
package mm.sms.purchasesdk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import mm.sms.purchasesdk.core.SmsInitHelper;
import mm.sms.purchasesdk.common.PurchaseConfig;
import mm.sms.purchasesdk.common.PurchaseLogger;
import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.sms.SMSReceiver;
import mm.sms.purchasesdk.sms.SmsStatusQuery;

public class SMSPurchase {

	private static SMSPurchase instance;

	public static final String TAG = SMSPurchase.class.getSimpleName();

	Handler taskHandler;

	Handler responseHandler;

	private HandlerThread responseThread;

	private SMSReceiver smsReceiver = null;

	/**
	 * Started, initialised and given the response handler in the constructor before its handler is
	 * read.
	 */
	private PurchaseTaskThread taskThread = new PurchaseTaskThread(
			"purchase-task");

	/**
	 * Reached only through getInstance; the first call starts both threads.
	 */
	private SMSPurchase() {

		taskThread.start();
		taskThread.init();

		responseThread = new HandlerThread("Response-thread");
		responseThread.start();
		smsReceiver = new SMSReceiver();

		// Callbacks posted here run on responseThread, not on the caller's thread.
		responseHandler = new ResponseHandler(this, responseThread.getLooper());
		taskThread.setResponseHandler(responseHandler);
		taskHandler = taskThread.getHandler();

	}

	/**
	 * registerSmsReceiver runs before the listener, pay code and count checks, so the receiver
	 * stays registered even when a later check throws.
	 */
	private synchronized void doOrder(Context context, String payCode,
			int orderCout, boolean isCheatOrder,
			OnSMSPurchaseListener listener, String userData) throws Exception {

		PurchaseLogger.log(TAG, "enter order ");

		if (context == null || !(context instanceof Activity)) {
			throw new Exception(
					"Context Object is null or Context Object is not instance of Activity");
		}

		registerSmsReceiver(context);

		if (listener == null) {
			throw new Exception("OnPurchaseListener Object is null");
		}

		if (payCode == null || payCode.trim().length() == 0) {
			throw new Exception("Paycode is null");
		}

		if (orderCout <= 0) {
			throw new Exception("orderCout must be greater than 0 ");
		}

		// The limit is on the trimmed text, but the untrimmed value is stored: "abc" plus 20
		// spaces passes and is stored at length 23, while 17 letters are rejected.
		if (userData != null && userData.trim().length() > 16) {
			throw new Exception(
					"UserData Error! UserData's length must be less than 16.You have input "
							+ userData.length() + " bytes");
		}
		if (userData == null) {
			PurchaseConfig.setUserData("");
		} else {
			PurchaseConfig.setUserData(userData);
		}

		// The order path asks isBusy(2) and smsInit asks isBusy(0); when busy, a short toast is
		// shown and nothing is queued.
		if (PurchaseConfig.isBusy(2)) {
			Toast.makeText(context,
					"尊敬的用户，已有其他支付请求正在发送。",
					Toast.LENGTH_SHORT).show();
		} else {
			
			PurchaseLogger.log(TAG, "enter order 1");

			PurchaseConfig.setContext(context);
			PurchaseConfig.setPayCode(payCode);
			PurchaseConfig.setOrderCount(orderCout);
			PurchaseConfig.resetSession();
			PurchaseCallback callBack = new PurchaseCallback(listener,
					taskHandler, responseHandler);
			if (smsReceiver == null) {
				smsReceiver = new SMSReceiver();
			}
			// Success is 0 here and 1000 from checkSmsState; any other code goes to onOrderFinish
			// with null and the request ends.
			int nRet = PurchaseEnvChecker.checkEnvironment(context);
			if (nRet != 0) {
				callBack.onOrderFinish(nRet, null);
			}

			else {
				nRet = PurchaseEnvChecker.checkSmsState(context);
				if (nRet != 1000) {
					callBack.onOrderFinish(nRet, null);
				} else {
					// A transaction id is made only once both checks pass, just before the request
					// is queued.
					PurchaseConfig.setTransactionId(PurchaseConfig.generateTransactionId());
					Message message = taskHandler.obtainMessage();
					message.what = 0;
					message.obj = callBack;
					message.sendToTarget();
					PurchaseLogger.log(TAG, "leave order ");
				}
			}

		}
	}

	/**
	 * Delegates to PurchaseCode to turn a result code into text.
	 */
	public static String getDescription(int code) {
		return PurchaseCode.getDescription(code);
	}

	public static SMSPurchase getInstance() {

		if (instance == null) {

			instance = new SMSPurchase();
		}

		return instance;

	}

	public static String getReason(int code) {
		return PurchaseCode.getReason(code);
	}

	/**
	 * Listens for both sent and delivered actions on the given context; each call registers again.
	 */
	public void registerSmsReceiver(Context cx) {
		IntentFilter filter = new IntentFilter(SMSReceiver.SENT_ACTION);
		filter.addAction(SMSReceiver.DELIVERED_ACTION);
		cx.registerReceiver(smsReceiver, filter);
	}

	/**
	 * Creates a receiver first if none exists, so unregistering never passes null.
	 */
	public void unregisterSmsReceiver(Context cx) {
		if (smsReceiver == null) {
			smsReceiver = new SMSReceiver();
		}
		cx.unregisterReceiver(smsReceiver);
	}

	/**
	 * Both values are trimmed before they are stored; blank or null input throws before the logger
	 * is set up.
	 */
	public void setAppInfo(String appID, String appKey) throws Exception {
		if (appID == null || appKey == null || appID.trim().length() == 0
				|| appKey.trim().length() == 0) {
			throw new Exception("invalid app parameter, pls check it");
		}
		PurchaseLogger.initialize();
		PurchaseConfig.setAppInfo(appID.trim(), appKey.trim());
	}

	/**
	 * Same checks as the two-argument form, and also stores the channel.
	 */
	public void setAppInfo(String appID, String appKey, int channel)
			throws Exception {
		if (appID == null || appKey == null || appID.trim().length() == 0
				|| appKey.trim().length() == 0) {
			throw new Exception("invalid app parameter, pls check it");
		}
		PurchaseLogger.initialize();
		PurchaseConfig.setAppInfo(appID.trim(), appKey.trim());
		PurchaseConfig.setChannel(channel);
	}

	/**
	 * Unlike doOrder, this does not register the SMS receiver and leaves user data, pay code and
	 * count unchanged.
	 */
	public synchronized void smsInit(Context context,
			OnSMSPurchaseListener listener) throws Exception {
		if (context == null || !(context instanceof Activity)) {
			throw new Exception(
					"Context Object is null or Context Object is not instance of Activity");
		}
		if (listener == null) {
			throw new Exception("OnPurchaseListener Object is null");
		}
		if (PurchaseConfig.isBusy(0)) {
			Toast.makeText(context,
					"尊敬的用户，已有其他支付请求正在发送。", Toast.LENGTH_SHORT).show();
		} else {
			PurchaseConfig.setContext(context);
			PurchaseCallback callBack = new PurchaseCallback(listener,
					taskHandler, responseHandler);
			if (smsReceiver == null) {
				smsReceiver = new SMSReceiver();
			}
			PurchaseConfig.resetSession();
			int nRet = PurchaseEnvChecker.checkEnvironment(context);
			if (nRet != 0) {
				callBack.onInitFinish(nRet);
			}
			else {
				nRet = PurchaseEnvChecker.checkSmsState(context);
				if (nRet != 1000) {
					callBack.onInitFinish(nRet);
				} else {
					// 查询SMS状态
					SmsStatusQuery statusQ = new SmsStatusQuery();
					// Only status 1104 runs SmsInitHelper and the optional fingerprint save; the
					// init message below is queued either way.
					if (statusQ.queryStatus() == 1104) {
						SmsInitHelper.getInstance().initialize(taskHandler, responseHandler,
								callBack);
						
						// 计费点的 信息保存
						if(PurchaseConfig.isSaveSmsEnabled()) {
							IdentifyApp.saveSMS(PurchaseConfig.getFingerprintAppId(),
									PurchaseConfig.getFingerprintChannel(), PurchaseConfig.getFingerprintKey(),
									PurchaseConfig.getFingerprintSignature(), PurchaseConfig.getFingerprintData());
						}
					} 
					Message message = taskHandler.obtainMessage();
					message.what = 0;
					message.obj = callBack;
					message.sendToTarget();
				}
			}
		}
	}

	/**
	 * Orders a single unit with no user data.
	 */
	public void smsOrder(Context cxt, String code, OnSMSPurchaseListener listener)
			throws Exception {
		doOrder(cxt, code, 1, false, listener, null); 

	}

	/**
	 * Same as the three-argument form, but data becomes the user data, which must be at most 16
	 * characters after trimming.
	 */
	public void smsOrder(Context cxt, String code,
			OnSMSPurchaseListener listener, String data) throws Exception {

		doOrder(cxt, code, 1, false, listener, data);
	}

}
