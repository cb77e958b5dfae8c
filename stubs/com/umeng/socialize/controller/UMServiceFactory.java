// Stand-in for Umeng's service factory: one share service per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;

public class UMServiceFactory {
	private static HashMap<String, UMSocialService> mServices = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = mServices.get(descriptor);
		if (service == null) {
			service = new UMSocialService();
			mServices.put(descriptor, service);
		}
		return service;
	}
}
