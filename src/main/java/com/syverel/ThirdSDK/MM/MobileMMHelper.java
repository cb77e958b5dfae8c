package com.syverel.ThirdSDK.MM;

import android.content.Context;

import com.syverel.ThirdSDK.ThirdSDKHelper;
import com.syverel.ThirdSDK.Unicom.UnicomHelper;
import com.syverel.ThirdSDK.utils.SyverelDebug;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.PurchaseCode;
import mm.sms.purchasesdk.SMSPurchase;

public class MobileMMHelper implements OnSMSPurchaseListener {
	public static final String APP_ID = "MM_APP_ID_PLACEHOLDER";
	public static final String APP_KEY = "MM_APP_KEY_PLACEHOLDER";

	private static MobileMMHelper g_instance = null;
	private Context mContext = null;
	private String GitemID = "";
	
	private MobileMMHelper(){
		
	}
	
	public static MobileMMHelper Instance(){
		if(g_instance == null){
			g_instance = new MobileMMHelper();
		}
		return g_instance;
	}
	
	public void MobileMMInit(Context context){
		mContext = context;
		try {
			SMSPurchase.getInstance().setAppInfo(APP_ID, APP_KEY);
			SMSPurchase.getInstance().smsInit(mContext, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void MakePay(String itemID){
		GitemID = itemID;
		try {
			SMSPurchase.getInstance().smsOrder(mContext, APP_ID + UnicomHelper.Instance().GetBillingIndex(itemID), this);
		} catch (Exception e) {
			e.printStackTrace();
			ThirdSDKHelper.Instance().OnPurchaseFailed(GitemID);
		}
	}

	@Override
	public void onInitFinish(int code) {
		SyverelDebug.LogE("mm init = " + code + " " + SMSPurchase.getReason(code));
	}

	@Override
	public void onBillingFinish(int code, HashMap<String, String> result) {
		SyverelDebug.LogE("mm billing = " + code + " " + SMSPurchase.getReason(code));
		if (code == PurchaseCode.ORDER_OK) {
			ThirdSDKHelper.Instance().OnPurchaseSucceeded(GitemID);
		} else {
			ThirdSDKHelper.Instance().OnPurchaseFailed(GitemID);
		}
		GitemID = "";
	}
}
