// Stand-in for the China Mobile MM SMS billing SDK: hears of the billing SMS being sent and delivered.
package mm.sms.purchasesdk.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mm.sms.purchasesdk.common.PurchaseLogger;

public class SMSReceiver extends BroadcastReceiver {
	public static final String SENT_ACTION = "mm.sms.purchasesdk.SMS_SENT";
	public static final String DELIVERED_ACTION = "mm.sms.purchasesdk.SMS_DELIVERED";

	@Override
	public void onReceive(Context context, Intent intent) {
		PurchaseLogger.log("SMSReceiver", intent.getAction());
	}
}
