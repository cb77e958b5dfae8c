// Stand-in for the China Mobile MM SMS billing SDK: its result codes.
package mm.sms.purchasesdk;

public class PurchaseCode {
	public static final int ENV_OK = 0;
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int ORDER_SMS_NOT_SENT = 103;
	public static final int SMS_OK = 1000;
	public static final int SMS_UNINIT = 1104;
	public static final int SMS_INIT_DONE = 1105;

	public static String getDescription(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case ORDER_SMS_NOT_SENT:
			return "订购失败";
		default:
			return "未知错误";
		}
	}

	public static String getReason(int code) {
		switch (code) {
		case ORDER_SMS_NOT_SENT:
			return "the billing SMS was not sent (billing stand-in)";
		default:
			return getDescription(code);
		}
	}
}
