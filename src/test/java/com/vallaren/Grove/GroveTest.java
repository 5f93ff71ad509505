/*
 * Robolectric tests that build the Grove activity with a shadowed TelephonyManager, setting SIM
 * state and operator before creation. They then check billing setup, ordering, toast reuse,
 * channel and version lookup, and how operators are classified. System.out is captured for each
 * test because purchase results are checked only through printed text. The main looper is idled so
 * posted UI work has run before anything is asserted.
 */
package com.vallaren.Grove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.vallaren.Grove.billing.IAPHandler;
import com.vallaren.Grove.billing.IAPListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** Launches Grove as Android does, with the SIM set first, and drives each feature through it. */
@RunWith(RobolectricTestRunner.class)
public class GroveTest {
	/**
	 * Holds everything printed during one test; JUnit builds a fresh test object per method, so
	 * tests never see each other's output.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream console;

	@Before
	public void capturePrints() {
		console = System.out;
		// Autoflush is on, so each println reaches the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void restorePrints() {
		// Puts the real stream back so later tests and the runner print normally.
		System.setOut(console);
	}

	/**
	 * State and operator go on the shadow before create(), because the tests expect them to be
	 * read while the activity is created.
	 */
	private static Grove launch(int simState, String operator) {
		ActivityController<Grove> controller = Robolectric.buildActivity(Grove.class);
		ShadowTelephonyManager sim = shadowOf((TelephonyManager) controller.get()
				.getSystemService(Context.TELEPHONY_SERVICE));
		sim.setSimState(simState);
		sim.setSimOperator(operator);
		return controller.create().get();
	}

	private static Grove launch(String operator) {
		return launch(TelephonyManager.SIM_STATE_READY, operator);
	}

	/**
	 * Runs everything queued on the main looper, so toasts and dialogs exist before they are
	 * checked.
	 */
	private static void runUiWork() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startKeepsScreenOnAndMakesBillingOnlyOnChinaMobileSim() {
		// 46000, 46002 and 46007 are China Mobile codes. 46001 is another operator, so sms must
		// stay null.
		for (String operator : new String[] { "46000", "46002", "46007" }) {
			Grove grove = launch(operator);
			assertNotNull(grove.sms);
			assertSame(grove, Grove.rtnActivity());
			assertTrue((grove.getWindow().getAttributes().flags
					& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		}
		assertNull(launch("46001").sms);
	}

	@Test
	public void orderGoesToSmsBillingOnlyOnChinaMobileSim() {
		// On a non-China Mobile SIM the order tag is still stored, but only a toast appears and no
		// dialog is made.
		launch("46003").showOrder("6", "4");
		runUiWork();
		assertEquals(4, Grove.orderTag);
		assertEquals("目前只支持移动支付", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// The stub SDK answers unpaid at once, so the dialog is already dismissed and the NOT_PAID
		// reason has been printed.
		launch("46000").showOrder("6", "3");
		runUiWork();
		assertEquals(3, Grove.orderTag);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertFalse(dialog.isShowing());
		assertTrue(printed.toString().contains(
				"订购结果：" + SMSPurchase.getReason(SMSPurchase.NOT_PAID)));
	}

	@Test
	public void paidResultIsPrintedWithPaycodeAndTradeId() {
		Grove grove = launch("46000");
		HashMap<String, String> paydata = new HashMap<String, String>();
		paydata.put("Paycode", "30000001");
		paydata.put("TradeID", "T42");
		// Calls the listener directly with status 1001; the expected text shows that status
		// printed as success, followed by the paycode and trade id.
		new IAPListener(grove, new IAPHandler()).onBillingFinish(1001, paydata);
		assertTrue(printed.toString().contains("订购结果：订购成功,Paycode:30000001,tradeid:T42"));
	}

	@Test
	public void toastTextIsReplacedInOneToast() {
		Grove grove = launch("46000");
		grove.showToast("first");
		runUiWork();
		Toast toast = ShadowToast.getLatestToast();
		grove.showToast("second");
		runUiWork();
		// The second call changes the text of the same Toast instead of making a new one.
		assertSame(toast, ShadowToast.getLatestToast());
		assertEquals("second", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void channelIdComesFromMmiapXml() {
		// Returns 1 and, as a side effect, stores the id in the static channelID.
		assertEquals(1, launch("46000").GetChannelID());
		assertEquals("0000000000", Grove.channelID);
	}

	@Test
	public void versionNameComesFromManifest() {
		launch("46000");
		assertEquals("1.0", Grove.getVerName());
	}

	@Test
	public void operatorCodesAndMissingSim() {
		// 46007 gives 1, 46006 gives 2, 46005 gives 3, and any other code gives 0.
		assertEquals(1, launch("46007").getPlmnType());
		assertEquals(2, launch("46006").getPlmnType());
		assertEquals(3, launch("46005").getPlmnType());
		Grove other = launch("31026");
		assertEquals(0, other.getPlmnType());
		assertEquals("31026", other.XHCGetPlmn());

		// With no SIM, the operator set on the shadow is ignored: type 0 and an empty PLMN.
		Grove noSim = launch(TelephonyManager.SIM_STATE_ABSENT, "46000");
		assertFalse(noSim.XHCGetActiveSim());
		assertEquals(0, noSim.getPlmnType());
		assertEquals("", noSim.XHCGetPlmn());
	}
}
