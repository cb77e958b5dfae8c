// Stand-in for the China Mobile MM SMS billing SDK: the environment and SIM checks, which pass here.
package mm.sms.purchasesdk;

import android.content.Context;

class PurchaseEnvChecker {
	static int checkEnvironment(Context context) {
		return PurchaseCode.ENV_OK;
	}

	static int checkSmsState(Context context) {
		return PurchaseCode.SMS_OK;
	}
}
