package com.tencent.unipay.offline.sms;

import android.content.Context;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.tools.TencentUnipayTools;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * Reflection wrapper around SMSPurchase. getSmsPurchaseInstance must run before every other
 * method, since they all use smsPurchaseClass and smsPurchaseInstance.
 */
public class TencentUnipayMobileMMGameBase
{
  private static TencentUnipayMobileMMGameBase instance = null;
  private static Object smsPurchaseInstance;
  private static Class smsPurchaseClass;

  // Called by the init listener proxy with the SDK's onInitFinish arguments
  static void onInitResult(TencentUnipayMobileMMGameBase base, Object[] args)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    // The SDK itself turns the integer code into its reason text before it is forwarded.
    String reason = base.getReason(Integer.parseInt(String.valueOf(args[0])));
    TencentUnipayAPI.mmMobilepayCallBack.onInitFinish(reason);
  }

  // Called by the order listener proxies with the SDK's onBillingFinish arguments
  static void onBillingResult(TencentUnipayMobileMMGameBase base, Object[] args)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    int code = Integer.parseInt(String.valueOf(args[0]));
    // Throws ClassCastException if the SDK passes anything other than a HashMap; a null passes
    // through.
    HashMap info = (HashMap)args[1];
    String reason = base.getReason(code);
    // 1001 is reported as a successful send and the listed codes as send failures. Any other code
    // is forwarded with no data report.
    if (code == 1001) {
      TencentUnipayTools.setDataReport("sdk.sms.sendsucc", null);
    } else if (code == 1011 || code == 1204 || code == 1209 || code == 1210 || code == 1211
        || code == 1212 || code == 1213 || code == 1214) {
      TencentUnipayTools.setDataReport("sdk.sms.sendfail", reason);
    }
    TencentUnipayAPI.mmMobilepayCallBack.onBillingFinish(code, info, reason);
  }

  /**
   * Unsynchronized lazy creation; concurrent first calls can create two instances.
   */
  public static TencentUnipayMobileMMGameBase getInstance() {
    if (instance == null)
      instance = new TencentUnipayMobileMMGameBase();
    return instance;
  }

  public String getReason(int paramInt)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Class[] argsClass = { Integer.TYPE };
    // getDeclaredMethod finds only methods declared on SMSPurchase itself, not inherited ones.
    // smsInit and smsOrder use getMethod instead.
    Method method = smsPurchaseClass.getDeclaredMethod("getReason", argsClass);
    Object[] argsArray = { Integer.valueOf(paramInt) };
    String str = (String)method.invoke(smsPurchaseInstance, argsArray);
    return str;
  }

  public void getSmsPurchaseInstance() throws ClassNotFoundException, IllegalAccessException, InstantiationException, InvocationTargetException {
    smsPurchaseClass = Class.forName("mm.sms.purchasesdk.SMSPurchase");

    Constructor[] constructors = smsPurchaseClass.getDeclaredConstructors();
    // Lifts access checks so that even a private constructor can be invoked.
    AccessibleObject.setAccessible(constructors, true);
    // Each constructor is invoked with no arguments, so only a no-argument constructor can
    // succeed. If several are invoked, the last instance is kept.
    for (Constructor constructor : constructors)
      if (!constructor.isAccessible())
        continue;
      else
        smsPurchaseInstance = constructor.newInstance(new Object[0]);
  }

  public void setAppInfo(String paramString1, String paramString2)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Class[] argsClass = { String.class, String.class };
    Method method = smsPurchaseClass.getDeclaredMethod("setAppInfo", argsClass);
    Object[] argsArray = { paramString1, paramString2 };
    method.invoke(smsPurchaseInstance, argsArray);
  }

  public void smsInit(Context paramContext)
    throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Class smsPurchaseListenerClass = Class.forName("mm.sms.purchasesdk.OnSMSPurchaseListener");
    Class[] argsClass = { Context.class, smsPurchaseListenerClass };
    Method method = smsPurchaseClass.getMethod("smsInit", argsClass);
    // The listener proxy is created in the SDK's class loader so it implements the SDK's own
    // OnSMSPurchaseListener type.
    Object smsPurchaseListenerObject = Proxy.newProxyInstance(smsPurchaseClass.getClassLoader(), new Class[] { smsPurchaseListenerClass }, new SmsInitListener(this));
    Object[] argsArray = { paramContext, smsPurchaseListenerObject };

    method.invoke(smsPurchaseInstance, argsArray);
  }

  public void smsOrder(Context paramContext, String paramString)
    throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Class smsPurchaseListenerClass = Class.forName("mm.sms.purchasesdk.OnSMSPurchaseListener");
    Class[] argsClass = { Context.class, String.class, smsPurchaseListenerClass };
    Method method = smsPurchaseClass.getMethod("smsOrder", argsClass);
    Object smsPurchaseListenerObject = Proxy.newProxyInstance(smsPurchaseClass.getClassLoader(), new Class[] { smsPurchaseListenerClass }, new SmsOrderListener(this));
    Object[] argsArray = { paramContext, paramString, smsPurchaseListenerObject };
    method.invoke(smsPurchaseInstance, argsArray);
  }

  public void smsOrder(Context paramContext, String paramString1, String paramString2)
    throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Class smsPurchaseListenerClass = Class.forName("mm.sms.purchasesdk.OnSMSPurchaseListener");
    // The SDK signature puts the listener third and the extra string last, and argsArray must
    // follow the same order.
    Class[] argsClass = { Context.class, String.class, smsPurchaseListenerClass, String.class };
    Method method = smsPurchaseClass.getMethod("smsOrder", argsClass);
    Object smsPurchaseListenerObject = Proxy.newProxyInstance(smsPurchaseClass.getClassLoader(), new Class[] { smsPurchaseListenerClass }, new SmsOrderWithExtraListener(this));
    Object[] argsArray = { paramContext, paramString1, smsPurchaseListenerObject, paramString2 };
    method.invoke(smsPurchaseInstance, argsArray);
  }
}
