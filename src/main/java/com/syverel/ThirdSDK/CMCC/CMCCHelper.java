package com.syverel.ThirdSDK.CMCC;

import android.app.Activity;
import android.content.Context;

import cn.cmgame.billing.api.GameInterface;

import com.syverel.ThirdSDK.ThirdSDKHelper;
import com.syverel.ThirdSDK.Unicom.UnicomHelper;
import com.syverel.ThirdSDK.utils.SyverelDebug;

public class CMCCHelper {

	private static CMCCHelper g_instance = null;
	private Context mContext = null;
	private String GitemID = "";
	
	private CMCCHelper(){
		
	}
	
	public static CMCCHelper Instance(){
		if(g_instance == null){
			g_instance = new CMCCHelper();
		}
		return g_instance;
	}
	
	public void CMCCInit(Context context){
		mContext = context;
		GameInterface.initializeApp((Activity)mContext);
	}
	
	public void CMCCMakePay(String itemID){
		GitemID = itemID;
		String billingIndex = UnicomHelper.Instance().GetBillingIndex(itemID);
		GameInterface.doBilling(mContext, true, true, billingIndex, null, new GameInterface.IPayCallback() {
			
			@Override
			public void onResult(int resultCode, String billingIndex, Object obj) {
				SyverelDebug.LogE("cmcc billingIndex = " + billingIndex + "  resultCode = " + resultCode);
				switch (resultCode) {
				case 1: //支付成功
					ThirdSDKHelper.Instance().OnPurchaseSucceeded(GitemID);
					break;
				case 2: //支付失败
					ThirdSDKHelper.Instance().OnPurchaseFailed(GitemID);
					break;
				default: //取消支付
					ThirdSDKHelper.Instance().OnPurchaseCancelled(GitemID);
					break;
				}
				GitemID = "";
			}
		});
	}
}
