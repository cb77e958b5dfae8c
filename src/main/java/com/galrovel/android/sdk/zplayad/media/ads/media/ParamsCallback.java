package com.galrovel.android.sdk.zplayad.media.ads.media;

import com.galrovel.android.sdk.zplayad.media.model.AdData;
import com.galrovel.android.sdk.zplayad.media.util.AdLog;
import com.galrovel.android.sdk.zplayad.media.util.http.HttpCallback;
import com.galrovel.android.sdk.zplayad.media.util.prefs.PrefStore;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

final class ParamsCallback implements HttpCallback {

	private ParamsTask task;

	ParamsCallback(ParamsTask paramsTask) {
		this.task = paramsTask;
	}

	// http请求　回调方法
	@Override
	public final void onResult(String response, String requestBackData) {

		if (response == null) {
			task.mediaAD.onAdReady("");
			AdLog.info("MediaAD", "无法连接到服务器");
			return;
		} else if (task.mediaAD.cancelled) {
			return;
		}

		try {
			JSONObject jsondata = new JSONObject(response);
			String data = jsondata.getString("data");
			int resCode = 0;

			if (null == data || "".equals(data) || "null".equals(data)) {
				resCode = jsondata.getInt("code");

				if (1007 == resCode) {

					long sleepTime = PrefStore.getInt(task.mediaAD.activity,
							"mediasleep", 1800); // 默认30分钟
					AdLog.info("MediaAD", "睡眠时间:" + sleepTime + "秒");

					long wakeTime = System.currentTimeMillis()
							+ sleepTime * 1000L;

					PrefStore.putLong(task.mediaAD.activity, "mediawaketime",
							wakeTime);

					String strWakeTime = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").format(new Date(wakeTime));
					AdLog.warn(
							"MediaAD", "达到请求上限," + "下次请求:"
									+ strWakeTime);
					task.mediaAD.onAdReady("达到请求上限,下次请求:"
							+ strWakeTime);
					return;
				} else {
					AdLog.warn("MediaAD", "激励视频无广告");
					task.mediaAD.onAdReady("无填充");
					return;
				}

			}

			// 有广告内容
			JSONObject adData = jsondata.getJSONObject("data");

			String appKey = PrefStore.getString(
					task.mediaAD.activity, "media_appKey");
			String uuid = PrefStore.getString(
					task.mediaAD.activity, "media_uuid");
			String initbackData = PrefStore.getString(
					task.mediaAD.activity, "media_initBackData");
			String requestId = adData.getString("requestId");
			String adBackData = adData.getString("requestBackData");
			String adId = adData.getString("adId");
			int adWidth = adData.getInt("adWidth");
			int adHeight = adData.getInt("adHeight");
			int adTypecode = 9;
			String html = adData.getString("html");
			String js = "";
			String originPicUrl = adData.getString("resUrl");
			String videoUrl = adData.getString("evUrl");
			String mp4Url = "";
			int videoLength = adData.getInt("evDispTime");
			String showLogPic = adData.getString("displayTrackerUrl");
			String showLogAPI = adData.getString("displayOverTrackerUrl");
			String targetUrl = adData.getString("targetPageShowUrl");
			String clickAPI = adData.getString("clickTrackerUrl");
			int clickResponse = adData.getInt("clickType");
			int showType = 1;
			String downloadFileName = adData.getString("downloadFileName");
			String packageName = adData.getString("downloadPackageName");
			int versionCode = adData.getInt("downloadVersion");
			int showNumLookURL = adData.getInt("isServerSupport");
			int isPreload = 1;
			try {
				isPreload = adData.getInt("preload"); // 0- 不预加载 1-预加载
			} catch (JSONException e) {

			}
			String storeId = adData.getString("appStoreId");
			String orderId = adData.getString("orderId");

			// 获取默认sleep
			int sleepTime = PrefStore.getInt(task.mediaAD.activity,
					"mediasleep", 1800);
			try {
				sleepTime = adData.getInt("sleepTime");
			} catch (Exception e) {
			}
			PrefStore.putInt(task.mediaAD.activity, "mediasleep",
					sleepTime);

			task.mediaAD.adData = new AdData(appKey, uuid,
					initbackData, requestId, adBackData, adId, adWidth,
					adHeight, adTypecode, html, js, originPicUrl, videoUrl,
					mp4Url, videoLength, showLogPic, showLogAPI, targetUrl,
					clickAPI, clickResponse, showType, downloadFileName, packageName,
					versionCode, showNumLookURL, isPreload, storeId, orderId,
					sleepTime);

			task.mediaAD.status = MediaAD.PlayStatus.STATUS_REQUESTED;

			task.mediaAD.onAdRequested(requestBackData);

		} catch (JSONException e) {
			task.mediaAD.onAdReady("视频请求失败");
			AdLog.error("MediaAD", "视频请求失败",
					e);
			e.printStackTrace();
		}
	}

}
