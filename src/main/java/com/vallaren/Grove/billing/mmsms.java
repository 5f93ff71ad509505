/*
 * Wraps the SMS billing SDK for the game. The constructor builds one IAPListener, shared by
 * initialization and every order, and initializes SMSPurchase with it. order shows a progress
 * dialog and sends the order tag as the pay code. dismissProgressDialog later closes that dialog,
 * only if it is still showing.
 */
package com.vallaren.Grove.billing;

import android.app.ProgressDialog;
import android.content.Context;

import mm.sms.purchasesdk.SMSPurchase;

public class mmsms {
	private Context context;
	private IAPListener mListener;
	private SMSPurchase purchase;
	private ProgressDialog mProgressDialog;

	public mmsms(Context context) {
		this.context = context;
		mListener = new IAPListener(context, new IAPHandler());
		purchase = new SMSPurchase();
		purchase.smsInit(context, mListener);
	}

	public void order(int orderTag) {
		// Indeterminate and not cancelable, so the user cannot back out while the order waits for
		// its result.
		mProgressDialog = ProgressDialog.show(context, null, "请稍候...", true, false);
		// The item's pay code is its order tag.
		purchase.smsOrder(context, String.valueOf(orderTag), mListener);
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
