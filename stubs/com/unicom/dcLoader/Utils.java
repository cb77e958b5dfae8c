// Stand-in for Unicom's billing SDK (billing is not rebuilt): every payment answers unpaid (failed, 2)
// unless a test's own call to setPaid(true) makes it answer paid (9).
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
	public static final String TAG = "UnicomPay";
	public static final int PAID = 9;
	public static final int FAILED = 2;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, String desc);
	}

	private static Utils mInstance = new Utils();
	private boolean mPaid = false;

	public static Utils getInstances() {
		return mInstance;
	}

	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	public void initSDK(Context context, int mode) {
		Log.i(TAG, "initSDK " + mode);
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener) {
		Log.i(TAG, "pay " + paycode + (mPaid ? ": paid" : ": unpaid"));
		listener.PayResult(paycode, mPaid ? PAID : FAILED, mPaid ? "paid" : "unpaid");
	}
}
