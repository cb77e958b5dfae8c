package com.galrovel.android.sdk.zplayad.media.ads.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.galrovel.android.sdk.zplayad.media.device.DeviceInfo;
import com.galrovel.android.sdk.zplayad.media.util.AdLog;
import com.galrovel.android.sdk.zplayad.media.util.http.HttpRequest;
import com.galrovel.android.sdk.zplayad.media.util.location.LocationInfo;
import com.galrovel.android.sdk.zplayad.media.util.prefs.PrefStore;

import java.util.ArrayList;
import java.util.List;

final class ParamsTask extends AsyncTask<Object, Boolean, Boolean> {

	MediaAD mediaAD;
	private final HttpRequest request;

	ParamsTask(MediaAD ad, HttpRequest request) {
		this.mediaAD = ad;
		this.request = request;
	}

	@Override
	protected final Boolean doInBackground(Object... params) {
		return buildParams();
	}

	@Override
	protected final void onPostExecute(Boolean success) {
		if (success) {
			request.send(new ParamsCallback(this));
		} else {
			mediaAD.onAdReady("参数获取错误");
		}

		super.onPostExecute(success);

	}

	private Boolean buildParams() {

		Boolean flag = null;

		try {

			String appKey = PrefStore.getString(mediaAD.activity,
					"media_appKey");
			String uuid = PrefStore.getString(mediaAD.activity,
					"media_uuid");

			request.addParam("appKey", appKey);
			request.addParam("uuid", uuid);

			String adWidth = "0";
			String adHeight = "0";
			request.addParam("adWidth", adWidth);
			request.addParam("adHeight", adHeight);

			int nScreenMode = (mediaAD.activity.getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 0
					: 1;
			request.addParam("screenMode", nScreenMode);

			String initBackData = PrefStore.getString(
					mediaAD.activity, "media_initBackData");
			request.addParam("initBackData", initBackData); // 初始化之后的返回数据

			boolean bIswifi = HttpRequest.isWifi(mediaAD.activity);
			request.addParam("Iswifi", bIswifi ? 1 : 0);

			String adLocationID = mediaAD.adLocationId; // 请求广告位ID
			request.addParam("adLocationID", adLocationID);

			// mcc_mnc
			String plmn = DeviceInfo.getPlmn(mediaAD.activity);
			request.addParam("plmn", plmn);

			// SDK_VERSION
			request.addParam("sdkVersion", "androidmedia1.0.0");

			request.addParam("osVersion", Build.VERSION.SDK_INT);

			// 网络
			int netType = DeviceInfo.getNetType(mediaAD.activity);
			request.addParam("netEnv", netType);

			// wifi列表
			WifiManager mWifiManager = (WifiManager) mediaAD.activity
					.getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> results = mWifiManager.getScanResults();
			int lengthWifi = results.size();
			List<String> listWifi = new ArrayList<String>();
			for (int i = 0; i < lengthWifi; i++) {
				listWifi.add(results.get(i).SSID);
			}

			request.addParam("wifiList", listWifi);

			// 基站
			TelephonyManager tel = (TelephonyManager) mediaAD.activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation cellLocation = null;
			try {
				cellLocation = tel.getCellLocation();
			} catch (SecurityException e) {
				// 无定位权限时不提交基站
			}
			int nBaseStationId = 0;
			if (cellLocation != null && cellLocation instanceof GsmCellLocation) {
				AdLog.info("MediaAD", "GSM");
				GsmCellLocation GSMcellLocation = (GsmCellLocation) cellLocation;
				nBaseStationId = GSMcellLocation.getCid();
			}
			if (cellLocation != null
					&& cellLocation instanceof CdmaCellLocation) {
				CdmaCellLocation CDMAcellLocation = (CdmaCellLocation) cellLocation;
				nBaseStationId = CDMAcellLocation.getBaseStationId();
				AdLog.info("MediaAD", "CDMA");
			}
			request.addParam("cellInfo", nBaseStationId);

			// 包名
			String packageName = mediaAD.activity.getPackageName();
			request.addParam("packageName", packageName);

			PackageManager pm = mediaAD.activity != null ? mediaAD.activity
					.getPackageManager() : null;
			PackageInfo packageInfo = null;
			try {
				packageInfo = pm.getPackageInfo(packageName,
						PackageManager.GET_PERMISSIONS);

			} catch (Exception e) {
				e.printStackTrace();
			}

			String[] permissions = packageInfo.requestedPermissions;
			boolean bCoarse = false;
			boolean bFine = false;

			for (String permission : permissions) {
				if (Manifest.permission.ACCESS_COARSE_LOCATION
						.equals(permission)) {
					bCoarse = true;
				}
				if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
					bFine = true;
				}
			}

			if (bFine || bCoarse) {
				AdLog.info("MediaAD", "提交位置");
				LocationInfo result = DeviceInfo.getLocation(mediaAD.activity);
				request.addParam("Lat", result.latitude);
				request.addParam("Lng", result.longitude);
			} else {
				AdLog.info("MediaAD", "不提交位置");
				// 经纬度
				request.addParam("Lat", "");
				request.addParam("Lng", "");
			}
			flag = true;

		} catch (Exception e) {
			flag = false;
			AdLog.error("MediaAD", "参数获取错误", e);
		}

		return flag;
	}

}
