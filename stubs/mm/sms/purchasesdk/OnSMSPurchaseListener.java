// Stand-in for the carrier's SMS billing SDK, which is not rebuilt here: the callback it answers through.
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	void onInitFinish(int status);

	void onBillingFinish(int status, HashMap paydata);
}
