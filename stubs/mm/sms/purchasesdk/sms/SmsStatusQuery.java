// Stand-in for the China Mobile MM SMS billing SDK: whether the app is registered yet.
package mm.sms.purchasesdk.sms;

import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.common.PurchaseConfig;

public class SmsStatusQuery {
	public int queryStatus() {
		return PurchaseConfig.isInitialized() ? PurchaseCode.SMS_INIT_DONE : PurchaseCode.SMS_UNINIT;
	}
}
