package com.tencent.unipay.offline;

import java.util.HashMap;

/**
 * MM支付结果回调接口
 * 
 */
public interface TencentUnipayMMMobilepayCallBack {

	/**
	 * 
	 * 计费结果回调接口
	 * 
	 * @param result
	 *            计费结果
	 * @param data
	 *            MM返回的其它信息
	 * @param message
	 *            返回失败的信息
	 */
	public void onBillingFinish(int result, HashMap data,
			String message);

	/**
	 * 
	 * MM初始化状态回调接口
	 * 
	 * @param message
	 *            初始化结果信息
	 */
	public void onInitFinish(String message);
	
}
