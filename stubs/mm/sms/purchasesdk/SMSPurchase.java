// Stand-in for the carrier's SMS billing SDK, which is not rebuilt here: it sends no SMS and
// answers every order unpaid.
package mm.sms.purchasesdk;

import android.content.Context;

public class SMSPurchase {
	public static final int INIT_OK = 100;
	public static final int NOT_PAID = 1101;

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener) {
		listener.onBillingFinish(NOT_PAID, null);
	}

	public static String getReason(int status) {
		switch (status) {
		case INIT_OK:
			return "初始化成功";
		case NOT_PAID:
			return "未付费：计费服务不可用";
		default:
			return "未知状态 " + status;
		}
	}
}
