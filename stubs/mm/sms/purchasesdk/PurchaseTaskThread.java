// Stand-in for the China Mobile MM SMS billing SDK: the thread that carries out an init or an order.
// No SMS leaves this stand-in: an order fails (ORDER_SMS_NOT_SENT) unless a test's own call to
// PurchaseConfig.setPaid(true) makes it succeed.
package mm.sms.purchasesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.HashMap;

import mm.sms.purchasesdk.common.PurchaseConfig;
import mm.sms.purchasesdk.common.PurchaseLogger;

class PurchaseTaskThread extends HandlerThread {
	private Handler mHandler;

	PurchaseTaskThread(String name) {
		super(name);
	}

	void init() {
		mHandler = new Handler(getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				PurchaseCallback callback = (PurchaseCallback) msg.obj;
				if (PurchaseConfig.getRequest() == PurchaseConfig.INIT) {
					callback.onInitFinish(PurchaseCode.INIT_OK);
				} else {
					HashMap<String, String> result = new HashMap<String, String>();
					result.put("Paycode", PurchaseConfig.getPayCode());
					result.put("TradeID", PurchaseConfig.getTransactionId());
					int code = PurchaseConfig.isPaid() ? PurchaseCode.ORDER_OK : PurchaseCode.ORDER_SMS_NOT_SENT;
					PurchaseLogger.log("PurchaseTask", "order " + result + " -> " + code);
					callback.onOrderFinish(code, result);
				}
			}
		};
	}

	// Results reach the response thread through each request's PurchaseCallback.
	void setResponseHandler(Handler responseHandler) {
	}

	Handler getHandler() {
		return mHandler;
	}
}
