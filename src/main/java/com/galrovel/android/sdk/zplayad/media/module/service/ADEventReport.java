/*
 * Reports one ad event each time the service is started. It reads an AdEventEntity from the
 * "entity" extra, maps its numeric type to a label that is used only in logs, and adds the
 * entity's fields to an EventReportRequest. A callback handles the server's reply: when the JSON
 * "data" object carries orderId, rewardCt and rewardName, they are rebroadcast under the action
 * com.galrovel.android.action.REWARD. For types 0, 1, 4 and 5 it also calls each matching
 * third-party tracking URL on its own thread, after encodeUrl has encoded the query values. The
 * service cannot be bound and returns START_NOT_STICKY.
 */
package com.galrovel.android.sdk.zplayad.media.module.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galrovel.android.sdk.zplayad.media.config.AppConfig;
import com.galrovel.android.sdk.zplayad.media.model.AdEventEntity;
import com.galrovel.android.sdk.zplayad.media.util.AdLog;
import com.galrovel.android.sdk.zplayad.media.util.net.EventReportCallback;
import com.galrovel.android.sdk.zplayad.media.util.net.EventReportRequest;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *事件上报服务
 */
public class ADEventReport extends Service {  
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// "def" remains for any type outside 0–9.
		String eventName="def";
		AdEventEntity entity=(AdEventEntity) intent.getSerializableExtra("entity");
		switch (entity.getType()) {
		case 0:
			eventName="播放";
			break;
		case 1:
			eventName="播放完成";
			break;
		case 2:
			eventName="重播";
			break;
		case 3:
			eventName="播放关闭";
			break;
		case 4:
			eventName="目标页显示";
			break;
		case 5:
			eventName="目标页点击";
			break;
		case 6:
			eventName="目标页下载";
			break;
		case 7:
			eventName="目标页下载完成";
			break;
		case 8:
			eventName="下载产品激活";
			break;
		case 9:
			eventName="视频下载关闭";
			break;
		}
		EventReportRequest request=new EventReportRequest(AppConfig.getConfig(),getApplicationContext());
		request.addParam("appKey", entity.getAppKey());
		request.addParam("uuid", entity.getUuid());
		request.addParam("requestId", entity.getRequestId());
		request.addParam("adId", entity.getAdId());
		request.addParam("type", entity.getType());
		request.addParam("screenStatus", entity.getScreenStatus());
		request.addParam("dispTime", entity.getDispTime());
		request.addParam("dispStatus", entity.getDispStatus());
		request.addParam("initBackData", entity.getInitBackData());
		request.addParam("requestBackData", entity.getRequestBackData());
		AdLog.log("ADEventReport", "事件["+eventName+"]开始上报");
		// eventName is reassigned in the switch, so a final copy is needed for the anonymous
		// callback to capture it.
		final String name=eventName;
		request.setCallback(new EventReportCallback() {
			@Override
			public final void onResult(String result, String code) {
				// A null result counts as failure; the code argument is never read.
				if(result==null)
				{
					AdLog.log("ADEventReport", "事件["+ name+"]上报失败");
				}
				else
				{
					AdLog.log("ADEventReport", "事件["+name+"]上报成功,[json]="+result);
					JSONObject json;
					try {
						json = new JSONObject(result);
						//无奖励时data为空或"null"字符串
						try {
							String data=json.getString("data");
							if (data==null||"".equals(data)||"null".equals(data)) {
								AdLog.warn("ADEventReport", "没有奖励");
								return;
							}
						} catch (Exception e) {
							AdLog.error("ADEventReport", "没有奖励",e);
							return;
						}
						// If data is a non-object string, or any of the three keys is missing,
						// this throws and the outer catch logs it, so no broadcast is sent.
						JSONObject rewardObj=json.getJSONObject("data");
						String orderId=rewardObj.getString("orderId");
						String rewardCt=rewardObj.getString("rewardCt");
						String rewardName=rewardObj.getString("rewardName");
						Intent rewardIntent=new Intent();
						rewardIntent.putExtra("orderId", orderId);
						rewardIntent.putExtra("rewardCt", rewardCt);
						rewardIntent.putExtra("rewardName", rewardName);
						rewardIntent.setAction("com.galrovel.android.action.REWARD");
						sendBroadcast(rewardIntent);//发送有奖励的广播，提供给使用者
					} catch (JSONException e) {
						AdLog.error("ADEventReport", "没有奖励",e);
					}
				}
			}
		});
		// Only play start (0), play finish (1), target page display (4) and click (5) have
		// third-party URL lists; every other type sends nothing extra.
		switch (entity.getType()) {
		case 0:
			String[] playStartUrls=entity.getPlayStartUrls();
			for (int i = 0; i < playStartUrls.length; i++) {
				reportThirdParty(playStartUrls[i]);
			}
			break;
		case 1:
			String[] playFinishUrls=entity.getPlayFinishUrls();
			for (int i = 0; i < playFinishUrls.length; i++) {
				reportThirdParty(playFinishUrls[i]);		
			}
			break;
		case 4:
			String[] displayUrls=entity.getDisplayUrls();
			for (int i = 0; i < displayUrls.length; i++) {
				reportThirdParty(displayUrls[i]);
			}
			break;
		case 5:
			String[] clickUrls=entity.getClickUrls();
			for (int i = 0; i < clickUrls.length; i++) {
				reportThirdParty(clickUrls[i]);
			}
			break;
		case 6:
			break;
		case 7:
			break;
		}
		return START_NOT_STICKY;
	}


	/**
	 * Starts a new thread for one tracking URL and issues a GET. The whole response body is read
	 * only so it can be logged. Any exception is logged, and the finally block disconnects the
	 * connection.
	 */
	private void reportThirdParty(final String trackingUrl) {
		AdLog.debug("ADEventReport", "准备上报第三方");
		Runnable run=new Runnable() {		
			@Override
			public final void run() {
				HttpURLConnection conn=null;
				try
				{
					String newTrackingUrl=encodeUrl(trackingUrl);//第三方监播地址进行url编码,有除了第一个?号外的其余url参数内容进行编码
					URL url=new URL(newTrackingUrl);
					AdLog.debug("ADEventReport", "第三方监播地址:"+newTrackingUrl);
					StringBuffer sb=new StringBuffer();
					conn=(HttpURLConnection) url.openConnection();
					// HttpURLConnection follows redirects only within the same protocol, so an
					// http-to-https hop is not followed.
					conn.setInstanceFollowRedirects(true);//开启重定向
					conn.setConnectTimeout(5000);
					InputStream is=conn.getInputStream();
					InputStreamReader ir=new InputStreamReader(is);
					int length=0;
					char[] buf=new char[1024];
					while((length=ir.read(buf))!=-1)
					{
						sb.append(buf,0,length);
					}
					ir.close();
					AdLog.debug("ADEventReport", "第三方监播结果:"+sb.toString()+"   code=");				
				}
				catch(Exception e)
				{
					AdLog.debug("ADEventReport", "第三方监播异常:"+Log.getStackTraceString(e));
				}
				finally
				{
					if(conn!=null)
					{
						conn.disconnect();
					}
				}
			}
		};
		Thread thread=new Thread(run);
		thread.start();
	}
	
	/**
	 * 对监播URL的参数值进行URL编码
	 * @param trackingUrl 要上报的第三方地址
	 * @return 编码好的URL
	 * @throws ClientProtocolException
	 * @throws UnsupportedEncodingException
	 */
	public static String encodeUrl(String trackingUrl) throws ClientProtocolException,
			UnsupportedEncodingException {
		
		// A URL without '?' is returned unchanged.
		if (trackingUrl.indexOf("?")<0) {
			return trackingUrl;
		}
		// The base keeps everything up to and including the first '?'; any later '?' falls into a
		// parameter value and gets encoded.
		String baseUrl=trackingUrl.substring(0,trackingUrl.indexOf("?")+1);
		System.out.println(baseUrl);
		String paramsEncode=trackingUrl.substring(trackingUrl.indexOf("?")+1);//获取地址参数
		StringBuffer sb=new StringBuffer("");
		sb.append(baseUrl);
		String[] paramsSplit=paramsEncode.split("&");
		System.out.println(paramsSplit.length);
		for (String param : paramsSplit) {
			String[] tmp=param.split("=",2);
			if (tmp.length==2) {
				sb.append(tmp[0]).append("=").append(URLEncoder.encode(tmp[1],"utf-8"));
			}
			else
			{
				// A parameter without '=', such as "flag", is written as "flag=".
				sb.append(tmp[0]).append("=");
			}
			sb.append("&");
		}
		String newTrackingUrl=sb.toString();
		return newTrackingUrl.substring(0,newTrackingUrl.length()-1);
	}
}
