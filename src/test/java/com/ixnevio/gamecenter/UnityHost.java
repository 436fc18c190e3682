package com.ixnevio.gamecenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.drarilio.gamepay.GamePayProcess;
import com.drarilio.gamepay.WebViewGamePay;
import com.drarilio.legameshushan.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * The start: does the Unity host's part and no more. It runs the stand-in server, launches
 * BaseMainActivity and calls its Unity-facing methods by name, as Unity's scripts do, then prints
 * what the game received. Run it with: mvn test -Dtest=UnityHost
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	/** Runs the main looper until done holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The messages logged under tag. */
	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The messages that the game received, as object.method(message). */
	public static List<String> unity() {
		return logs("UnityPlayer");
	}

	/** Calls a method of the activity by name, as Unity does. */
	static void call(Object target, String name, Object... args) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					method.setAccessible(true);
					method.invoke(target, args);
					return;
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Signs in on the LoginView that accountLogin opened and hands its result back to game. */
	public static void signIn(BaseMainActivity game, String account) throws Exception {
		call(game, "accountLogin", "");
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		LoginView login = Robolectric.buildActivity(LoginView.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		login.findViewById(R.id.login_button).performClick();
		waitFor(login::isFinishing);
		shadowOf(game).receiveResult(intent, shadowOf(login).getResultCode(), null);
		waitFor(() -> unity().contains("SDKCallback.login_success()"));
	}

	@Test
	public void run() throws Exception {
		StandInServer.start();
		BaseMainActivity game = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
		call(game, "checkLoginStatus");
		signIn(game, "player");
		call(game, "getServerList");
		waitFor(() -> game.mServerList != null);
		call(game, "accountLoginServer", "1");
		waitFor(() -> game.mProductList != null);
		call(game, "maintainNotice");

		call(game, "buyCommodityById", "diamond_60");
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		GamePayProcess pay = Robolectric.buildActivity(GamePayProcess.class, intent).setup().get();
		ListView payWays = pay.findViewById(R.id.bp_lv_purchase_list);
		waitFor(() -> payWays.getAdapter() != null);
		payWays.getAdapter().getView(2, null, payWays).performClick();
		waitFor(() -> paymentPage(payWays) != null);
		// The payment page is not here: it reports success, and the server's verification answers unpaid.
		paymentPage(payWays).payResult("SUCCESS");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		pay.onBackPressed();
		pay.onBackPressed();

		call(game, "mShare", "Invite", "Come and play", 0);
		AlertDialog page = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		page.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> unity().contains("SDKCallback.share_success()"));
		page.dismiss();

		call(game, "pushNotification", "Your energy is full", 60, 1);
		call(game, "cleanAllNotifi");
		call(game, "ykGameRoleInfo", "r1", "Hero", "10", "1", "Server 1", "");
		call(game, "ykPayGameRoleInfo", "0", "0", "");
		call(game, "loginChange");
		call(game, "exitPlatform");
		System.out.println("The game received:");
		for (String message : unity()) {
			System.out.println("  " + message);
		}
	}

	/** The JavaScript interface of the payment page over the billing page, or null when none is shown. */
	public static WebViewGamePay paymentPage(ListView payWays) {
		ViewGroup page = (ViewGroup) payWays.getParent();
		View top = page.getChildAt(page.getChildCount() - 1);
		return top instanceof WebView ? (WebViewGamePay) shadowOf((WebView) top).getJavascriptInterface("drarilioBilling") : null;
	}
}
