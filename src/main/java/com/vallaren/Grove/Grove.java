/*
 * Hosts the Cocos2d-x game activity and connects native game code to Android services. Native code
 * calls showOrder and showToast, which post messages to a Handler created in onCreate, so the
 * order or toast is handled on that handler's thread. The SIM operator code decides whether an
 * mmsms billing object is created and whether an order is passed to it; purchase results return to
 * native code through nativePaySuccess and nativePayFaile. A channel identifier is read from the
 * mmiap.xml classpath resource, cached in the static channelID and handed to native code by
 * GetChannelID. Most methods read actInstance, so they depend on onCreate having run first.
 */
package com.vallaren.Grove;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.vallaren.Grove.billing.mmsms;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Grove extends Cocos2dxActivity {

	/**
	 * Assigned in onCreate and read by the static helpers and by IAPListener, so it is null until
	 * the first onCreate.
	 */
	public static Grove actInstance;
	private static final String CHANNEL_FILE = "mmiap.xml";
	public mmsms sms = null;
	/**
	 * Order id of the latest request from showOrder; IAPListener passes it back to native code
	 * with the purchase result.
	 */
	public static int orderTag;
	/**
	 * Cache for LoadChannelID; an empty value means not yet loaded or not found, so a failed load
	 * is tried again on the next call.
	 */
	public static String channelID = "";
	Handler handler;
	
	private static Toast mToast = null;

	public static Object rtnActivity() {
		return actInstance;
	}

	public static native void nativePaySuccess(int orderID);

	public static native void nativePayFaile(int orderID);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actInstance = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The billing object is created only for operator type 1; for other types sms stays null.
		if (getPlmnType() == 1) {
			sms = new mmsms(this);
		}
		
		// The handler is created on the thread running onCreate; what 1 carries an order request
		// and what 2 carries toast text.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:

					// List built by showOrder with the price at index 0 and the order id at index
					// 1; only the order id is used, and a non-numeric id makes Integer.valueOf
					// throw NumberFormatException.
					ArrayList<String> par = (ArrayList<String>) msg.obj;
					orderTag = Integer.valueOf(par.get(1));
					Log.e("--------", orderTag + "");
					if (getPlmnType() == 1) {
						sms.order(orderTag);
					} else {
						Toast.makeText(actInstance, "目前只支持移动支付", Toast.LENGTH_LONG)
								.show();
					}
					break;
				case 2:
					// A single Toast is reused, so a new message replaces the shown text instead
					// of queuing another toast.
					if (mToast == null) {  
			            mToast = Toast.makeText(actInstance, String.valueOf(msg.obj), Toast.LENGTH_SHORT);  
			        } else {  
			            mToast.setText(String.valueOf(msg.obj));  
			        }  
			        mToast.show();

					break;
				default:
					break;

				}
				super.handleMessage(msg);
			}

		};
	}

	/**
	 * Order id must be a decimal integer string, because the handler parses it with
	 * Integer.valueOf.
	 */
	public void showOrder(String price, String orderID) {
		Message msg = new Message();
		msg.what = 1;
		ArrayList<String> par = new ArrayList<String>();
		par.add(price);
		par.add(orderID);
		msg.obj = par;
		handler.sendMessage(msg);
	}

	/**
	 * True only when the telephony service exists and the SIM reports SIM_STATE_READY.
	 */
	public boolean XHCGetActiveSim() {
		TelephonyManager telManager = (TelephonyManager) actInstance
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != telManager) {
			// 获得SIM卡的状态
			int simState = telManager.getSimState();
			if (TelephonyManager.SIM_STATE_READY == simState) {
				return true;// SIM卡存在并且准备好
			}
		}
		return false;
	}

	/**
	 * Returns an empty string when there is no ready SIM or getSimOperator returns null.
	 */
	public String XHCGetPlmn() {
		TelephonyManager mncManager = (TelephonyManager) actInstance
				.getSystemService(Context.TELEPHONY_SERVICE);
		String plmn = "";
		if (mncManager != null && actInstance.XHCGetActiveSim()) {
			plmn = mncManager.getSimOperator();
			if (plmn == null) {
				plmn = "";
			}
		}
		return plmn;
	}

	/**
	 * Maps the operator code to a group, e.g. "46002" gives 1, "46006" gives 2 and "46005" gives
	 * 3; with no ready SIM plmn stays "" and the result is 0.
	 */
	public int getPlmnType() {
		TelephonyManager mncManager = (TelephonyManager) actInstance
				.getSystemService(Context.TELEPHONY_SERVICE);
		String plmn = "";
		if (null != mncManager && TelephonyManager.SIM_STATE_READY == mncManager.getSimState()) {
			plmn = mncManager.getSimOperator();
		}
		if (plmn.equals("46000") || plmn.equals("46002") || plmn.equals("46007")) {
			return 1;
		} else if (plmn.equals("46001") || plmn.equals("46010") || plmn.equals("46006")) {
			return 2;
		} else if (plmn.equals("46003") || plmn.equals("46005")) {
			return 3; 
		}
		return 0;
	}

	public void showPlayWin() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
	}

	/**
	 * Takes the text of every channel start tag, so with several tags the last one wins; parse and
	 * IO errors reset the cache and return "".
	 */
	public static String LoadChannelID(Context activity) {
		if (!Grove.channelID.equals("")) {
			return Grove.channelID;
		}
		String channelStr = getResFileContent(CHANNEL_FILE, activity);
		if (channelStr.equals("")) {
			Grove.channelID = "";
			return "";
		} else {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser pullXml = factory.newPullParser();
				ByteArrayInputStream stream = new ByteArrayInputStream(channelStr.getBytes());
				pullXml.setInput(stream, "utf-8");
				int eventCode = pullXml.getEventType();
				String tag;
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_TAG:
						tag = pullXml.getName();
						// nextText moves the parser to the matching end tag, and the following
						// next() continues after it.
						if ("channel".equals(tag))
							Grove.channelID = pullXml.nextText();
					}
					eventCode = pullXml.next();

				}
			} catch (XmlPullParserException e) {
				Grove.channelID = "";
				return "";
			} catch (IOException e) {
				Grove.channelID = "";
				return "";
			}
			return Grove.channelID;
		}
	}

	/**
	 * Returns 1 after passing a non-empty channel id to native code, otherwise 0.
	 */
	public int GetChannelID() {

		if (!LoadChannelID(actInstance).equals("")) {
			Log.e("channelID", channelID);
			if (channelID.length() > 0 || channelID.compareTo("") != 0) {
				nativeGetChannelID(channelID);
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Resource is located through the class loader of the context's class; lines are joined
	 * without separators, e.g. "<a>" and "<b>" become "<a><b>"; a missing resource or read error
	 * yields "".
	 */
	public static String getResFileContent(String resName,
			Context cxt) {
		InputStream is = cxt.getClass().getClassLoader()
				.getResourceAsStream(resName);
		if (is == null)
			return "";
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {
			while (reader.ready()) {
				String line = reader.readLine();
				builder.append(line);
			}
			reader.close();
		} catch (IOException e) {
			return "";
		}
		return builder.toString();

	}

	public static native void nativeGetChannelID(String channelID);
	
	/**
	 * Returns an empty string if the package lookup fails.
	 */
	public static String getVerName() {
		String verName = "";
		try {
			PackageInfo pinfo = actInstance.getPackageManager()
					.getPackageInfo(actInstance.getPackageName(), 0);
			verName = pinfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

		}
		return verName;
	}
	
	/**
	 * Does nothing until onCreate has created the handler.
	 */
	public void showToast(String toast) {
		if (actInstance.handler != null) {
			Message msg = actInstance.handler.obtainMessage();
			msg.what = 2;
			msg.obj = toast;
			msg.sendToTarget();
		}
	}
	
	static {
        // Runs at class initialization so the native methods can be resolved when called.
        System.loadLibrary("game");
    }
}
