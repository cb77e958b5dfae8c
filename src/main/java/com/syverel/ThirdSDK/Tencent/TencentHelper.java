/*
 * Routes in-game purchases to an offline SMS payment SDK and reports each outcome back to
 * ThirdSDKHelper. init fills a table that maps item ids to billing fields, builds the SDK object
 * and registers one result callback. makePay then looks up an item, picks a channel and goods id
 * by the carrier type, and starts the SMS payment. The callback runs later and reports success or
 * failure for the item id stored by the most recent makePay, so init must run before makePay.
 */
package com.syverel.ThirdSDK.Tencent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.syverel.ThirdSDK.ThirdSDKHelper;
import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.TencentUnipayCallBack;
import com.tencent.unipay.offline.TencentUnipayCofig;

import java.util.HashMap;

public class TencentHelper 
{
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static TencentHelper instance=null;
	private Context mContext;
	/**
	 * Item id of the latest makePay call. The result callback reads this field, so a second
	 * makePay before the first result arrives makes that result be reported for the second item.
	 */
	private String mItemID;
	
	public static TencentHelper getInstance()
	{
		if(instance==null)
		{
			instance = new TencentHelper();
		}
		return instance;
	}
	
	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 * Calling init again refills the map with the same keys, and put overwrites them.
	 */
	public void init(Context context){
		mContext = context;
		InitMap();
		smsAPI = new TencentUnipayAPI((Activity) context);
		
		smsAPI.init(TencentUnipayCofig.ENV_RELEASE);
		// Selects the unicom dialog path used by smsPayEntry. The SDK reads this setting at pay
		// time, so setting it after init still takes effect.
		smsAPI.setUnicomGameBase(TencentUnipayCofig.UNICOM_WO);
		smsAPI.setCallBack(new TencentUnipayCallBack()
		{
			@Override
			public void OnResult(int resultCode, String reslutMsg) 
			{
				// Code 0 is reported as success. Every other code is reported as failure, and code
				// 2 also shows a toast first.
				if (resultCode == 0) 
				{
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();// 充值成功
					ThirdSDKHelper.Instance().OnPurchaseSucceeded(mItemID);
				} 
				else
				{
					if(resultCode==2)
					{
						Toast.makeText(mContext, "短信发送超时", Toast.LENGTH_SHORT).show();
					}
					else
					{
						reslutMsg.length();
					}
					ThirdSDKHelper.Instance().OnPurchaseFailed(mItemID);
				}
			}

		});
		
		Log.i("eee", "init --- === tencent");
	}

	public void makePay(String itemID)
	{
		mItemID =itemID;
		
		// Although the variable is named Price, it holds the point id from the table. An unknown
		// item id also gives -1.
		int Price = m_Map.containsKey(itemID) ? m_Map.get(itemID).m_PointID : -1;
		String offerId = "1450000841";
		String ChannelId = "2002";
		String GameId = "1450000841";
		String GameName ="爸爸去哪儿官方游戏";
		
		// A point id of zero or less cancels the purchase without calling the SDK. For example,
		// "100011" has point id -1 and is cancelled at once.
		if(Price<=0)
		{
			ThirdSDKHelper.Instance().OnPurchaseCancelled(mItemID);
		}
		else
		{
			// For "100007" on a CU card, the SDK gets UnicomID "2", point id 1 and money "18". A
			// CT card instead gets channel "80011049" with TeleID "150132". Any other card type
			// uses channel "2002" with TeleID "150132".
			if(ThirdSDKHelper.getMobileType(mContext) == ThirdSDKHelper.MobileType.MOBILE_TYPE_CU)
			{//支付方式
				smsAPI.smsPayEntry(offerId, ChannelId, GameId, GameName, m_Map.get(itemID).m_UnicomID, m_Map.get(itemID).m_GoodName, m_Map.get(itemID).m_PointID, m_Map.get(itemID).m_Price);
			}
			else if(ThirdSDKHelper.getMobileType(mContext) == ThirdSDKHelper.MobileType.MOBILE_TYPE_CT)
			{//支付方式
				smsAPI.smsPayEntry(offerId, "80011049", GameId, GameName, m_Map.get(itemID).m_TeleID, m_Map.get(itemID).m_GoodName, m_Map.get(itemID).m_PointID, m_Map.get(itemID).m_Price);
			}
			else
			{//支付方式
				smsAPI.smsPayEntry(offerId, ChannelId, GameId, GameName, m_Map.get(itemID).m_TeleID, m_Map.get(itemID).m_GoodName, m_Map.get(itemID).m_PointID, m_Map.get(itemID).m_Price);
			}
		}
	}

	public void onResume() {
		
	}

	/**
	 * smsAPI stays null if init never ran, so the check lets this method be called anyway.
	 */
	public void onDestory() {
		if(smsAPI!=null){
			smsAPI.destory();
		}
	}
	
	/**
	 * One row of billing data for an item: the point id (which also decides whether makePay
	 * proceeds), the name shown, the telecom and unicom goods ids, and the money string passed to
	 * the SDK.
	 */
	class MapContact
	{
		public MapContact(int PointID,String GoodName,String TeleID,String UnicomID,String Price)
		{
			m_PointID = PointID;
			m_GoodName = GoodName;
			m_TeleID = TeleID;
			m_UnicomID = UnicomID;
			m_Price = Price;
		}
		
		public int m_PointID;
		public String m_GoodName;
		public String m_TeleID;
		public String m_UnicomID;
		public String m_Price;
	}
	
	/**
	 * Filled by InitMap on init. Keys are the item ids that the game passes to makePay.
	 */
	private HashMap<String, MapContact> m_Map = new HashMap<String, MapContact>();
	private void InitMap()
	{
		m_Map.put("100005", new MapContact(15,"菜园钥匙","150131","1","1"));
		m_Map.put("100006", new MapContact(5,"小体力包 (+5)","150136","6","1"));
		m_Map.put("100007", new MapContact(1,"奶瓶 (永久)","150132","2","18"));
		m_Map.put("100008", new MapContact(2,"沙漏 (永久)","150134","4","18"));
		m_Map.put("100009", new MapContact(4,"磁铁 (永久)","150133","3","18"));
		m_Map.put("100010", new MapContact(3,"招财猫 (永久)","150135","5","18"));
		m_Map.put("100011", new MapContact(-1,"解锁","150146","17","2"));
		
		m_Map.put("100037", new MapContact(-1,"解锁","150146","17","2"));
		m_Map.put("100038", new MapContact(-1,"解锁","150146","17","2"));
		m_Map.put("100039", new MapContact(-1,"解锁","150146","17","2"));
		
		m_Map.put("100013", new MapContact(9,"小金币包","150141","12","6"));
		m_Map.put("100014", new MapContact(10,"中金币包","150142","13","12"));
		m_Map.put("100015", new MapContact(11,"大金币包","150143","14","30"));
		m_Map.put("100016", new MapContact(12,"小宝石包 (80个)","150139","9","6"));
		m_Map.put("100017", new MapContact(13,"中宝石包 (260个)","150140","10","18"));
		m_Map.put("100018", new MapContact(14,"大宝石包 (420个)","","11","购买大宝石包，获得420宝石！"));
		m_Map.put("100019", new MapContact(6,"中体力包 (+25)","150137","7","4"));
		m_Map.put("100020", new MapContact(7,"大体力包 (+55)","150138","8","8"));
		
		m_Map.put("100021", new MapContact(-1,"超大金币包(+500000)","","",""));
		m_Map.put("100022", new MapContact(-1,"超大宝石包(4000个)","","",""));
		m_Map.put("100023", new MapContact(8,"超大体力包(+128)","","",""));
		
		m_Map.put("100024", new MapContact(16,"新手礼品","150144","15","6"));
		m_Map.put("100025", new MapContact(15,"复活","150145","16","1"));
		
		m_Map.put("100050", new MapContact(-1,"黄金菜园钥匙","150148","19","6"));
		
		m_Map.put("100041", new MapContact(-1,"一键满级","150147","18","12"));
		m_Map.put("100042", new MapContact(-1,"一键满级","150147","18","12"));
		m_Map.put("100043", new MapContact(-1,"一键满级","150147","18","12"));
		m_Map.put("100044", new MapContact(-1,"一键满级","150147","18","12"));
		m_Map.put("100045", new MapContact(-1,"一键满级","150147","18","12"));
		m_Map.put("100046", new MapContact(-1,"一键满级","150147","18","12"));
		m_Map.put("100047", new MapContact(-1,"一键满级","150147","18","12"));
		m_Map.put("100048", new MapContact(-1,"一键满级","150147","18","12"));
		m_Map.put("100049", new MapContact(-1,"一键满级","150147","18","12"));
	}

	private TencentUnipayAPI smsAPI;
}
