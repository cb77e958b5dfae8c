/*
 * Keeps one user id for the process, taken from the private "userinfo" preferences under "userid",
 * or newly made by getUUID and saved there when none is stored. getInstance keeps the context from
 * its first call only and resolves the id at once, so later calls ignore the context they pass.
 * getUserId repeats the check on every call, so an id that could not be loaded or made is retried.
 */
package com.tencent.unipay.offline.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class TencentUnipayUserInfo {
	private static TencentUnipayUserInfo instance;

	private Context context;
	private String userId = "";

	private void ensureUserId() {
		if (TextUtils.isEmpty(userId)) {
			String savedUserId = readUserId();
			if (TextUtils.isEmpty(savedUserId)) {
				userId = TencentUnipayTools.getUUID();
				saveUserId(userId);
			} else {
				userId = savedUserId;
			}
		}
	}
	
	public static TencentUnipayUserInfo getInstance(Context context) {
		if(instance == null) {
			instance = new TencentUnipayUserInfo();
			instance.context = context;
			//init user id
			instance.ensureUserId();
		} 
		return instance;
	}
	
	public String getUserId() {
		ensureUserId();
		return userId;
	}
	
	/**
	 * Returns "" if reading throws and null if the key is absent; ensureUserId treats both as
	 * empty.
	 */
	public String readUserId() {
		String uidString = "";
		try{
			SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			uidString = sp.getString("userid", null);
		}catch(Exception e){
		}
		return uidString;
	}
	
	/**
	 * commit writes at once; any failure is swallowed, leaving the id only in memory.
	 */
	public void saveUserId(String uidString) {
		try{
			SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userid", uidString);
			editor.commit();
		}catch(Exception e){
			
		}
	}

}
