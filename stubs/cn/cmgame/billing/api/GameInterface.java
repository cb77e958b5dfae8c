// Stand-in for China Mobile's game base billing SDK (billing is not rebuilt): every billing answers
// failed (BILLING_FAILED) unless a test's own call to setPaid(true) makes it answer paid.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GameInterface {
	public static final String TAG = "GameInterface";
	public static final int BILLING_SUCCESS = 1;
	public static final int BILLING_FAILED = 2;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	private static boolean mPaid = false;

	public static void setPaid(boolean paid) {
		mPaid = paid;
	}

	public static void initializeApp(Activity activity) {
		Log.i(TAG, "initializeApp");
	}

	public static void doBilling(Context context, boolean isUseSms, boolean isRepeated, String billingIndex, String cpParam, IPayCallback callback) {
		Log.i(TAG, "doBilling " + billingIndex + (mPaid ? ": paid" : ": unpaid"));
		callback.onResult(mPaid ? BILLING_SUCCESS : BILLING_FAILED, billingIndex, null);
	}
}
