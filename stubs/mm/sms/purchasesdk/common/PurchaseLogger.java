// Stand-in for the China Mobile MM SMS billing SDK's logger.
package mm.sms.purchasesdk.common;

import android.util.Log;

public class PurchaseLogger {
	public static void initialize() {
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
