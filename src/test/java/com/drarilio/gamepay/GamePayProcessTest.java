/*
 * Robolectric tests of the GamePayProcess billing activity against StandInServer. That server
 * lists three pay ways in the order TWM, FET, WEB, serves 32-pixel icons, and verifies an order
 * only after markPaid. open() starts a purchase through BillingProcess from a plain activity,
 * builds GamePayProcess from the intent that was started for result, and waits for the pay-way
 * list. Each test then taps rows or feeds activity and permission results, and checks the
 * callbacks recorded by the listener, the latest alert message and the requests the server saw.
 */
package com.drarilio.gamepay;

import static com.ixnevio.gamecenter.UnityHost.paymentPage;
import static com.ixnevio.gamecenter.UnityHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.drarilio.legameshushan.R;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.payment.BillingProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GamePayProcessTest {
	/**
	 * Names of the listener callbacks in the order they fired. JUnit makes a new test instance per
	 * test, so the list starts empty each time.
	 */
	private final List<String> outcomes = new ArrayList<>();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		// start() returns at once if the server already runs, so its recorded requests and orders
		// carry over between tests.
		StandInServer.start();
		DrariLioInfo.getInstance().setUserID("50001");
		game = Robolectric.setupActivity(Activity.class);
	}

	/** Starts a purchase as BaseMainActivity does and waits for the pay ways. */
	private GamePayProcess open() throws Exception {
		new BillingProcess(game, null).setPlayerInfo("1", "50001").setProductInfo("diamond_60", "30")
				.setOncompleteListener(new PurchaseCompleteListener() {
					@Override
					public void Sucess() {
						outcomes.add("Sucess");
					}

					@Override
					public void Cancel() {
						outcomes.add("Cancel");
					}

					@Override
					public void Fail() {
						outcomes.add("Fail");
					}

					@Override
					public void Unfinish() {
						outcomes.add("Unfinish");
					}
				}).executePayment(99);
		// The intent that executePayment started for result is used to build the activity under
		// test.
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		GamePayProcess pay = Robolectric.buildActivity(GamePayProcess.class, intent).setup().get();
		waitFor(() -> list(pay).getAdapter() != null);
		return pay;
	}

	private static ListView list(GamePayProcess pay) {
		return pay.findViewById(R.id.bp_lv_purchase_list);
	}

	private static void tap(GamePayProcess pay, int row) {
		list(pay).getAdapter().getView(row, null, list(pay)).performClick();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void payWaysAndIconsAreListedThenReadFromTheCache() throws Exception {
		GamePayProcess pay = open();
		// Three rows, one per pay way the server lists, with row 1 tagged FET.
		assertEquals(3, list(pay).getAdapter().getCount());
		assertEquals("FET", list(pay).getAdapter().getView(1, null, list(pay)).getTag());
		// The icon was saved in the files dir as <type>.png and decodes to the server's 32-pixel
		// square.
		assertEquals(32, BitmapFactory.decodeFile(new File(pay.getFilesDir(), "WEB.png").getPath()).getWidth());
		// Counts icon downloads so far. A second purchase must add none, because its icons come
		// from the saved files.
		long icons = StandInServer.requests.stream().filter(r -> r.startsWith("/icons/")).count();
		assertEquals(3, list(open()).getAdapter().getCount());
		assertEquals(icons, StandInServer.requests.stream().filter(r -> r.startsWith("/icons/")).count());
	}

	@Test
	public void webPaymentPaidAndVerifiedSucceeds() throws Exception {
		GamePayProcess pay = open();
		tap(pay, 2);
		waitFor(() -> paymentPage(list(pay)) != null);
		// Verify answers code 1 only for an order the server issued and markPaid marked, so the
		// page's success report leads to Sucess.
		StandInServer.markPaid(PaymentInfo.getInstance().getOrderId());
		paymentPage(list(pay)).payResult("SUCCESS");
		waitFor(() -> outcomes.contains("Sucess"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void unverifiedOrderFailsAndIsVerifiedBeforeTheNextOrder() throws Exception {
		GamePayProcess pay = open();
		tap(pay, 2);
		waitFor(() -> paymentPage(list(pay)) != null);
		String first = PaymentInfo.getInstance().getOrderId();
		// Success is reported without markPaid, so verify answers code 0: the purchase fails, the
		// could-not-verify alert shows, and the activity stays open.
		paymentPage(list(pay)).payResult("SUCCESS");
		waitFor(() -> outcomes.contains("Fail"));
		assertEquals("The payment could not be verified", message());
		assertFalse(pay.isFinishing());

		StandInServer.markPaid(first);
		// The request log is shared and never cleared, so the requests caused by the next tap are
		// counted from this mark.
		int mark = StandInServer.requests.size();
		tap(pay, 2);
		waitFor(() -> !PaymentInfo.getInstance().getOrderId().equals(first));
		// The next tap must first verify the earlier order, by orderid and by drarilio_v1_oid (V
		// plus the order id, as the order answer gives it), and only then request a new order.
		List<String> next = StandInServer.requests.subList(mark, mark + 2);
		assertTrue(next.get(0), next.get(0).startsWith("/platform/gamepay/verify?drarilio_v1_oid=V" + first + "&orderid=" + first + "&"));
		assertTrue(next.get(1).startsWith("/platform/gamepay/order?"));
	}

	@Test
	public void twmMapsTheProductAndAsksForThePhonePermission() throws Exception {
		GamePayProcess pay = open();
		// Row 0 is TWM. Its product id is mapped through twm_products, which prefixes twm_ to each
		// product id.
		tap(pay, 0);
		waitFor(() -> shadowOf(pay).getLastRequestedPermission() != null);
		assertEquals("twm_diamond_60", PaymentInfo.getInstance().getProductId());
		String[] asked = shadowOf(pay).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);

		// A denied result (-1) fails the payment. Once the application holds the permission, a
		// granted result (0) starts the carrier activity for result with code 10001 and the mapped
		// product.
		pay.onRequestPermissionsResult(0, asked, new int[] {-1});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("The payment failed", message());
		shadowOf(pay.getApplication()).grantPermissions(asked);
		pay.onRequestPermissionsResult(0, asked, new int[] {0});
		ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(10001, started.requestCode);
		assertEquals("twm_diamond_60", started.intent.getStringExtra("productid"));
	}

	@Test
	public void carrierResultsOf10001() throws Exception {
		GamePayProcess pay = open();
		// RESULT_OK without data fails at once. With an order_result bundle, the order goes to
		// verification, fails because it is unpaid, and is kept as the previous order.
		pay.onActivityResult(10001, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("The payment failed", message());
		pay.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("order_result", new Bundle()));
		waitFor(() -> outcomes.size() == 2);
		assertEquals("The payment could not be verified", message());
		assertEquals(PaymentInfo.getInstance().getOrderId(), PreviousOrder.getInstance().getPreviousOrderId());
		// Together these two results add just one more outcome, so the list ends with exactly
		// three Fail.
		pay.onActivityResult(10001, Activity.RESULT_CANCELED, null);
		pay.onActivityResult(10001, -10001, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Fail", "Fail", "Fail"), outcomes);
	}

	@Test
	public void backPressesCloseThePaymentPageThenCancel() throws Exception {
		GamePayProcess pay = open();
		tap(pay, 2);
		waitFor(() -> paymentPage(list(pay)) != null);
		// The first back press only removes the web page shown over the list. The second cancels
		// the purchase and finishes the activity.
		pay.onBackPressed();
		assertEquals(null, paymentPage(list(pay)));
		assertFalse(pay.isFinishing());
		pay.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Cancel"), outcomes);
		assertTrue(pay.isFinishing());
	}
}
