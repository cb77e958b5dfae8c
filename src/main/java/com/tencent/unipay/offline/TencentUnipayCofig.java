package com.tencent.unipay.offline;

/**
 * Values for init, setMobileGameBase, setUnicomGameBase and setTelecomGameBase. Each group is
 * compared only within itself, so equal values across groups do not clash.
 */
public class TencentUnipayCofig {

	/** SDK运行环境 */
	public static final int ENV_RELEASE = 0;// 正式发布环境
	public static final int ENV_TEST = 1;// 测试环境
	public static final int ENV_DEV = 2; // 开发环境

	/** 移动支付配置参数 */
	/**
	 * 设置为普通短信支付
	 * */
	public static final int MOBILE_COMMON = 10;
	/***
	 * 设置为MM计费基地
	 */
	public static final int MOBILE_MM = 12;
	/***
	 * 设置为HE计费基地
	 */
	public static final int MOBILE_HE = 11;

	/** 联通支付配置参数 */
	/***
	 * 设置为利用通用短信通道发送短信
	 */
	public static final int UNICOM_COMMON = 0;
	/***
	 * 沃公使方式
	 */
	public static final int UNICOM_WO = 1;
	/***
	 * 沃开电基地方式
	 */
	public static final int UNICOM_KD = 2;

	/** 电信支付配置参数 */
	/***
	 * 普通短信方式
	 */
	public static final int TELECOM_COMMOM = 20;
}
