// Stand-in for the China Mobile MM SMS billing SDK: registers the app with the billing service once.
package mm.sms.purchasesdk.core;

import android.os.Handler;

import mm.sms.purchasesdk.common.PurchaseConfig;
import mm.sms.purchasesdk.common.PurchaseLogger;

public class SmsInitHelper {
	private static SmsInitHelper mInstance = new SmsInitHelper();

	public static SmsInitHelper getInstance() {
		return mInstance;
	}

	public void initialize(Handler taskHandler, Handler responseHandler, Object callback) {
		PurchaseConfig.setInitialized(true);
		PurchaseLogger.log("SmsInitHelper", "app " + PurchaseConfig.getFingerprintAppId() + " registered");
	}
}
