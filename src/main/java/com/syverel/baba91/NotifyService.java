package com.syverel.baba91;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

//定时提醒: delayTime 秒后提醒玩家回到游戏
public class NotifyService extends Service {
	private Handler mHandler = new Handler();
	
	private Runnable mNotify = new Runnable() {
		public void run() {
			PendingIntent intent = PendingIntent.getActivity(NotifyService.this, 0,
					new Intent(NotifyService.this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
			Notification notification = new Notification.Builder(NotifyService.this)
					.setSmallIcon(R.drawable.notify_icon)
					.setContentTitle(getString(R.string.app_name))
					.setContentText("体力已恢复，快回来和爸爸们一起玩吧！")
					.setContentIntent(intent)
					.setAutoCancel(true)
					.build();
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(1, notification);
			stopSelf();
		}
	};
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mHandler.removeCallbacks(mNotify);
		mHandler.postDelayed(mNotify, intent.getIntExtra("delayTime", 0) * 1000L);
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mNotify);
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
