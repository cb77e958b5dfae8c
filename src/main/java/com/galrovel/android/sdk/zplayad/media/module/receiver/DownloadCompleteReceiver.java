/*
 * Handles the system download-complete broadcast and acts only on download ids recorded in the
 * local download table. For such an id it asks DownloadManager for that row's status. On success
 * it turns the local URI into an absolute file path, writes that path back into the record, then
 * passes the id and path to AdManager. Ids not in the table, and downloads with any other status,
 * change nothing.
 */
package com.galrovel.android.sdk.zplayad.media.module.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.galrovel.android.sdk.zplayad.AdManager;
import com.galrovel.android.sdk.zplayad.media.model.AppDownloadInfo;
import com.galrovel.android.sdk.zplayad.media.util.AdLog;
import com.galrovel.android.sdk.zplayad.media.util.download.DownloadDbHelper;

import java.io.File;
import java.net.URI;

/**
 * 下载完成的广播接收
 */
public class DownloadCompleteReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		AdLog.info("DownloadCompleteReceiver", "接收到了downloadComplete的广播...");
		// -1 is the fallback when the extra is missing; it is then looked up like any other id.
		long downloadId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
		AdLog.info("DownloadCompleteReceiver", "该次下载任务ID："+downloadId);
		// The id is matched as a string against the "downloadid" column, so a hit means this SDK
		// enqueued the download.
		AppDownloadInfo info=DownloadDbHelper.getInstance(context).findBy("downloadid",String.valueOf(downloadId));
		if(info==null)
		{
			AdLog.info("DownloadCompleteReceiver", "非本应用下载，无操作");
			return;
		}
		AdLog.info("DownloadCompleteReceiver", "查询该次下载的详细信息...");
		DownloadManager.Query query=new DownloadManager.Query();
		query.setFilterById(downloadId);
		DownloadManager manager=(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor=manager.query(query);
		// Filtering by one id gives at most one row; an empty cursor goes straight to close.
		if(cursor.moveToNext())
		{
			int status=cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			if(status==DownloadManager.STATUS_SUCCESSFUL)
			{
				AdLog.info("DownloadCompleteReceiver", "该次下载任务下载成功了...");
				String uriString=cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				URI uri = URI.create(uriString);//获得文件的保存路径
				
				final File file =  new File(uri);//下载好的包文件
				
				AdLog.info("DownloadCompleteReceiver", "设定保存路径："+info.getSavePath());
				String finalPath=file.getAbsolutePath();
				info.setSavePath(finalPath);//修正保存路径
				// The record is saved before AdManager is notified, so it already holds the real
				// path by then.
				DownloadDbHelper.getInstance(context).update(info);//保存到本地数据库
				AdLog.info("DownloadCompleteReceiver", "真实保存路径："+finalPath);
				//更改下载状态
				AdManager.notifyDownloadComplete(context,String.valueOf(downloadId),finalPath,true);
			}
		}
		// Reached for every status, so the cursor is closed whether or not the download succeeded.
		cursor.close();
	}	
}
