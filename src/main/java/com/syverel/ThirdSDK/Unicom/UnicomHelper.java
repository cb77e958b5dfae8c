/*
 * Keeps a singleton that maps game item IDs to entries holding a pay code, product code, name and
 * price, starts the Unicom dcLoader SDK, and runs purchases through it. InitUnicomSDK stores the
 * context that UnicomMakePay uses; UnicomMakePay records the item in GitemID and passes the
 * entry's mThirdID to Utils.pay with this object as the listener. PayResult then maps the result
 * flag to a success, failure or cancel call on ThirdSDKHelper and clears the stored item.
 * GetBillingIndex and GetItemIdByBillingIndex convert between item IDs and pay codes.
 */
package com.syverel.ThirdSDK.Unicom;

import android.content.Context;
import android.util.Log;

import com.syverel.ThirdSDK.ThirdSDKHelper;
import com.syverel.ThirdSDK.utils.SyverelDebug;
import com.unicom.dcLoader.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UnicomHelper  implements Utils.UnipayPayResultListener {
	public static final String KEY_CODE = "UNICOM_KEY_CODE_PLACEHOLDER";	
	public static final String CP_ID = "UNICOM_CP_ID_PLACEHOLDER"; 
	public static final String APP_ID = "";		
	public static final String CP_CODE = "UNICOM_CP_CODE_PLACEHOLDER"; 
	public static final String UID = "";				
	public static final String APP_NAME = "爸爸去哪儿";
	public static final String COMPANY_NAME = "Example Studio Ltd.";
	public static final String TELEPHONE = "000-00000000";
	
	
	/**
	 * Built lazily, and the first Instance call also fills the goods table.
	 */
	private static UnicomHelper g_Instance = null;
	private Context mContext = null;
	private HashMap<String, UnicomGoodInfo> mGoodsInfos = new HashMap<String, UnicomGoodInfo>();
	/**
	 * Item of the purchase in progress. PayResult reports this stored ID rather than one derived
	 * from the returned pay code, and a second pay call before the result arrives overwrites it.
	 */
	private String GitemID = "";
	Format format = new SimpleDateFormat("yyyyMMddHHmmss");
	
	private UnicomHelper(){
		
	}
	
	public static UnicomHelper Instance(){
		if(g_Instance == null){
			g_Instance = new UnicomHelper();
			g_Instance.InitGoodsInfo();
		}
		return g_Instance;
	}
	
	/**
	 * One billing entry. mThirdID is the code passed to Utils.pay and matched by the reverse
	 * lookup. The price is kept as text, for example 0.1 for 100051.
	 */
	public class UnicomGoodInfo{
		public String mThirdID;
		public String mUnicomID;
		public String mPrice;
		public String mName;
		/**
		 * Arguments come in the order ID, product code, name, price, which is also the order used
		 * by the put calls below.
		 */
		public UnicomGoodInfo(String thirdID, String unicomID, String name, String price){
			mThirdID = thirdID;
			mUnicomID = unicomID;
			mPrice = price;
			mName = name;
		}
	}
	
	public void InitGoodsInfo(){
		mGoodsInfos.put("100001", new UnicomGoodInfo("022", "131202017426", "沙漏 X 3", "2"));
		mGoodsInfos.put("100002", new UnicomGoodInfo("007", "131202017427", "菜篮 X 3", "2"));
		mGoodsInfos.put("100003", new UnicomGoodInfo("008", "131202017428", "磁铁 X 2", "2"));
		mGoodsInfos.put("100004", new UnicomGoodInfo("014", "131202017429", "帐篷 X 2", "2"));
		
		mGoodsInfos.put("100005", new UnicomGoodInfo("018", "131202017430", "后花园钥匙", "1"));
		mGoodsInfos.put("100006", new UnicomGoodInfo("027", "131202017431", "体力包", "1"));
		
		mGoodsInfos.put("100007", new UnicomGoodInfo("001", "131202017435", "奶瓶(永久)", "18"));
		mGoodsInfos.put("100008", new UnicomGoodInfo("029", "131209018380", "沙漏(永久)", "18"));
		mGoodsInfos.put("100009", new UnicomGoodInfo("005", "131209018381", "磁铁(永久)", "18"));
		mGoodsInfos.put("100010", new UnicomGoodInfo("030", "131209018382", "招财猫(永久)", "18"));
		// IDs 100011 and 100037 to 100039 share pay code 025, so buying any of them charges the
		// same product.
		mGoodsInfos.put("100011", new UnicomGoodInfo("025", "131202017436", "解锁", "2"));
		mGoodsInfos.put("100037", new UnicomGoodInfo("025", "131202017436", "解锁", "2"));
		mGoodsInfos.put("100038", new UnicomGoodInfo("025", "131202017436", "解锁", "2"));
		mGoodsInfos.put("100039", new UnicomGoodInfo("025", "131202017436", "解锁", "2"));
		mGoodsInfos.put("100012", new UnicomGoodInfo("026", "131202017437", "服装礼包", "12"));
		
		mGoodsInfos.put("100013", new UnicomGoodInfo("020", "131202017438", "小金币包", "6"));
		mGoodsInfos.put("100014", new UnicomGoodInfo("004", "131209018383", "中金币包", "12"));
		mGoodsInfos.put("100015", new UnicomGoodInfo("010", "131209018384", "大金币包", "20"));
		
		mGoodsInfos.put("100016", new UnicomGoodInfo("021", "131202017441", "小宝石包", "6"));
		mGoodsInfos.put("100017", new UnicomGoodInfo("013", "131209018385", "中宝石包", "18"));
		mGoodsInfos.put("100018", new UnicomGoodInfo("003", "131209018386", "大宝石包", "28"));
		
		mGoodsInfos.put("100019", new UnicomGoodInfo("002", "131209018398", "中体力包", "4"));
		mGoodsInfos.put("100020", new UnicomGoodInfo("015", "131209018399", "大体力包", "8"));
		
		// This second put for 100015 replaces the 010 entry above. As a result 100015 pays with
		// code 009, and code 010 no longer maps back to any item.
		mGoodsInfos.put("100015", new UnicomGoodInfo("009", "131227020388", "120000金币", "30"));
		
		mGoodsInfos.put("100024", new UnicomGoodInfo("006", "140113021970", "新手礼包", "6"));
		mGoodsInfos.put("100025", new UnicomGoodInfo("024", "140113021969", "复活", "1"));
		
		mGoodsInfos.put("100023", new UnicomGoodInfo("019", "140304026920", "超大体力包", "18"));
		mGoodsInfos.put("100021", new UnicomGoodInfo("016", "140304026921", "超大金币包", "98"));
		mGoodsInfos.put("100022", new UnicomGoodInfo("028", "140304026922", "超大宝石包", "198"));
		
		// The ten IDs 100040 through 100049 all share code 017.
		mGoodsInfos.put("100040", new UnicomGoodInfo("017", "140324030101", "一键满级", "12"));
		mGoodsInfos.put("100041", new UnicomGoodInfo("017", "140324030101", "一键满级", "12"));
		mGoodsInfos.put("100042", new UnicomGoodInfo("017", "140324030101", "一键满级", "12"));
		mGoodsInfos.put("100043", new UnicomGoodInfo("017", "140324030101", "一键满级", "12"));
		mGoodsInfos.put("100044", new UnicomGoodInfo("017", "140324030101", "一键满级", "12"));
		mGoodsInfos.put("100045", new UnicomGoodInfo("017", "140324030101", "一键满级", "12"));
		mGoodsInfos.put("100046", new UnicomGoodInfo("017", "140324030101", "一键满级", "12"));
		mGoodsInfos.put("100047", new UnicomGoodInfo("017", "140324030101", "一键满级", "12"));
		mGoodsInfos.put("100048", new UnicomGoodInfo("017", "140324030101", "一键满级", "12"));
		mGoodsInfos.put("100049", new UnicomGoodInfo("017", "140324030101", "一键满级", "12"));
		
		mGoodsInfos.put("100050", new UnicomGoodInfo("011", "140506034088", "黄金菜园钥匙", "6"));
		mGoodsInfos.put("100051", new UnicomGoodInfo("012", "140514034810", "秒杀礼包", "0.1"));
	}

	public void InitUnicomSDK(Context context){
		mContext = context;
		Utils.getInstances().initSDK(mContext, 1);
	}
	
	/**
	 * An ID missing from the table makes get return null, and the name lookup for the log then
	 * throws NullPointerException before pay runs. InitUnicomSDK must have stored the context
	 * before this is called.
	 */
	public void UnicomMakePay(String itemID){
		GitemID = itemID;
		Log.e("DadW", itemID + "name = " +  mGoodsInfos.get(itemID).mName);
		Utils.getInstances().pay(mContext, mGoodsInfos.get(itemID).mThirdID, this);
	}

	@Override
	public void PayResult(String paycode, int flag, String desc) {
		@SuppressWarnings("unused")
		String desItemID = GetItemIdByBillingIndex(paycode);
		SyverelDebug.LogE( "unicom paycode = " + paycode
		+ "  flag = " + flag + "   desc =" + desc);
		// Flags 9 and 15 both report success, 2 reports failure and 3 reports cancellation. Any
		// other flag notifies no one and leaves GitemID set, so a later result would still report
		// that ID.
		switch (flag) {
		case 9: //支付成功
			ThirdSDKHelper.Instance().OnPurchaseSucceeded(GitemID);
			GitemID = "";
			break;
			
		case 15://道具已支付
			ThirdSDKHelper.Instance().OnPurchaseSucceeded(GitemID);
			GitemID = "";
			break;
			
		case 2: //支付失败
			ThirdSDKHelper.Instance().OnPurchaseFailed(GitemID);
			GitemID = "";
			break;
			
		case 3: //取消支付
			ThirdSDKHelper.Instance().OnPurchaseCancelled(GitemID);
			GitemID = "";
			break;
			
		default:
			break;
		}
	}

	/**
	 * Throws NullPointerException for an ID that is not in the table.
	 */
	public String GetBillingIndex(String itemID) {
		return mGoodsInfos.get(itemID).mThirdID;
	}

	/**
	 * Linear scan over the entries. With shared codes such as 017, the key returned depends on
	 * HashMap iteration order, and an unknown code returns an empty string.
	 */
	public String GetItemIdByBillingIndex(String billingIndex) {
		Iterator<Map.Entry<String, UnicomGoodInfo>> it = mGoodsInfos.entrySet().iterator();
		String key = "";
		while (it.hasNext()) {
			Map.Entry<String, UnicomGoodInfo> entry = it.next();
			key = entry.getKey();
			UnicomGoodInfo info = entry.getValue();
			if (info.mThirdID.equals(billingIndex)) {
				return key;
			}
		}
		return "";
	}

}
