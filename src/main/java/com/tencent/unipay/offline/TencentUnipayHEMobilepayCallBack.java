package com.tencent.unipay.offline;

/**
 * HE基地支付结果回调接口
 * 
 */
public interface TencentUnipayHEMobilepayCallBack {

	/**
	 * 
	 * 计费结果回调接口
	 * 
	 * @param type
	 *            计费点类型
	 * @param result
	 *            计费结果
	 */
	public void onResult(int type, String result, Object message);
	
}
