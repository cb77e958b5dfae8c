/*
 * Drives SMS billing through several carrier-specific payment paths, keeping the request state in
 * a shared data singleton. The host builds the object with an Activity, sets the game-base types
 * and any HE or MM parameters, and then calls init; init reads those settings to prepare the
 * chosen mobile base. Each pay entry method writes its order fields into the singleton, validates
 * them with checkPayReady, and then hands off to a base class chosen by the configured types and,
 * for smsPayEntry, by the detected operator. The Activity and the result callbacks are static
 * fields, so every instance shares them.
 */
package com.tencent.unipay.offline;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.unipay.offline.common.TencentUnipayDataInterface;
import com.tencent.unipay.offline.common.TencentUnipayMobileHEParams;
import com.tencent.unipay.offline.common.TencentUnipayMobileMMParams;
import com.tencent.unipay.offline.common.TencentUnipayOperatorInfo;
import com.tencent.unipay.offline.sms.TencentUnipayMobileHEGameBase;
import com.tencent.unipay.offline.sms.TencentUnipayMobileMMGameBase;
import com.tencent.unipay.offline.sms.TencentUnipayNotGameBase;
import com.tencent.unipay.offline.sms.TencentUnipaySendMessage;
import com.tencent.unipay.offline.sms.TencentUnipayTelecomGameBase;
import com.tencent.unipay.offline.sms.TencentUnipayUnicomGameBase;
import com.tencent.unipay.offline.tools.TencentUnipayIPManager;
import com.tencent.unipay.offline.tools.TencentUnipayLog;
import com.tencent.unipay.offline.tools.TencentUnipaySMSDataReportManager;
import com.tencent.unipay.offline.tools.TencentUnipayTools;

import java.lang.reflect.InvocationTargetException;

public class TencentUnipayAPI {

	/**
	 * Static, so each constructor overwrites the Activity used by all instances for toasts and
	 * base calls.
	 */
	public static Activity fromActivity;
	/**
	 * True only after init, and reset to false when HE setup cannot find its class or MM
	 * parameters are missing. Every pay entry refuses to proceed while it is false.
	 */
	private boolean initialized = false;
	private TencentUnipayNotGameBase notGameBase = null;
	/**
	 * Read by init and by the pay entries, so it must be set through setMobileGameBase before init
	 * for the matching base to be prepared.
	 */
	private int mobileGameBaseType = TencentUnipayCofig.MOBILE_COMMON;
	private int unicomGameBaseType = TencentUnipayCofig.UNICOM_COMMON;

	public static TencentUnipayHEMobilepayCallBack heMobilepayCallBack;
	public static TencentUnipayMMMobilepayCallBack mmMobilepayCallBack;

	private TencentUnipayMobileHEParams heParams;
	private TencentUnipayMobileMMParams mmParams;

	/**
	 * Shared by all instances. setCallBack and the two-argument constructor both replace it.
	 */
	public static TencentUnipayCallBack TencentUnipaycallBack = null;

	public TencentUnipayAPI(Activity activity) {
		fromActivity = activity;
	}

	public TencentUnipayAPI(Activity activity, TencentUnipayCallBack callBack) {
		fromActivity = activity;
		TencentUnipaycallBack = callBack;
	}

	/**
	 * Stores every order field in the data singleton, so checkPayReady and the bases see whichever
	 * call wrote last.
	 */
	private static void setPayParams(String offerId, String channelId,
			String gameId, String gameName, String goodsId, String goodsName,
			int pointId, String money) {
		TencentUnipayDataInterface.singleton().setOfferId(offerId);
		TencentUnipayDataInterface.singleton().setChannelId(channelId);
		TencentUnipayDataInterface.singleton().setGameId(gameId);
		TencentUnipayDataInterface.singleton().setGameName(gameName);
		TencentUnipayDataInterface.singleton().setGoodsId(goodsId);
		TencentUnipayDataInterface.singleton().setGoodsName(goodsName);
		TencentUnipayDataInterface.singleton().setPointId(pointId);
		TencentUnipayDataInterface.singleton().setMoney(money);
	}

	/**
	 * Checks init, then offerId, gameId, gameName, goodsId and goodsName in that order, and
	 * reports only the first empty one through a toast and a log line. channelId and money are not
	 * checked.
	 */
	private boolean checkPayReady() {
		boolean flag = false;
		if (!initialized) {
			Toast.makeText(fromActivity, "请先初始化sdk", Toast.LENGTH_LONG).show();
			TencentUnipayLog.i("TencentUnipay", "please call init first.");
		} else {
			if (TencentUnipayDataInterface.singleton().getOfferId().length() == 0) {
				Toast.makeText(fromActivity, "OfferId 为空", Toast.LENGTH_LONG)
						.show();
				TencentUnipayLog.i("TencentUnipay", "OfferId is null");
			} else if (TencentUnipayDataInterface.singleton().getGameId()
					.length() == 0) {
				Toast.makeText(fromActivity, "gameId 为空", Toast.LENGTH_LONG)
						.show();
				TencentUnipayLog.i("TencentUnipay", "gameId is null");
			} else if (TencentUnipayDataInterface.singleton().getGameName()
					.length() == 0) {
				Toast.makeText(fromActivity, "gameName 为空", Toast.LENGTH_LONG)
						.show();
				TencentUnipayLog.i("TencentUnipay", "gameName is null");
			} else if (TencentUnipayDataInterface.singleton().getGoodsId()
					.length() == 0) {
				Toast.makeText(fromActivity, "goodsId 为空", Toast.LENGTH_LONG)
						.show();
				TencentUnipayLog.i("TencentUnipay", "goodsId null.");
			} else if (TencentUnipayDataInterface.singleton().getGoodsName()
					.length() == 0) {
				Toast.makeText(fromActivity, "goodsName 为空", Toast.LENGTH_LONG)
						.show();
				TencentUnipayLog.i("TencentUnipay", "goodsName null.");
			} else {
				flag = true;
			}
		}

		return flag;
	}

	public void destory() {
		TencentUnipaySendMessage.getInstance().destroy();
		TencentUnipaySMSDataReportManager.getInstance(fromActivity).destory();
	}

	/**
	 * Marks the object initialized before setting up the chosen mobile base. Only the paths below
	 * can undo that mark.
	 */
	public void init(int env) {

		notGameBase = new TencentUnipayNotGameBase(fromActivity);

		initialized = true;

		TencentUnipayDataInterface.singleton().setEnv(env);

		// Do init here
		if (mobileGameBaseType == TencentUnipayCofig.MOBILE_HE) {
			try {
				if (heParams != null) {
					TencentUnipayMobileHEGameBase.getInstance().initializeApp(
							fromActivity, heParams.getGameName(),
							heParams.getProvider(), heParams.getServiceTel());
				} else {
					TencentUnipayMobileHEGameBase.getInstance().initializeApp(
							fromActivity);
				}

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				// Only a missing class clears the initialized flag. The other exceptions are
				// printed, and init still counts as done.
				initialized = false;
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		} else if (mobileGameBaseType == TencentUnipayCofig.MOBILE_MM) {

			// The early return also skips the IP manager and data report setup below.
			if (mmParams == null) {
				Toast.makeText(fromActivity, "请设置移动MM基地参数!",
						Toast.LENGTH_LONG).show();
				initialized = false;
				return;
			}

			try {
				TencentUnipayMobileMMGameBase.getInstance()
						.getSmsPurchaseInstance();
				TencentUnipayMobileMMGameBase.getInstance().setAppInfo(
						mmParams.getAppId(), mmParams.getAppKey());
				TencentUnipayMobileMMGameBase.getInstance()
						.smsInit(fromActivity);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}

		// Runs for the common, HE and MM-with-parameters paths alike.
		TencentUnipayIPManager.getInstance(fromActivity).init();

		TencentUnipaySMSDataReportManager.getInstance(fromActivity).init();
	}

	public void setCallBack(TencentUnipayCallBack callBack) {
		TencentUnipaycallBack = callBack;
	}

	/**
	 * The three setCallBack overloads are chosen at compile time by the argument's interface type,
	 * and each one fills its own static slot.
	 */
	public void setCallBack(TencentUnipayHEMobilepayCallBack callBack) {
		TencentUnipayAPI.heMobilepayCallBack = callBack;
	}

	public void setCallBack(TencentUnipayMMMobilepayCallBack callBack) {
		TencentUnipayAPI.mmMobilepayCallBack = callBack;
	}

	/**
	 * Saved locally for init and the pay entries, and also copied into the data singleton.
	 */
	public void setMobileGameBase(int type) {
		mobileGameBaseType = type;
		TencentUnipayDataInterface.singleton().setMobileGameBase(
				mobileGameBaseType);
	}

	public void setTelecomGameBase(int type) {
		TencentUnipayDataInterface.singleton().setTelecomGameBase(type);
	}

	public void setTencentUnipayMobileHEParams(String gameName,
			String provider, String serviceTel) {
		heParams = new TencentUnipayMobileHEParams();
		heParams.setGameName(gameName);
		heParams.setProvider(provider);
		heParams.setServiceTel(serviceTel);
	}

	public void setTencentUnipayMobileMMParams(String appId, String appKey) {
		mmParams = new TencentUnipayMobileMMParams();
		mmParams.setAppId(appId);
		mmParams.setAppKey(appKey);
	}

	/**
	 * Writes TIMEOUT on the send-message singleton, so it affects every later send.
	 */
	public void setTimeout(int timeout) {
		TencentUnipaySendMessage.getInstance().TIMEOUT = timeout;
	}

	public void setUnicomGameBase(int type) {
		unicomGameBaseType = type;
		TencentUnipayDataInterface.singleton().setUnicomGameBase(type);
	}

	/**
	 * Unlike smsMobileMMPayEntry, the reflection exceptions from the HE base are thrown to the
	 * caller instead of being caught here.
	 */
	public void smsMobileHEPayEntry(int mType, boolean logFlag,
			boolean payDialogEnabled, String transcationId, String appInfo,
			String offerId, String channelId, String gameId, String gameName,
			String goodsId, String goodsName, String money)
			throws ClassNotFoundException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		TencentUnipayDataInterface.singleton().setOfferId(offerId);
		TencentUnipayDataInterface.singleton().setChannelId(channelId);
		TencentUnipayDataInterface.singleton().setGameId(gameId);
		TencentUnipayDataInterface.singleton().setGameName(gameName);
		TencentUnipayDataInterface.singleton().setGoodsId(goodsId);
		TencentUnipayDataInterface.singleton().setGoodsName(goodsName);
		// The transaction id is stored as the billing index, and no point id is set on this path.
		TencentUnipayDataInterface.singleton().setBillingIndex(transcationId);
		TencentUnipayDataInterface.singleton().setMoney(money);

		if (checkPayReady()) {
			TencentUnipayTools.setDataReport("sdk.sms.show", null);
			if (mobileGameBaseType == TencentUnipayCofig.MOBILE_HE) {
				// mType 1, 2 or 4 calls the overload that takes the type. Any other value calls
				// the overload that takes payDialogEnabled instead.
				if (mType == 1 || mType == 2 || mType == 4) {
					TencentUnipayMobileHEGameBase.getInstance().doBilling(
							fromActivity, logFlag, mType,
							transcationId, appInfo);
				} else {
					TencentUnipayMobileHEGameBase.getInstance().doBilling(
							fromActivity, logFlag, payDialogEnabled,
							transcationId, appInfo);
				}
			} else {
				// The show report is already sent at this point, even though no billing starts
				// when the HE base is not configured.
				return;
			}

		}

	}

	public void smsMobileMMPayEntry(String transcationId, String appInfo,
			String offerId, String channelId, String gameId, String gameName,
			String goodsId, String goodsName, int pointId, String money) {

		setPayParams(offerId, channelId, gameId, gameName, goodsId, goodsName,
				pointId, money);

		if (checkPayReady()) {
			TencentUnipayTools.setDataReport("sdk.sms.show", null);
			if (mobileGameBaseType == TencentUnipayCofig.MOBILE_MM) {
				try {
					// A null appInfo selects the two-argument smsOrder overload.
					if (appInfo != null) {
						TencentUnipayMobileMMGameBase.getInstance().smsOrder(
								fromActivity, transcationId, appInfo);
					} else {
						TencentUnipayMobileMMGameBase.getInstance().smsOrder(
								fromActivity, transcationId);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
		}

	}

	public void smsPayEntry(String offerId, String channelId, String gameId,
			String gameName, String goodsId, String goodsName, int pointId,
			String money) {

		setPayParams(offerId, channelId, gameId, gameName, goodsId,
				goodsName, pointId, money);
		// The operator info is built before validation, but it is only read once checkPayReady
		// passes.
		TencentUnipayOperatorInfo operatoInfo = new TencentUnipayOperatorInfo(
				fromActivity);
		if (checkPayReady()) {
			TencentUnipayTools.setDataReport("sdk.sms.show", null);
			// Stored as a string in the data singleton for later use by the bases.
			int oprator = operatoInfo.getOperator();
			TencentUnipayDataInterface.singleton().setOperator(
					String.valueOf(oprator));
			// Operator 0 proceeds only when the mobile base is the common type, which shows the
			// generic dialog. HE or MM settings return silently here and need their own entry
			// methods.
			if (oprator == 0) {
				if (mobileGameBaseType == TencentUnipayCofig.MOBILE_COMMON) {
					notGameBase.showNotGameBasePayDialog();
				} else {
					return;
				}
			} else if (oprator == 2) {
				// An operator value of 2 picks its dialog by unicomGameBaseType. A value other
				// than the three known types does nothing. With the helper's UNICOM_WO setting,
				// this opens the WO dialog.
				if (unicomGameBaseType == TencentUnipayCofig.UNICOM_COMMON) {
					notGameBase.showNotGameBasePayDialog();
				} else if (unicomGameBaseType == TencentUnipayCofig.UNICOM_WO) {
					TencentUnipayUnicomGameBase.getInstance()
							.showUnicomWOPayDialog();
				} else if (unicomGameBaseType == TencentUnipayCofig.UNICOM_KD) {
					TencentUnipayUnicomGameBase.getInstance()
							.showUnicomKDPayDialog();
				}
			} else if (oprator == 1) {
				// An operator value of 1 always goes straight to the telecom SMS path, whatever
				// the game-base settings are.
				TencentUnipayTelecomGameBase.getInstance()
						.telecomPaySMS();
			} else {
				// Any other operator value only shows this toast, and no result callback is
				// triggered here.
				Toast.makeText(fromActivity, "暂不支持此类型sim卡",
						Toast.LENGTH_LONG).show();
			}
		}

	}

}
