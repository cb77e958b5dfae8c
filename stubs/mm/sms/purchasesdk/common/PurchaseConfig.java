// Stand-in for the China Mobile MM SMS billing SDK: the app's billing settings and the request under way.
package mm.sms.purchasesdk.common;

import android.content.Context;

public class PurchaseConfig {
	public static final int NONE = -1;
	public static final int INIT = 0;
	public static final int ORDER = 2;

	private static int mRequest = NONE;
	private static String mAppId;
	private static String mAppKey;
	private static int mChannel;
	private static Context mContext;
	private static String mPayCode;
	private static int mOrderCount;
	private static String mUserData;
	private static String mTransactionId;
	private static boolean mInitialized = false;
	private static boolean mPaid = false;

	// Only a test's own call makes an order succeed.
	public static void setPaid(boolean paid) {
		mPaid = paid;
	}

	public static boolean isPaid() {
		return mPaid;
	}

	// True while another request is under way; otherwise the request starts and holds the SDK.
	public static synchronized boolean isBusy(int request) {
		if (mRequest != NONE) {
			return true;
		}
		mRequest = request;
		return false;
	}

	public static synchronized int getRequest() {
		return mRequest;
	}

	public static synchronized void finishRequest() {
		mRequest = NONE;
	}

	public static void setAppInfo(String appId, String appKey) {
		mAppId = appId;
		mAppKey = appKey;
	}

	public static void setChannel(int channel) {
		mChannel = channel;
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setPayCode(String payCode) {
		mPayCode = payCode;
	}

	public static String getPayCode() {
		return mPayCode;
	}

	public static void setOrderCount(int orderCount) {
		mOrderCount = orderCount;
	}

	public static void setUserData(String userData) {
		mUserData = userData;
	}

	public static void resetSession() {
		mTransactionId = null;
	}

	public static String generateTransactionId() {
		return mAppId + System.currentTimeMillis();
	}

	public static void setTransactionId(String transactionId) {
		mTransactionId = transactionId;
	}

	public static String getTransactionId() {
		return mTransactionId;
	}

	public static boolean isInitialized() {
		return mInitialized;
	}

	public static void setInitialized(boolean initialized) {
		mInitialized = initialized;
	}

	public static boolean isSaveSmsEnabled() {
		return true;
	}

	public static String getFingerprintAppId() {
		return mAppId;
	}

	public static int getFingerprintChannel() {
		return mChannel;
	}

	public static String getFingerprintKey() {
		return mAppKey;
	}

	public static String getFingerprintSignature() {
		return mContext.getPackageName();
	}

	public static String getFingerprintData() {
		return mUserData;
	}
}
