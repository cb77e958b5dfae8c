// Stand-in for the China Mobile MM SMS billing SDK: records the app's billing identity (to the log).
package mm.sms.purchasesdk.fingerprint;

import mm.sms.purchasesdk.common.PurchaseLogger;

public class IdentifyApp {
	public static void saveSMS(String appId, int channel, String key, String signature, String data) {
		PurchaseLogger.log("IdentifyApp", "app " + appId + " channel " + channel + " package " + signature);
	}
}
