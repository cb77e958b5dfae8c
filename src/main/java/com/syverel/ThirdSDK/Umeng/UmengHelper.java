/*
 * Wraps Umeng analytics, feedback, update checks, online config and social sharing behind static
 * methods, with sharing going through the single shared m_controller service. ShowShare
 * reconfigures that service's platforms and content on each call, opens the share panel, and keeps
 * one post listener registered, which reports results back to Unity through UnitySendMessage.
 * AuthorizeSSO feeds activity results to the SSO handler that matches the request code, so single
 * sign-on flows started from the share panel can finish.
 */
package com.syverel.ThirdSDK.Umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class UmengHelper {

	public static final String WEIXIN_APPID = "WEIXIN_APP_ID_PLACEHOLDER";
	public static final String WEIXIN_CONTENTURL = "http://game-download.example/down.html";
	public static final UMSocialService m_controller
    = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	/**
	 * Listener registered by the previous ShowShare call, kept so that the next call can
	 * unregister it before registering its own.
	 */
	private static SocializeListeners.SnsPostListener m_snsPostListener = null;
	
	/**
	 * MobclickAgent measures sessions from paired onResume and onPause calls made with the same
	 * context.
	 */
	public static void onPause(Context context){
		MobclickAgent.onPause(context);
	}
	
	public static void onResume(Context context){
		MobclickAgent.onResume(context);
	}
	
	
	public static void ShowFeedback(Context context){
		// Turns on the library's Log flag, which stays set after this method returns.
		Log.LOG = true;
		FeedbackAgent agent = new FeedbackAgent(context);
		agent.startFeedbackActivity();
	}
	
	/**
	 * Syncs feedback data with the agent without opening the feedback screen.
	 */
	public static void CheckFeedback(Context context){
		FeedbackAgent agent = new FeedbackAgent(context);
		agent.sync();
	}
	
	public static void CheckUpdateAuto(Context context){
		UmengUpdateAgent.update(context);
	}

	public static void CustomEvent(Context context, String eventID){
		MobclickAgent.onEvent(context, eventID);
	}
	
	public static void CustomEvent(Context context, String eventID, String label){
		MobclickAgent.onEvent(context, eventID, label);
	}
	
	public static void InitOnlineConfig(Context context){
		MobclickAgent.updateOnlineConfig(context);
	}
	
	/**
	 * Reads the value that MobclickAgent holds for keyValue, as fetched through InitOnlineConfig.
	 */
	public static String GetOnlineConfig(Context context, String keyValue){
		return MobclickAgent.getConfigParams(context, keyValue);
	}
	
	/**
	 * Takes the arguments of an activity result. The handler is looked up by request code, and if
	 * none is registered for that code the result is ignored.
	 */
	public static void AuthorizeSSO(int requestCode, int resultCode, Intent data){
		UMSsoHandler ssoHandler = m_controller.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * The context must be an Activity, because it is cast to one for platform support, the images
	 * and the share panel. Path is a directory that may hold shareScreenshot.png.
	 */
	public static void ShowShare(final Context context, String content, String path){
		
		// Platform setup repeats on every call, so the panel lists WEIXIN, WEIXIN_CIRCLE, QQ,
		// QZONE and SINA with mail and SMS sharing turned off.
		m_controller.getConfig().setPlatforms(
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
		m_controller.getConfig().setShareMail(false);
		m_controller.getConfig().setShareSms(false);
		m_controller.getConfig().supportWXPlatform((Activity)context, WEIXIN_APPID, WEIXIN_CONTENTURL);
		m_controller.getConfig().supportWXCirclePlatform((Activity)context, WEIXIN_APPID, WEIXIN_CONTENTURL);
		m_controller.getConfig().setSsoHandler(new SinaSsoHandler());
		m_controller.getConfig().supportQQPlatform((Activity)context, WEIXIN_CONTENTURL);
		m_controller.getConfig().setSsoHandler(new QZoneSsoHandler((Activity)context));
		
		QQShareContent qqShare = new QQShareContent();
        qqShare.setShareContent(content);
        qqShare.setTargetUrl(WEIXIN_CONTENTURL);
        qqShare.setTitle(content);
        qqShare.setAppWebSite(WEIXIN_CONTENTURL);
        
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(content);
        qzone.setTargetUrl(WEIXIN_CONTENTURL);
        qzone.setTitle(content);
        qzone.setAppWebSite(WEIXIN_CONTENTURL);
        
        // The plain text goes to the generic share content, while the QQ and QZone objects carry
        // their own title, text and target URL.
        m_controller.setShareContent(content);
        String screenShotPath = path + "/shareScreenshot.png";
        File file = new File(screenShotPath);
        // Without the screenshot file every target shares text only. With it, the file is decoded
        // three times, giving one bitmap per share object.
        if(file.exists()){
        	m_controller.setShareMedia(new UMImage((Activity)context, BitmapFactory.decodeFile(screenShotPath)));
        	qqShare.setShareImage(new UMImage((Activity)context, BitmapFactory.decodeFile(screenShotPath)));
            qzone.setShareImage(new UMImage((Activity)context, BitmapFactory.decodeFile(screenShotPath)));
        }
        SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {  
			@Override  
			public void onStart() {  
			}  
			  
			@Override  
			public void onComplete(SHARE_MEDIA platform, int eCode,  
			SocializeEntity entity) {  
				// Only code 200 counts as success. Any other code shows the failure toast and
				// sends OnShareFail, with the lowercased platform name, to the Unity object
				// Platform.
				if (eCode == 200) {   
					Toast.makeText(context, "分享成功.", Toast.LENGTH_SHORT).show();  
					android.util.Log.i("eee", "OnShareSuccess=======");
					UnityPlayer.UnitySendMessage("Platform", "OnShareSuccess", platform.toString().toLowerCase());
					//做关注操作  
					if(platform == SHARE_MEDIA.SINA) {  
						m_controller.follow(context, SHARE_MEDIA.SINA, new SocializeListeners.MulStatusListener() {  
							@Override  
							public void onStart() {  
							}  
							@Override  
							public void onComplete(MultiStatus multiStatus, int st, SocializeEntity entity) {  
							}        
						}, "1000000001");
					}
				} else {  
					Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();  
					UnityPlayer.UnitySendMessage("Platform", "OnShareFail", platform.toString().toLowerCase());
				}  
			}  
		};  
	    // The QQ and QZone contents are attached after the optional image, so both are in place
	    // before the panel opens.
	    m_controller.setShareMedia(qqShare);
	    m_controller.setShareMedia(qzone);
		m_controller.openShare((Activity)context, false);
		// Unregisters the previous call's listener (null on the first call) and registers the new
		// one, so only the latest listener stays registered across repeated shares.
		m_controller.unregisterListener(m_snsPostListener);
		m_snsPostListener = snsPostListener;
		m_controller.registerListener(snsPostListener);
	}
}
