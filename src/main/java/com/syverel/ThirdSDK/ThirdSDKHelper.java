/*
 * Bridges a Unity game to Android services through a lazily created singleton. It records the app
 * Context, detects the SIM's carrier once during InitThirdSDK, and uses colon-separated flags from
 * SetSmsEnabled to decide which carrier payment helpers start up and which one MakePay routes each
 * item to. Results go back to Unity as UnitySendMessage calls on the "Platform" object, covering
 * purchases, version comparison, notice text and network state. Most UI and SDK work is posted to
 * m_handler, which runs on the thread that first called Instance(). InitThirdSDK must run before
 * SetSmsEnabled and MakePay, because it sets the context and the carrier type.
 */
package com.syverel.ThirdSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syverel.ThirdSDK.CMCC.CMCCHelper;
import com.syverel.ThirdSDK.MM.MobileMMHelper;
import com.syverel.ThirdSDK.Telecom.TelecomHelper;
import com.syverel.ThirdSDK.Umeng.UmengHelper;
import com.syverel.ThirdSDK.Unicom.UnicomHelper;
import com.syverel.ThirdSDK.utils.SyverelDebug;
import com.syverel.ThirdSDK.utils.Tools;
import com.syverel.baba91.NotifyService;
import com.syverel.baba91.R;
import com.umeng.update.UmengUpdateAgent;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;

public class ThirdSDKHelper 
{
    /**
     * Carrier categories that getMobileType maps SIM operator codes to; NONE covers a missing or
     * unlisted code and sends MakePay into its failure branch.
     */
    public enum MobileType
    {
    	MOBILE_TYPE_NONE,
    	MOBILE_TYPE_CMCC,
    	MOBILE_TYPE_CU,
    	MOBILE_TYPE_CT
    }
    
    private Context m_context = null;
    /**
     * Built in the constructor with no Looper argument, so it is bound to the Looper of whichever
     * thread first calls Instance(); every runnable posted here runs on that thread.
     */
    private Handler m_handler;
    private static ThirdSDKHelper g_Instance = null;
    /**
     * Static and set only by InitThirdSDK; until then it stays NONE, so initPay starts no helper
     * and MakePay reports failure.
     */
    private static MobileType g_mobileType = MobileType.MOBILE_TYPE_NONE;
    /**
     * These payment switches are set only from SetSmsEnabled, and the shown code only ever turns
     * them on, never back off.
     */
    private boolean m_bUseCmccPay = false;
    private boolean m_bUseUnicomPay = false;
    private boolean m_bUseTelePay = false;
    private boolean m_bUseMobileMM = false;
    private boolean m_bUseAlipay = false;
    
    private String m_screenShotPath = ""; // 截图Path
    
    static public ThirdSDKHelper Instance()
	{
    	// Created on the first call, and that call's thread also decides which thread m_handler
    	// runs on.
    	if (g_Instance == null)
    	{
    		g_Instance = new ThirdSDKHelper();
    	}
		return g_Instance;
	}
	
	private ThirdSDKHelper()
	{
		m_handler = new Handler();
	}
	

	public void SetContext(Context context)
	{
		m_context = context;
	}
	
	public void InitThirdSDK(Context context)
	{
		// The context is stored before the Umeng calls because CheckUmengFeedback and
		// InitUmengOnlineConfig read m_context rather than the argument.
		SetContext(context);
		// Umeng
		UmengUpdateAgent.update(context); // 自动更新
		SyverelDebug.Init(context);
		CheckUmengFeedback(); // 反馈
		InitUmengOnlineConfig(); // 初始化在线配置
		
		// Detected once here and cached in the static field that initPay and MakePay consult.
		g_mobileType = getMobileType(context);
		
		logInfo(); // 记录渠道
	}
	
	public static MobileType getMobileType(Context context)
    {
    	MobileType retType = MobileType.MOBILE_TYPE_NONE;
    	
    	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	
		String simOperator = telephonyManager.getSimOperator();
		
		// An empty operator code leaves the result NONE.
		if (simOperator.length() > 0) 
		{
			// Each group of operator codes maps to one enum constant; a code outside all three
			// groups is logged and the result stays NONE.
			if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) 
			{ // 中国移动
				SyverelDebug.LogE( "中国移动");
				retType = MobileType.MOBILE_TYPE_CMCC;
			}
			else if (simOperator.equals("46001") || simOperator.equals("46006")) 
			{ // 中国联通
				SyverelDebug.LogE( "中国联通");
				retType = MobileType.MOBILE_TYPE_CU;
			}
			else if (simOperator.equals("46003") || simOperator.equals("46005")) 
			{ // 中国电信
				SyverelDebug.LogE( "中国电信");
				retType = MobileType.MOBILE_TYPE_CT;
			}
			else 
			{
				SyverelDebug.LogE( "中国未知");
			}
		} 
		else 
		{
			// 中国未知
			SyverelDebug.LogE( "未找到Numeric");
		}
		
    	return retType;
    }

	/**
	 * Expects at least five colon-separated integers in the order CMCC, Unicom, Telecom, MobileMM,
	 * Alipay; for example "1:0:1:0:0" turns on CMCC and Telecom pay. Fewer fields throw
	 * ArrayIndexOutOfBoundsException and a non-integer field throws NumberFormatException, both
	 * before initPay runs. Any value other than 1 leaves its flag unchanged.
	 */
	public void SetSmsEnabled(String enable)
	{
		// "1:1:1:1:1"
		String [] strArray = enable.split(":");
		if (Integer.parseInt(strArray[0]) == 1)
		{
			m_bUseCmccPay = true;
		}
		if (Integer.parseInt(strArray[1]) == 1)
		{
			m_bUseUnicomPay = true;
		}
		if (Integer.parseInt(strArray[2]) == 1)
		{
			m_bUseTelePay = true;
		}
		if (Integer.parseInt(strArray[3]) == 1)
		{
			m_bUseMobileMM = true;
		}
		if (Integer.parseInt(strArray[4]) == 1)
		{
			m_bUseAlipay = true;
		}
		
		initPay();
	}
	
	/**
	 * Each helper is initialized only when its flag is on and the cached carrier matches, so a
	 * CMCC SIM can start both the CMCC and MobileMM helpers; since it reads the cached type,
	 * InitThirdSDK must already have run.
	 */
	public void initPay()
	{
		// 联通初始化
		if (m_bUseUnicomPay && CurMobileType() == MobileType.MOBILE_TYPE_CU)
		{
			UnicomHelper.Instance().InitUnicomSDK(m_context);
		}
		// 移动初始化
		if (m_bUseCmccPay && CurMobileType() == MobileType.MOBILE_TYPE_CMCC)
		{
			CMCCHelper.Instance().CMCCInit(m_context);
		}
		// MobileMM
		if (m_bUseMobileMM && CurMobileType() == MobileType.MOBILE_TYPE_CMCC)
		{
			MobileMMHelper.Instance().MobileMMInit(m_context);
		}
		// 电信初始化
		if (m_bUseTelePay && CurMobileType() == MobileType.MOBILE_TYPE_CT)
		{
			TelecomHelper.Instance().TelecomInit(m_context);
		}
	}
	
	public static MobileType CurMobileType()
	{
		return g_mobileType;
	}
	
	// 发起支付 调用下面接口
	public void MakePay(final String itemID)
	{
		// Branches are tried in order, so with a CMCC SIM and both the CMCC and MobileMM flags on,
		// CMCC wins; MobileMM is used only when CMCC pay is off.
		if (g_mobileType == MobileType.MOBILE_TYPE_CU && m_bUseUnicomPay) // 联通
		{
			UnicomMakePay(itemID);
		}
		else if (g_mobileType == MobileType.MOBILE_TYPE_CMCC && m_bUseCmccPay) // 移动
		{
			
			CmccMakePay(itemID);
		}
		else if (g_mobileType == MobileType.MOBILE_TYPE_CMCC && m_bUseMobileMM) // MobileMM
		{
			MobileMMMakePay(itemID);			
		}
		else if (g_mobileType == MobileType.MOBILE_TYPE_CT && m_bUseTelePay && !itemID.equals("100051")) // 电信
		{
			TelecomMakePay(itemID);
		}
		else
		{			
			// The toast is posted to m_handler, but the failure callback below runs at once on the
			// calling thread, so Unity can hear of the failure before the toast appears.
			m_handler.post(new Runnable()
			{
				public void run()
				{					
					Toast.makeText(m_context, "计费点暂未开放", Toast.LENGTH_SHORT).show();
				}
			});
			
			Instance().OnPurchaseFailed(itemID);
		}
	}
	
	/**
	 * Same pattern as the other MakePay methods: a short-lived thread whose only job is to post
	 * the helper call to m_handler, so the SDK call runs on m_handler's thread, not the caller's.
	 */
	public void TelecomMakePay(final String itemID)
	{
		new Thread(new Runnable()
		{
		public void run()
		{
			m_handler.post(new Runnable()
			{
				public void run()
				{
					TelecomHelper.Instance().TelecomMakePay(itemID);
				}
			});
		}
	}).start();
	}
	
	/**
	 * delayTime must parse as an int, since SystemQuit parses it only when the user confirms; a
	 * bad value fails then, not when the dialog opens.
	 */
	public void ShowSystemQuitDialog(final String delayTime)
	{
		new Thread(new Runnable()
		{
		public void run()
		{
		m_handler.post(new Runnable()
		{
		public void run()
		{
			Dialog dialog = new AlertDialog.Builder(m_context)
	        .setTitle("温馨提示")
	        .setMessage("确认要退出爸爸去哪儿吗？")
	        .setPositiveButton("确认", new DialogInterface.OnClickListener()
	        { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The ad event sync runs before SystemQuit finishes the Activity.
					Tools.syncAdEvent(m_context);
					SystemQuit(delayTime);
				}
			})
	        .setNegativeButton("取消", new DialogInterface.OnClickListener()
	        { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();	      
			dialog.show();
		}
    });
	}
	}).start();
	}
	
	public void ND91ShowToolBar(boolean isShow)
	{
	}
	
	public void ND91OnDestroy()
	{
	}
	
	public void ND91OnStop()
	{
	}
	
	public void ND91OnResume()
	{
	}
	
	public void ND91MakePay(final String itemID)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				m_handler.post(new Runnable()
				{
					public void run()
					{
					}
				});
			}
		}).start();
	}
	
	/**
	 * Passes the channel straight to the Telecom helper, whatever the carrier type or flags.
	 */
	public void SetChannelTele(String channel)
	{
		TelecomHelper.Instance().setChannel(channel);
	}
	
	public void UnicomMakePay(final String itemID)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				m_handler.post(new Runnable()
				{
					public void run()
					{
						UnicomHelper.Instance().UnicomMakePay(itemID);
					}
				});
			}
		}).start();
	}
	
	public void CmccMakePay(final String itemID)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				m_handler.post(new Runnable()
				{
					public void run()
					{
						CMCCHelper.Instance().CMCCMakePay(itemID);
					}
				});
			}
		}).start();
	}
	
	public void MobileMMMakePay(final String itemID)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				m_handler.post(new Runnable()
				{
					public void run()
					{
						MobileMMHelper.Instance().MakePay(itemID);
					}
				});
			}
		}).start();
	}
	
	// =============OnPurchase=======================
	public void OnPurchaseCancelled(String itemID)
	{
		// Each of these three purchase callbacks forwards the item ID as the message argument to
		// the method of the same name on the Unity "Platform" object.
		Log.i("eee", "OnPurchaseCancelled" + itemID);
		UnityPlayer.UnitySendMessage("Platform", "OnPurchaseCancelled", itemID);
	}
	
	public void OnPurchaseFailed(String itemID)
	{
		Log.i("eee", "OnPurchaseFailed" + itemID);
		UnityPlayer.UnitySendMessage("Platform", "OnPurchaseFailed", itemID);
	}
	
	public void OnPurchaseSucceeded(String itemID)
	{
		SyverelDebug.LogE("OnPurchaseSucceeded itemID = " + itemID);
		Log.i("eee", "OnPurchaseSucceeded" + itemID);
		UnityPlayer.UnitySendMessage("Platform", "OnPurchaseSucceeded", itemID);
	}
	
	/**
	 * delayTime is parsed before anything starts, so a non-integer throws NumberFormatException
	 * with no service started; m_context must then be an Activity, or the cast throws
	 * ClassCastException after NotifyService has already been started with the int extra
	 * "delayTime".
	 */
	public void SystemQuit(String delayTime)
	{
		Log.i("eee", "SystemQuit" + "delayTime-->" + delayTime);
		Intent intent = new Intent(m_context, NotifyService.class);
		intent.putExtra("delayTime", Integer.parseInt(delayTime));
		m_context.startService(intent);
		Activity activity = (Activity)m_context;
		activity.finish();
	}
	
	/**
	 * 友盟统计停留Activity
	 */
	public void UmengOnPause()
	{
		UmengHelper.onPause(m_context);
	}
	
	/**
	 * 友盟统计开始Activity
	 */
	public void UmengOnResume()
	{
		UmengHelper.onResume(m_context);
	}
	
	public void ShowUmengFeedback()
	{
	}
	
	public void CheckUmengFeedback()
	{
		UmengHelper.CheckFeedback(m_context);
	}
	
	/**
	 * 主动检测自动更新
	 */
	public void CheckUmengUpdateAuto()
	{
		UmengHelper.CheckUpdateAuto(m_context);
	}
	
	/**
	 * 友盟自定义事件Event
	 * @param eventID 事件ID
	 */
	public void UmengCustomEvent(String eventID)
	{
		UmengHelper.CustomEvent(m_context, eventID);
	}
	
	public void UmengCustomEvent(String eventID, String label)
	{
		UmengHelper.CustomEvent(m_context, eventID, label);
	}
	
	/**
	 * 初始化在线配置
	 */
	public void InitUmengOnlineConfig()
	{
		UmengHelper.InitOnlineConfig(m_context);
	}
	
	public String GetUmengOnlineConfig(String keyValue)
	{
		return UmengHelper.GetOnlineConfig(m_context, keyValue);
	}
	
	/**
	 * 授权Umeng SSO
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 意图
	 */
	public void AuthorizeUmengSSO(int requestCode, int resultCode, Intent data)
	{
		UmengHelper.AuthorizeSSO(requestCode, resultCode, data);
	}
	
	/**
	 * 显示分享程序
	 * @param contentStr 分享内容
	 * @param path 分享内容的截图
	 */
	public void ShowUmengShare(final String contentStr, String path)
	{
		// The path is kept in a field and read when the posted runnable runs, unlike contentStr,
		// which is captured; a second call made before the first runs makes both shares use the
		// newer path.
		m_screenShotPath = path;
		new Thread(new Runnable()
		{
		public void run()
		{
			m_handler.post(new Runnable()
			{
				public void run()
				{
					UmengHelper.ShowShare(m_context, contentStr, m_screenShotPath);
				}
			});
		}
		}).start();
	}
	
	/**
	 * Sends Unity "-1" when the online value is missing or empty or any exception occurs, "1" when
	 * it equals versionName exactly, and "0" otherwise. The comparison is string equality only, so
	 * local "1.2" against remote "1.10" gives "0" without saying which is newer.
	 */
	public void GetVersionCompareResult()
	{
		String result = "-1";
		try
		{
			String remoteVersion = UmengHelper.GetOnlineConfig(m_context, "androidNewestVersionNum");
			
			PackageManager manager = m_context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(m_context.getPackageName(), 0);
			String localVersion = info.versionName;
			
			if (remoteVersion == null || remoteVersion.length() == 0)
			{
				result = "-1";
			}
			else if (localVersion.equals(remoteVersion))
			{
				result = "1";
			}
			else
			{
				result = "0";
			}
			
			Log.i("eee", "remot-->" + remoteVersion + "<--->local-->" + localVersion + "<-->" + result);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		UnityPlayer.UnitySendMessage("Platform", "OnVersionCompareResult", result);
	}
	
	public void GetOnlineNoticeText()
	{
		// Forwards the "announcement" online value to Unity unchanged, with no check.
		String result = UmengHelper.GetOnlineConfig(m_context, "announcement");
		UnityPlayer.UnitySendMessage("Platform", "OnGetOnlineNoticeText", result);
	}
	
	/**
	 * Reports network state to Unity as the strings "true" or "false".
	 */
	public void GetNetAvailable()
	{
		String result = "false";
		if (isNetAvailable())
		{
			result = "true";
		}	
		
		Log.i("eee", "GetNetAvailable-->" + result);
		UnityPlayer.UnitySendMessage("Platform", "ReturnNetAvailable", result);
	}
	
	public void OpenWebView(final String url)
	{
		// Unlike the other methods, this posts straight to the main Looper rather than to
		// m_handler, and the network check runs on that thread just before the dialog is built.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{

			public void run()
			{
				if (!isNetAvailable())
				{
					Toast.makeText(m_context, "无网络连接", Toast.LENGTH_SHORT).show();
				}
				else
				{				
					final Dialog myDialog = new Dialog(m_context);
					myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// m_context must be an Activity here, and the inflated web layout must contain
					// both web_view and web_close.
					RelativeLayout layout = (RelativeLayout)((Activity)m_context).getLayoutInflater().inflate(R.layout.web, null);
					WebView webView = (WebView) layout.findViewById(R.id.web_view);
					WebSettings webSettings = webView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setBuiltInZoomControls(true);
					webSettings.setSupportZoom(true);
					webView.requestFocus();
					webView.loadUrl(url);
					
					ImageButton vhide = (ImageButton) layout.findViewById(R.id.web_close);
					vhide.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							myDialog.dismiss();
						}
					});
					
					myDialog.setContentView(layout);
					myDialog.show();
					
					// 对话框占屏幕的 9/10
					WindowManager windowManager = ((Activity)m_context).getWindowManager();
					Display display = windowManager.getDefaultDisplay();
					Window dialogWindow = myDialog.getWindow();
					// Integer arithmetic multiplies before dividing, so a 1280x720 display gives a
					// 1152x648 dialog.
					dialogWindow.setLayout(display.getWidth() * 9 / 10, display.getHeight() * 9 / 10);
				}
			}

		});
	}
	
    //  判断网络是否可用
	public boolean isNetAvailable()
	{
		boolean result = false;
		// A null context, as before SetContext, reports no network instead of throwing.
		if (m_context != null)
		{
		    //创建网络管理器 
		    ConnectivityManager mConnectivityManager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		    //获取网络连接管理的对象 
		    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo(); 
		    //判断当前网络是否已经连接 
		    if (mNetworkInfo != null && mNetworkInfo.isAvailable()) 
		    { 
		    	result = true;
		    } 
		}
		return result;
	}
	
	/**
	 * Logs the two manifest meta-data channel values and the text of the premessable.txt asset;
	 * any failure, such as missing meta-data, is printed and skipped, and the stream is closed in
	 * finally.
	 */
	private void logInfo()
	{
		InputStream in = null;
		try
		{
			ApplicationInfo appInfo = m_context.getPackageManager().getApplicationInfo(m_context.getPackageName(), PackageManager.GET_META_DATA);
			String umengChannelStr = appInfo.metaData.getString("UMENG_CHANNEL");  
			// EGAME_CHANNEL is read as an int, so a missing key yields 0 and is logged as "0".
			String teleChannelStr = appInfo.metaData.getInt("EGAME_CHANNEL") + "";
			Log.i("DDINFO", "UMENG_CHANNEL(友盟)->" + umengChannelStr);
			Log.i("DDINFO", "EGAME_CHANNEL(电信)->" + teleChannelStr);
			
			in = m_context.getResources().getAssets().open("premessable.txt"); 
		    //获取文件的字节数 
		    int length = in.available();
		    //创建byte数组 
		    byte[] buffer = new byte[length];
		    // The buffer is sized by available() and filled with a single read, which the code
		    // treats as the whole asset.
		    in.read(buffer); 
		    
		    String unicomChannelStr = new String(buffer);
		    Log.i("DDINFO", "UNICOM_CHANNEL(联通)->" + unicomChannelStr);			    
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != in)
			{
				try {in.close();}
				catch (IOException e){e.printStackTrace();}
			}
		}
	}
}
