// Stand-in for the China Mobile MM SMS billing SDK: on the response thread, ends the busy request
// and gives its result to its listener.
package mm.sms.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.sms.purchasesdk.common.PurchaseConfig;

class ResponseHandler extends Handler {
	private SMSPurchase mPurchase;

	ResponseHandler(SMSPurchase purchase, Looper looper) {
		super(looper);
		mPurchase = purchase;
	}

	@Override
	public void handleMessage(Message msg) {
		PurchaseCallback callback = (PurchaseCallback) msg.obj;
		PurchaseConfig.finishRequest();
		if (msg.what == PurchaseCallback.INIT_FINISH) {
			callback.listener.onInitFinish(msg.arg1);
		} else {
			mPurchase.unregisterSmsReceiver(PurchaseConfig.getContext());
			callback.listener.onBillingFinish(msg.arg1, callback.result);
		}
	}
}
