// Stand-in for the China Mobile MM SMS billing SDK: hands a request's result to the response thread,
// where ResponseHandler gives it to the request's listener.
package mm.sms.purchasesdk;

import android.os.Handler;

import java.util.HashMap;

class PurchaseCallback {
	static final int INIT_FINISH = 0;
	static final int ORDER_FINISH = 1;

	final OnSMSPurchaseListener listener;
	HashMap<String, String> result;
	private Handler mResponseHandler;

	PurchaseCallback(OnSMSPurchaseListener listener, Handler taskHandler, Handler responseHandler) {
		this.listener = listener;
		mResponseHandler = responseHandler;
	}

	void onInitFinish(int code) {
		mResponseHandler.obtainMessage(INIT_FINISH, code, 0, this).sendToTarget();
	}

	void onOrderFinish(int code, HashMap<String, String> result) {
		this.result = result;
		mResponseHandler.obtainMessage(ORDER_FINISH, code, 0, this).sendToTarget();
	}
}
