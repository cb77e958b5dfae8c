// Stand-in for the China Mobile MM SMS billing SDK: the listener of an init or an order.
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap<String, String> result);
}
