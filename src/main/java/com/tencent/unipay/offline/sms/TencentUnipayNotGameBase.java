package com.tencent.unipay.offline.sms;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.unipay.offline.common.TencentUnipayAlertDialog;
import com.tencent.unipay.offline.common.TencentUnipayAlertDialog$Builder;
import com.tencent.unipay.offline.common.TencentUnipayCryptor;
import com.tencent.unipay.offline.common.TencentUnipayDataInterface;
import com.tencent.unipay.offline.common.TencentUnipayHexUtil;
import com.tencent.unipay.offline.common.TencentUnipayMD5;
import com.tencent.unipay.offline.common.TencentUnipayOperatorInfo;
import com.tencent.unipay.offline.tools.TencentUnipayLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Billing without a carrier game SDK. After the user confirms a dialog, it sends SMS directly
 * using codes read from the encrypted sms.ini asset.
 */
public class TencentUnipayNotGameBase
{
  private Activity activity;
  /**
   * Indexed from 1 to COUNT, so slot 0 is always null. It is static and shared by all instances,
   * and stays null when COUNT is 0 or less.
   */
  public static TencentUnipayNotGameBase$SMSCode[] smsCodeArray = null;
  public static TencentUnipayNotGameBase$MyHandler handler;
  TencentUnipayAlertDialog$Builder alertDialogBuilder;
  TextView contentView;
  Button confirmButton;
  int smsState = -2;
  String pendingOrder = "";
  public int cancelBtnClickTime = 0;
  private ITencentUnipaySMSObserver smsObserver = new SmsObserver(this);

  // Decrypts assets/sms.ini and fills smsCodeArray; returns false on any invalid entry
  private boolean loadSmsConfig()
  {
    try
    {
      InputStream assetsInputStream = this.activity.getAssets().open("sms.ini");
      // available() is taken as the whole asset size. A short read counts as failure rather than
      // parsing partial data.
      int size = assetsInputStream.available();
      byte[] buffer = new byte[size];
      if (assetsInputStream.read(buffer) != size) {
        TencentUnipayLog.i("TencentUnipay", "sms analyze error, sms.ini read error");
        return false;
      }
      byte[] smsKey = TencentUnipayMD5.convertHexStringToByteArray("YOUR_SMS_CONFIG_KEY");
      TencentUnipayCryptor cryptor = new TencentUnipayCryptor();
      // The asset holds hex text, which is turned into bytes and then decrypted with smsKey.
      byte[] smsContentByte = cryptor.decrypt(TencentUnipayHexUtil.hexStr2Bytes(new String(buffer)), smsKey);

      InputStream propertyInputStream = new ByteArrayInputStream(smsContentByte);
      Properties sms = new Properties();
      sms.load(propertyInputStream);

      // A matching KEY property confirms the content decrypted correctly. A missing KEY throws
      // NullPointerException, which the outer catch reports as a load failure.
      if (!sms.getProperty("KEY").equals("YOUR_SMS_CONFIG_KEY")) {
        TencentUnipayLog.i("TencentUnipay", "sms analyze error, keystore error");
        return false;
      }
      String ver = TencentUnipayDataInterface.singleton().getVersion();
      int smsCount = Integer.valueOf(sms.getProperty("COUNT")).intValue();
      // The array is allocated before the entries are checked. Entries filled before a failing one
      // stay in it.
      if (smsCount > 0)
        smsCodeArray = new TencentUnipayNotGameBase$SMSCode[smsCount + 1];
      for (int i = 1; i <= smsCount; i++) {
        try
        {
          smsCodeArray[i] = new TencentUnipayNotGameBase$SMSCode();
          smsCodeArray[i].MobileOrder = sms.getProperty("MORDER_" + i);
          smsCodeArray[i].MobileNum = sms.getProperty("MNUM_" + i);
          smsCodeArray[i].MobileMoney = Integer.valueOf(sms.getProperty("MMONEY_" + i)).intValue();

          smsCodeArray[i].UnicomOrder = sms.getProperty("UORDER_" + i);
          smsCodeArray[i].UnicomNum = sms.getProperty("UNUM_" + i);
          smsCodeArray[i].UnicomMoney = Integer.valueOf(sms.getProperty("UMONEY_" + i)).intValue();
          // The literal "android" in the Unicom order text is replaced by the SDK version.
          smsCodeArray[i].UnicomOrder = smsCodeArray[i].UnicomOrder.replace("android", ver);

          smsCodeArray[i].BillingPointMoney = Integer.valueOf(sms.getProperty("PMONEY_" + i)).intValue();
          // Each per-message amount must be positive and no larger than the point total, so the
          // message count is always at least 1. For example, PMONEY 6 with MMONEY 2 gives 6 / 2 =
          // 3 messages. Integer division drops any remainder, so 7 / 2 also gives 3.
          if ((smsCodeArray[i].MobileOrder != null) && (smsCodeArray[i].MobileNum != null) && (smsCodeArray[i].MobileMoney > 0) && (smsCodeArray[i].MobileMoney <= smsCodeArray[i].BillingPointMoney)
              && (smsCodeArray[i].UnicomOrder != null) && (smsCodeArray[i].UnicomNum != null) && (smsCodeArray[i].UnicomMoney > 0) && (smsCodeArray[i].UnicomMoney <= smsCodeArray[i].BillingPointMoney)
              && (smsCodeArray[i].BillingPointMoney > 0))
            continue;
          return false;
        }
        catch (Exception e)
        {
          TencentUnipayLog.i("TencentUnipay", "sms Content" + sms.toString() + " " + e);
          return false;
        }
      }
    } catch (Exception e) {
      TencentUnipayLog.i("TencentUnipay", "sms analyze error, check the keystore", e);
      return false;
    }
    return true;
  }

  public String getSMSContents(int pointid)
  {
    String content = "";
    TencentUnipayOperatorInfo operatorInfo = new TencentUnipayOperatorInfo(this.activity);
    // Operator 0 uses the Mobile fields and 2 the Unicom fields. Operator 1 clears the amount and
    // returns an empty message.
    switch (operatorInfo.getOperator()) {
    case 0:
      // pointid is not range-checked. An index outside 1..COUNT, or a null array, throws, and
      // showNotGameBasePayDialog turns that into a toast.
      TencentUnipayDataInterface.singleton().setAmount(String.valueOf(smsCodeArray[pointid].BillingPointMoney));
      content = "需信息费" + smsCodeArray[pointid].BillingPointMoney + "元,需发送" + smsCodeArray[pointid].BillingPointMoney / smsCodeArray[pointid].MobileMoney + "条短信," + smsCodeArray[pointid].MobileMoney + "元/条(不含通信费)\n是否发送";
      break;
    case 1:
      TencentUnipayDataInterface.singleton().setAmount("");
      break;
    case 2:
      TencentUnipayDataInterface.singleton().setAmount(String.valueOf(smsCodeArray[pointid].BillingPointMoney));
      content = "需信息费" + smsCodeArray[pointid].BillingPointMoney + "元,需发送" + smsCodeArray[pointid].BillingPointMoney / smsCodeArray[pointid].UnicomMoney + "条短信," + smsCodeArray[pointid].UnicomMoney + "元/条(不含通信费)\n是否发送";
      break;
    default:
      content = "暂时不支持通过您的网络服务商付费！！";
    }
    return content;
  }

  public void operatorInit() {
    TencentUnipayOperatorInfo operatorInfo = new TencentUnipayOperatorInfo(this.activity);
    int operator = operatorInfo.getOperator();
    // Only operators 0 and 2 have SMS codes to load.
    if (operator == 0) {
      loadSmsConfig();
    } else if (operator == 2) {
      loadSmsConfig();
    }
  }

  public void showNotGameBasePayDialog()
  {
    // Reset for each dialog so state from an earlier payment does not carry over.
    this.smsState = -2;
    this.pendingOrder = "";

    int pointid = TencentUnipayDataInterface.singleton().getPointId();
    this.alertDialogBuilder = new TencentUnipayAlertDialog$Builder(this.activity);
    this.alertDialogBuilder.setTitle("温馨提示");
    try {
      String textcontent = getSMSContents(pointid);
      this.alertDialogBuilder.setMessage(textcontent); } catch (Exception e) {
      Toast.makeText(this.activity, "计费点参数不正确！", 1).show();
      return;
    }
    this.alertDialogBuilder.setPositiveButton("确认", new ConfirmClickListener(this, pointid));
    this.alertDialogBuilder.setNegativeButton("取消", new CancelClickListener(this));
    TencentUnipayAlertDialog alertDialog = this.alertDialogBuilder.create();
    // Not cancelable, so the dialog closes only through its two buttons.
    alertDialog.setCancelable(false);
    alertDialog.show();
  }

  public void toSendSMS(int pointid, String order)
  {
    TencentUnipayDataInterface.singleton().setPointId(pointid);
    TencentUnipayOperatorInfo operatorInfo = new TencentUnipayOperatorInfo(this.activity);
    switch (operatorInfo.getOperator()) {
    case 0:
      // Queues one task per message, all with the same order mark. For example, a total of 6 at 2
      // per message queues 3 tasks.
      int count = smsCodeArray[pointid].BillingPointMoney / smsCodeArray[pointid].MobileMoney;
      for (int i = 0; i < count; i++) {
        TencentUnipaySendMessage$SMSTask task = new TencentUnipaySendMessage$SMSTask();
        task.number = smsCodeArray[pointid].MobileNum;
        task.text = smsCodeArray[pointid].MobileOrder;
        task.mark = order;
        TencentUnipaySendMessage.getInstance().addSMSTask(task);
      }
      // The observer is registered before SendSMS so the first send's result reaches it.
      TencentUnipaySendMessage.getInstance().registerObserver(this.smsObserver);
      TencentUnipaySendMessage.getInstance().SendSMS();
      break;
    case 2:
      int count2 = smsCodeArray[pointid].BillingPointMoney / smsCodeArray[pointid].UnicomMoney;
      for (int i = 0; i < count2; i++) {
        TencentUnipaySendMessage$SMSTask task = new TencentUnipaySendMessage$SMSTask();
        task.number = smsCodeArray[pointid].UnicomNum;
        task.text = smsCodeArray[pointid].UnicomOrder;
        task.mark = order;
        TencentUnipaySendMessage.getInstance().addSMSTask(task);
      }
      TencentUnipaySendMessage.getInstance().registerObserver(this.smsObserver);
      TencentUnipaySendMessage.getInstance().SendSMS();
      break;
    }
  }

  public TencentUnipayNotGameBase(Activity activity)
  {
    this.activity = activity;
    // handler is static, so each new instance replaces it.
    handler = new TencentUnipayNotGameBase$MyHandler(this);
    // Construction reads and decrypts the asset on the caller's thread.
    operatorInit();
  }
}
