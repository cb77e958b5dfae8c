// Stand-in for Telecom's billing SDK (billing is not rebuilt): every payment fails (NOT_PAID)
// unless a test's own call to setPaid(true) makes it succeed.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EgamePay {
	public static final String TAG = "EgamePay";
	public static final int NOT_PAID = -1;

	private static boolean mPaid = false;

	public static void setPaid(boolean paid) {
		mPaid = paid;
	}

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		Log.i(TAG, "pay " + params + (mPaid ? ": paid" : ": unpaid"));
		if (mPaid) {
			listener.paySuccess(params);
		} else {
			listener.payFailed(params, NOT_PAID);
		}
	}
}
