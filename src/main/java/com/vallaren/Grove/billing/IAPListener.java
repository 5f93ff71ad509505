/*
 * Receives SMS purchase SDK callbacks and reports the outcome to the game. Statuses 1001 and 1214
 * call Grove.nativePaySuccess, and any other status calls Grove.nativePayFaile, both using
 * Grove.orderTag. It then dismisses the progress dialog of the activity's mmsms object.
 */
package com.vallaren.Grove.billing;

import android.content.Context;
import android.util.Log;

import com.vallaren.Grove.Grove;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class IAPListener implements OnSMSPurchaseListener {
	private final String TAG = "IAPListener";
	private Grove context;
	private IAPHandler iapHandler;

	public IAPListener(Context context, IAPHandler iapHandler) {
		// The context must be a Grove instance; any other Context makes this cast throw
		// ClassCastException.
		this.context = (Grove) context;
		this.iapHandler = iapHandler;
	}

	@Override
	public void onInitFinish(int status) {

	}

	@Override
	public void onBillingFinish(int status, HashMap paydata) {		
		Log.d(TAG, "billing finish, status code = " + status);
		String result = "订购结果：订购成功";
		iapHandler.obtainMessage(10001);

		if (status == 1001
				|| status == 1214) {
			// With a null paydata, a success status reports nothing to native code.
			if (paydata != null) {
				String paycode = (String) paydata.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result += ",Paycode:" + paycode;
				}
				String tradeid = (String) paydata.get("TradeID");
				if (tradeid != null && tradeid.trim().length() != 0) {
					result += ",tradeid:" + tradeid;
				}				
				Grove.nativePaySuccess(Grove.orderTag);
			}
		} else {
			result = "订购结果：" + SMSPurchase.getReason(status);	
			Grove.nativePayFaile(Grove.orderTag);
		}		
		
		Grove.actInstance.sms.dismissProgressDialog();		
		System.out.println(result);
	}
}
