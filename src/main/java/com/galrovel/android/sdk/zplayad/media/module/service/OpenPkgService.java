/*
 * Handles a package name from the "pkg" extra. It checks the download table for that package and,
 * on a match, treats the install as coming from an SDK download. It deletes the saved package
 * file, reports a type 8 activation event through AdManager.report, removes the record by id, and
 * then launches the app. Packages not in the table are only logged.
 */
package com.galrovel.android.sdk.zplayad.media.module.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.galrovel.android.sdk.zplayad.AdManager;
import com.galrovel.android.sdk.zplayad.media.model.AdEventEntity;
import com.galrovel.android.sdk.zplayad.media.model.AppDownloadInfo;
import com.galrovel.android.sdk.zplayad.media.util.AdLog;
import com.galrovel.android.sdk.zplayad.media.util.download.DownloadDbHelper;

import java.io.File;

/**
 * 监听程序安装的服务
 */

public class OpenPkgService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		AdLog.info("OpenPkgService", "服务创建！");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Context context=getApplicationContext();
		String pkg=intent.getStringExtra("pkg");
		AppDownloadInfo info=DownloadDbHelper.getInstance(context).findBy("packagename", pkg);
		if(info!=null)
		{
			AdLog.info("OpenPkgService","包名："+pkg+"存在于待安装的表中，认为是广告sdk下载的该应用安装成功...");
			AdLog.info("OpenPkgService", "将激活事件上报到服务器...");
			//事件上报
			AdEventEntity event=new AdEventEntity(info.getAppKey(),info.getUuid(),info.getRequestId(),info.getAdId(), info.getScreenStatus(),
					8,1,9999,1,info.getRequestBackData(),info.getInitBackData(),
					null,null,"","");
			// The saved path is the one DownloadCompleteReceiver corrected once the download
			// finished.
			File file=new File(info.getSavePath());
			if(file.exists())
			{
				file.delete();
			}
			// Type 8 is the activation code in ADEventReport's mapping, which uses no tracking URL
			// list for it, so the null URL arguments are never read there.
			AdManager.report(context, event);//上报激活事件
			// Once the row is gone, a later install of the same package is not treated as
			// SDK-originated.
			DownloadDbHelper.getInstance(context).deleteBy("id",String.valueOf(info.getId()));
			try {
				// getLaunchIntentForPackage returns null when the package has no launcher
				// activity; setFlags then throws, the catch logs it, and the app is simply not
				// opened.
				Intent i=context.getPackageManager().getLaunchIntentForPackage(pkg);
				// NEW_TASK is required to start an activity from the application context.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	 
				context.startActivity(i);   
			   } catch (Exception e) {
			   e.printStackTrace(); 
			}
		}
		else
		{
			AdLog.info("OpenPkgService", "包名："+pkg+"不存在于待安装的表中，认为不是广告sdk下载的该应用，不进行任何处理...");
		}
		return START_NOT_STICKY;//被系统KILL之后不会再重启，没有任何参数传递
	}
}
