/*
 * Hashes device identifiers, checks connectivity and keeps per-flag pending counters in
 * SharedPreferences that drive ad-event requests. Callers raise a counter with addADCount;
 * syncAdEvent later walks flags 1 to 5 on a background thread and calls sendADEvent once per
 * pending count. Each accepted response lowers that flag's counter through subADCount, so a failed
 * or skipped request stays pending for the next sync. The preference file name and each key share
 * the ADCOUNTPRE prefix.
 */
package com.syverel.ThirdSDK.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class Tools
{
	/**
	 * Used as the SharedPreferences file name and as the key prefix, so flag "2" is stored under
	 * "adcount2".
	 */
	private static final String ADCOUNTPRE = "adcount";
    public static String getVersionName(Context m_context) {
    	// Stays null when the package lookup fails or the version name is empty.
    	String version = null;
    	try {
			PackageManager packageManager = m_context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(m_context.getPackageName(), 0);
			if(packInfo.versionName != null && packInfo.versionName.length() > 0)
				version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return version;
    }
    
    public static String getAndroidID(Context context)
    {
    	String androidId = 
    			Settings.Secure.getString(context.getContentResolver(), 
    							 Settings.Secure.ANDROID_ID); 
    	// An absent ID yields "" rather than a hash, and the other identifier getters below follow
    	// the same rule.
    	if(androidId == null || androidId.length() <= 0)
    		return "";
    	else
    		return MD5(androidId);
    }
    
    public static String getIMEI(Context mContext)
    {
    	TelephonyManager mTelephonyMgr; 
    	mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE); 
    	
    	String imeiStr =mTelephonyMgr.getDeviceId();
    	
        if(imeiStr != null && imeiStr.length() > 0)
        	return MD5(imeiStr);
        
        return "";
    }
    
    public static String getMacAddress(Context mContext)
    {
    	 WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);  
    	 WifiInfo info = wifi.getConnectionInfo();     
    	 String macAddress = info.getMacAddress();
    	 if(macAddress != null && macAddress.length() > 0)
    	  return MD5(macAddress);
    	 return "";
    }
    
    /**
     * Returns the 16-byte digest as 32 uppercase hex characters, or null if hashing throws; s must
     * be non-null and is encoded with the platform default charset.
     */
    public static String MD5(String s) {
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};       
        try {
            byte[] btInput = s.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is widened to int with its sign, so the mask is needed: byte 0xAB (-85)
                // becomes 0xFFFFFFAB, >>> 4 then & 0xf gives 0xA, and the low nibble gives 0xB,
                // producing "AB".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];				
            }
            return new String(str);	 
        }catch(Exception e) {
        	e.printStackTrace();
        	return null;
        }
    }
    
    public static boolean isNetworkConnected(Context context) { 	
    	boolean ret = false;
        // A null context or no active network both report false.
        if (context != null) { 
        	ConnectivityManager mConnectivityManager = (ConnectivityManager) context 
        		.getSystemService(Context.CONNECTIVITY_SERVICE); 
        		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo(); 
        		if (mNetworkInfo != null) { 
        			ret = mNetworkInfo.isAvailable(); 
        	} 
        } 
        return ret; 
    }
    
    /**
     * static synchronized locks on the Tools class, so this read-increment-write cannot interleave
     * with subADCount.
     */
    public static synchronized void addADCount(String flag,Context mContext)
    {
    	SharedPreferences settings = mContext.getSharedPreferences(ADCOUNTPRE, Context.MODE_PRIVATE);
    	int adCount = settings.getInt(ADCOUNTPRE + flag, 0);
    	Log.i("eee", ADCOUNTPRE + flag + " === " + adCount);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt(ADCOUNTPRE + flag, adCount + 1);
    	editor.commit();	
    }
    
    public static int getADCount(String flag,Context mContext)
    {
    	SharedPreferences settings = mContext.getSharedPreferences(ADCOUNTPRE, Context.MODE_PRIVATE);
    	int adCount = settings.getInt(ADCOUNTPRE + flag, 0);
    	return adCount;
    }
    
    public static synchronized void subADCount(String flag,Context mContext)
    {
    	SharedPreferences settings = mContext.getSharedPreferences(ADCOUNTPRE, Context.MODE_PRIVATE);
    	int adCount = settings.getInt(ADCOUNTPRE + flag, 0);
    	Log.i("eee", ADCOUNTPRE + flag + " === " + adCount);
    	// The counter never goes below zero.
    	if(adCount == 0)
    		return;
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt(ADCOUNTPRE + flag, adCount - 1);
    	editor.commit();	
    }
    
    /**
     * Blocking network call, so it must not run on the main thread. Only flags "1" to "5" select a
     * URL; any other flag returns without a request and leaves the counter unchanged.
     */
    public static void sendADEvent(String flag,Context mContext)
    {

    	String urlStr = "";
    	// Built before the flag is checked, so the identifier lookups run even when no request is
    	// sent.
    	String urlParam = ",0a0,n" + getMacAddress(mContext) +
    			",0d" + getAndroidID(mContext) +
    			",0c" + getIMEI(mContext);
    	if (flag.equals("1")) {
    		urlStr = "http://8b9vta.v.admaster.com.cn/i/a17587,b200338907,c1316,i0,m202,h";
    	} else if (flag.equals("2")) {
    		urlStr = "http://8b9vua.v.admaster.com.cn/i/a17587,b200338909,c1316,i0,m202,h";
    	} else if (flag.equals("3")) {
    		urlStr = "http://8b9vua.c.admaster.com.cn/c/a17587,b200338909,c1316,i0,m101,h";
    	} else if (flag.equals("4")) {
    		urlStr = "http://8b9vuu.v.admaster.com.cn/i/a17587,b200338910,c1316,i0,m202,h";
    	} else if (flag.equals("5")) {
    		urlStr = "http://8b9vtu.v.admaster.com.cn/i/a17587,b200338908,c1316,i0,m202,h";
    	}
    	if (urlStr.length() == 0) {
    		Log.i("eee", "urlStr is null");
    		return;
    	}
    	// Returning here keeps the pending count, so syncAdEvent retries it later.
    	if(!isNetworkConnected(mContext))
    	{
    		Log.i("eee", "network error");
    		return;
    	}
    	
    	urlStr += urlParam;
    	HttpURLConnection conn = null;  
        try {    
    		URL url = new URL(urlStr);
    		conn = (HttpURLConnection) url.openConnection();            	
    		conn.setConnectTimeout(30*1000);  
    		conn.setReadTimeout(30*1000);
    		conn.setRequestMethod("GET");  
    		// getResponseCode performs the request; 200, 301 and 302 all count as delivered, and
    		// only then is one pending count removed.
    		int code = conn.getResponseCode();
    		if(code == HttpURLConnection.HTTP_OK
    				|| code == HttpURLConnection.HTTP_MOVED_PERM
    				|| code == HttpURLConnection.HTTP_MOVED_TEMP)
    		{
    			Log.i("eee", (code + " send success == " + flag));
    			subADCount(flag, mContext);
    		}
    		else
    		{
    			Log.i("eee", (code + " send fail == " + flag));
    		}
    	} catch(Exception e)
    	{
    		// Errors such as timeouts are only printed, leaving the counter for a later retry.
    		e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    
    /**
     * Starts a new thread because sendADEvent does blocking I/O; each call starts another thread,
     * so overlapping syncs can both send the same pending counts.
     */
    public static void syncAdEvent(final Context mContext)
    {    
    	Thread thread = new Thread(new Runnable() {
    	    @Override
    	    public void run() {
    	    	for (int i = 0; i < 5; i++) {
	    	    	String flag = (i+1) + "";
	    	    	Log.i("eee", "syncAdCountEvent== " + flag);
					     
			    	// The count is read once per flag: with "adcount3" at 2, flag "3" gets two
			    	// requests, and each success lowers the stored value by one.
			    	int adCount = Tools.getADCount(flag, mContext);
			    	if (adCount > 0) {
			    		Log.i("eee", "syncAdCountEventadCount== " + adCount);
			    		for (int j = 0; j < adCount; j++) {
			    			Tools.sendADEvent(flag, mContext);
			    		}
			    	}
			  }
    	    }
    	});
    	thread.start();       
    }
    
    /**根据Uri获取图片的绝对路径*/  
    public static String getAbsoluteImagePath(Context mContext,Uri uri)  
    {  
    	String ret = null;
        String[] proj = { MediaStore.Images.Media.DATA };  
        // Requires mContext to be an Activity because of the cast; an empty cursor leaves ret
        // null.
        Cursor cursor = ((Activity) mContext).managedQuery(uri, proj, null, null, null);  
        if( cursor != null )
        {  
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
            if (cursor.moveToFirst())
                ret = cursor.getString(column_index);  
        }
        else
        	ret = uri.getPath();
        return ret;  
    }
}
