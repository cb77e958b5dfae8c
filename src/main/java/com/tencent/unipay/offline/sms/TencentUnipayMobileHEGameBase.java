package com.tencent.unipay.offline.sms;

import android.app.Activity;
import android.content.Context;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.tools.TencentUnipayTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps the carrier SDK class GameInterface through reflection, so this class loads without that
 * SDK on the classpath. Each call then fails with ClassNotFoundException or NoSuchMethodException
 * if the SDK is absent.
 */
public class TencentUnipayMobileHEGameBase {

	private static TencentUnipayMobileHEGameBase instance = null;
	/**
	 * Assigned only by the initializeApp overloads. Both doBilling overloads dereference it, so an
	 * initializeApp call must come first or they throw NullPointerException.
	 */
	private static Class gameInterfaceClass;

	// Called by the IPayCallback proxy handlers with the SDK's onResult arguments
	static void onPayResult(TencentUnipayMobileHEGameBase base, Object[] args) {
		// Parsing the text form accepts any argument whose toString is an integer; anything else
		// throws NumberFormatException.
		int resultCode = Integer.parseInt(String.valueOf(args[0]));
		String resultMsg = String.valueOf(args[1]);
		Object extra = args[2];
		if (resultCode == 1) {
			TencentUnipayTools.setDataReport("sdk.sms.sendsucc", null);
		} else if (resultCode == 2) {
			TencentUnipayTools.setDataReport("sdk.sms.sendfail",
					String.valueOf(extra));
		}
		// Forwarded for every code, including codes other than 1 and 2, which get no data report.
		TencentUnipayAPI.heMobilepayCallBack.onResult(resultCode, resultMsg,
				extra);
	}

	/**
	 * Lazy and unsynchronized, so two threads calling at once can each create an instance.
	 */
	public static TencentUnipayMobileHEGameBase getInstance() {
		if (instance == null) {
			instance = new TencentUnipayMobileHEGameBase();
		}
		return instance;
	}

	public void doBilling(Context context, boolean isForZhimon,
			int pricePointLength, String pricePointString,
			String pricePointMoneyString) throws ClassNotFoundException,
			IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {

		Class iPayCallbackClass = Class
				.forName("cn.cmgame.billing.api.GameInterface$IPayCallback");
		Class[] argsClassArray = {Context.class, boolean.class, int.class,
				String.class, String.class, iPayCallbackClass};
		Method method = gameInterfaceClass.getMethod("doBilling",
				argsClassArray);
		// The proxy implements the SDK's IPayCallback through the SDK's own class loader, so the
		// SDK can call back without a compile-time dependency here.
		Object proxy = Proxy.newProxyInstance(
				gameInterfaceClass.getClassLoader(),
				new Class[] {iPayCallbackClass}, new IntPayCallbackHandler(
						this));
		Object[] argsArray = {context, isForZhimon, pricePointLength,
				pricePointString, pricePointMoneyString, proxy};
		// Works only if doBilling is static, because Method.invoke ignores the receiver for static
		// methods and the Class object is not a GameInterface instance.
		method.invoke(gameInterfaceClass, argsArray);
	}

	public void doBilling(Context context, boolean isSync, boolean isShowUi,
			String billingIndex, String orderId) throws ClassNotFoundException,
			IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		Class iPayCallbackClass = Class
				.forName("cn.cmgame.billing.api.GameInterface$IPayCallback");

		Class[] argsClassArray = {Context.class, boolean.class, boolean.class,
				String.class, String.class, iPayCallbackClass};
		Method method = gameInterfaceClass.getMethod("doBilling",
				argsClassArray);

		Object proxy = Proxy.newProxyInstance(
				gameInterfaceClass.getClassLoader(),
				new Class[] {iPayCallbackClass}, new BoolPayCallbackHandler(
						this));
		Object[] argsArray = {context, isSync, isShowUi, billingIndex, orderId,
				proxy};
		method.invoke(gameInterfaceClass, argsArray);
	}

	public void initializeApp(Activity activity, String gameId, String appKey,
			String signType) throws ClassNotFoundException,
			IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {

		gameInterfaceClass = Class.forName("cn.cmgame.billing.api.GameInterface");
		Class[] argsClass = {Activity.class, String.class, String.class,
				String.class};
		Method method = gameInterfaceClass.getDeclaredMethod("initializeApp",
				argsClass);
		// The null receiver means initializeApp must be a static method.
		method.invoke(null, activity, gameId, appKey, signType);
	}

	public void initializeApp(Activity activity) throws ClassNotFoundException,
			IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		gameInterfaceClass = Class.forName("cn.cmgame.billing.api.GameInterface");
		Class[] argsClass = {Activity.class};
		Method method = gameInterfaceClass.getDeclaredMethod("initializeApp",
				argsClass);
		method.invoke(null, activity);
	}

}
