/*
 * Keeps a singleton that fills a table from game item IDs to Egame tool aliases, starts the Egame
 * payment SDK and runs purchases through it. TelecomInit must run with an Activity before
 * TelecomMakePay, because the stored context is cast to Activity for the payment. The item being
 * bought is held in GitemID until the payment listener reports success, failure or cancel to
 * ThirdSDKHelper and then clears it.
 */
package com.syverel.ThirdSDK.Telecom;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.syverel.ThirdSDK.ThirdSDKHelper;
import com.syverel.ThirdSDK.utils.SyverelDebug;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TelecomHelper {

	/**
	 * Built lazily by Instance, and the first call also fills the alias table, so every caller of
	 * Instance sees the table populated.
	 */
	private static TelecomHelper g_instance = null;
	private Context mContext = null;
	private int m_Channel = 0;
	/**
	 * Maps a game item ID to the alias sent as toolsAlias. Several IDs share one alias: for
	 * example, 100040 through 100049 all map to 133881.
	 */
	private HashMap<String, String> mGoodsInfos = new HashMap<String, String>();
	/**
	 * ID of the purchase in progress. Only one is held, so a pay call started before the previous
	 * callback arrives overwrites it.
	 */
	private String GitemID = "";
	
	private TelecomHelper(){
		
	}
	
	public static TelecomHelper Instance(){
		if(g_instance == null){
			g_instance = new TelecomHelper();
			g_instance.InitGoodInfos();
		}
		return g_instance;
	}
	
	public void InitGoodInfos(){
		mGoodsInfos.put("100005", "113452");
		mGoodsInfos.put("100007", "113455");
		mGoodsInfos.put("100008", "113453");
		mGoodsInfos.put("100009", "113456");
		mGoodsInfos.put("100010", "113454");
		mGoodsInfos.put("100016", "113460");
		mGoodsInfos.put("100017", "113461");
		mGoodsInfos.put("100018", "122056");
		mGoodsInfos.put("100006", "113457");
		mGoodsInfos.put("100019", "113458");
		mGoodsInfos.put("100020", "113459");
		mGoodsInfos.put("100013", "122053");
		mGoodsInfos.put("100014", "122054");
		mGoodsInfos.put("100015", "122055");
		mGoodsInfos.put("100024", "122057");
		mGoodsInfos.put("100025", "122058");
		mGoodsInfos.put("100011", "125994");
		mGoodsInfos.put("100037", "125994");
		mGoodsInfos.put("100038", "125994");
		mGoodsInfos.put("100039", "125994");
		mGoodsInfos.put("100040", "133881");
		mGoodsInfos.put("100041", "133881");
		mGoodsInfos.put("100042", "133881");
		mGoodsInfos.put("100043", "133881");
		mGoodsInfos.put("100044", "133881");
		mGoodsInfos.put("100045", "133881");
		mGoodsInfos.put("100046", "133881");
		mGoodsInfos.put("100047", "133881");
		mGoodsInfos.put("100048", "133881");
		mGoodsInfos.put("100049", "133881");
		mGoodsInfos.put("100050", "148145");
		mGoodsInfos.put("100051", "");
	}

	public void TelecomInit(Context context){	
		mContext = context;
		EgamePay.init(mContext);
	}
	
	/**
	 * Null or empty text gives channel 0. Any other text goes through Integer.parseInt, which
	 * throws NumberFormatException on non-numeric input. The value is only logged, in
	 * TelecomMakePay.
	 */
	public void setChannel(String channel) {
		if (channel == null || channel.equals("")) {
			m_Channel = 0;
		} else {
			m_Channel = Integer.parseInt(channel);
		}
	}

	public void TelecomMakePay(String itemID){
		SyverelDebug.LogE( "telecomPay"
				+ " channel = " + m_Channel);
		GitemID = itemID;
		HashMap<String, String> payParams = new HashMap<String, String>();
		// For an ID missing from the table, HashMap.get returns null, so a null alias is put.
		payParams.put("toolsAlias", mGoodsInfos.get(itemID));
		payParams.put("toolsDesc", "");
		// Each listener callback ignores the params map, reports the stored ID and then resets it
		// to empty.
		EgamePay.pay((Activity)mContext, payParams, new EgamePayListener() {
			
			@Override
			public void paySuccess(Map<String, String> params) {
				Log.i("GrannyCMCC", "成功");
				ThirdSDKHelper.Instance().OnPurchaseSucceeded(GitemID);
				GitemID = "";
			}
			
			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				Log.i("eee", "失败 ，arg1=" + errorInt);
				ThirdSDKHelper.Instance().OnPurchaseFailed(GitemID);
				GitemID = "";
			}
			
			@Override
			public void payCancel(Map<String, String> params) {
				Log.i("GrannyCMCC", "取消");
				ThirdSDKHelper.Instance().OnPurchaseCancelled(GitemID);
				GitemID = "";
			}
		});
	}
	
	/**
	 * Reverse lookup by a linear scan over the entries. Because aliases repeat (125994 serves
	 * 100011, 100037, 100038 and 100039), the key returned is whichever one HashMap iteration
	 * meets first. No match returns an empty string.
	 */
	public String GetItemIdByBillingIndex(String billingIndex) {
		Iterator<Map.Entry<String, String>> it = mGoodsInfos.entrySet().iterator();
		String key = "";
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			key = entry.getKey();
			String info = entry.getValue();
			if (info.equals(billingIndex)) {
				return key;
			}
		}
		return "";
	}
}
