/*
 * Robolectric tests that call BaseMainActivity's Unity-facing methods directly. They check the
 * messages it sends to Unity, read back through UnityHost.unity(), and the requests StandInServer
 * records. enter() runs the sequence several tests need: sign in through LoginView, fetch the
 * server list, then log in to server 1 and wait for login_server_success. The server keeps its
 * state in static fields, and start() does nothing once it runs, so each test signs in a different
 * account and matches requests by content, not position.
 */
package com.ixnevio.gamecenter;

import static com.ixnevio.gamecenter.UnityHost.signIn;
import static com.ixnevio.gamecenter.UnityHost.unity;
import static com.ixnevio.gamecenter.UnityHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.drarilio.gamepay.GamePayProcess;
import com.drarilio.invite.InvitationOnCompeleteListener;
import com.drarilio.invite.Reward;
import com.drarilio.invite.ShowInvitationPage;
import com.drarilio.legameshushan.R;
import com.drarilio.login.DrariLioInfo;
import com.ixnevio.gamecenter.utl.IXNEVIO_MD5;
import com.ixnevio.gamecenter.utl.UpdateAppUtl;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BaseMainActivityTest {
	@Before
	public void startServer() throws Exception {
		StandInServer.start();
	}

	private static BaseMainActivity start() {
		return Robolectric.buildActivity(BaseMainActivity.class).setup().get();
	}

	/** Signs in and logs in to server 1. */
	private static BaseMainActivity enter(String account) throws Exception {
		BaseMainActivity game = start();
		signIn(game, account);
		// The server list arrives asynchronously, so mServerList is awaited before server 1 is
		// chosen. Server login then gets a product list from /game/center only if the user id is
		// known there.
		game.getServerList();
		waitFor(() -> game.mServerList != null);
		game.accountLoginServer("1");
		waitFor(() -> unity().contains("SDKCallback.login_server_success(1)"));
		return game;
	}

	@Test
	public void startUpGetsTheDeviceIdOnceAndKeepsIt() throws Exception {
		// A fixed ANDROID_ID, so the device-id request can be matched exactly.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-startup");
		start();
		// The id the server assigned is saved to this external-storage file. Waiting for a
		// non-empty read works because readSaveVer gives an empty string while the file cannot be
		// read.
		String file = Environment.getExternalStorageDirectory() + "/system/ixnevio/ixnevio_deviceid.txt";
		waitFor(() -> !UpdateAppUtl.readSaveVer(file).isEmpty());
		String id = UpdateAppUtl.readSaveVer(file);
		// The id is then reported with the Android id, pid 344 and a signature that applies
		// IXNEVIO_MD5.sign twice to the id joined with the secret.
		waitFor(() -> StandInServer.requests.contains("/index.php?youkiaid=" + id + "&deviceid=device-startup&pid=344&os_type=0&sid=&sign="
				+ IXNEVIO_MD5.sign(IXNEVIO_MD5.sign(id + "YOUR_SIGN_SECRET"))));
		// A second start ends up with the same id as the saved one.
		assertEquals(id, start().ixnevio_deviceid);
	}

	@Test
	public void statusLogoutAndExit() {
		BaseMainActivity game = start();
		// Without a sign-in the status is false, loginChange reports a logout, and exitPlatform
		// finishes the activity without sending another message.
		game.checkLoginStatus();
		game.loginChange();
		game.exitPlatform();
		assertEquals(Arrays.asList("SDKCallback.auth_status(false)", "SDKCallback.auth_logout()"), unity());
		assertTrue(game.isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndReportsTheOutcome() throws Exception {
		BaseMainActivity game = start();
		DrariLioInfo.getInstance().setSession("");
		// With an empty session, accountLogin opens LoginView for result.
		game.accountLogin("");
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(LoginView.class.getName(), intent.getComponent().getClassName());
		LoginView login = Robolectric.buildActivity(LoginView.class, intent).setup().get();
		// With both fields empty, LoginView only shows a toast and stays open.
		login.findViewById(R.id.login_button).performClick();
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A cancelled LoginView result reaches Unity as login_failed, and a later sign-in still
		// succeeds.
		shadowOf(game).receiveResult(intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> unity().contains("SDKCallback.login_failed()"));
		signIn(game, "alice");
	}

	@Test
	public void serverListThenServerLoginFillsTheProductList() throws Exception {
		BaseMainActivity game = enter("bob");
		// Passes on the maintenance notice that came with the server list.
		game.maintainNotice();
		assertTrue(unity().contains("SDKCallback.get_serverlist(" + game.mServerList + ")"));
		assertEquals("diamond_60", game.mProductList.getJSONObject(0).getString("id"));
		assertTrue(unity().contains("SDKCallback.get_maintainnotice(Maintenance every Tuesday 05:00-07:00)"));
	}

	@Test
	public void buyNeedsTheProductListThenOpensGamePayProcess() throws Exception {
		// Before any server login there is no product list, so buying only shows an alert.
		start().buyCommodityById("diamond_60");
		assertEquals("没有商品列表信息,请先获取商品列表", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		BaseMainActivity game = enter("carol");
		game.buyCommodityById("diamond_60");
		// Buying first sends Unity a change-order message that starts with the server id and
		// product id, then starts GamePayProcess for result.
		assertTrue(unity().get(unity().size() - 1).startsWith("SDKCallback.get_change_order(1|diamond_60|"));
		assertEquals(GamePayProcess.class.getName(),
				shadowOf(game).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void inviteSendsShareSuccessAndClosingHandsOnTheRewards() throws Exception {
		BaseMainActivity game = enter("dave");
		// The positive button of the shown dialog sends share_success and starts a chooser whose
		// inner intent carries the text.
		game.mShare("Invite", "Come and play", 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> unity().contains("SDKCallback.share_success()"));
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals("Come and play", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		ArrayList<Reward> granted = new ArrayList<>();
		ArrayList<Reward> closed = new ArrayList<>();
		ShowInvitationPage page = new ShowInvitationPage(game, "Come and play");
		page.setPlayerInfo("1", game.mPlatformUserId);
		page.setInvitationOnCompeleteListener(new InvitationOnCompeleteListener() {
			@Override
			public void pageClose(ArrayList<Reward> reward) {
				closed.addAll(reward);
			}

			@Override
			public void getReward(Reward reward) {
				granted.add(reward);
			}
		}).show();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The server answers a reward request only for a known user with a non-empty sid, giving
		// one reward of 10. The negative button then closes the page and hands pageClose the same
		// rewards.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> granted.size() == 1);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(granted, closed);
		assertEquals(10, closed.get(0).amount);
	}

	@Test
	public void pushedNotificationShowsAndCleanAllCancelsThem() throws Exception {
		BaseMainActivity game = start();
		// Firing the scheduled alarm's PendingIntent by hand posts a notification whose text is
		// the pushed message.
		game.pushNotification("Your energy is full", 60, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Activity.ALARM_SERVICE));
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) game.getSystemService(Activity.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Your energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
		// Cancels every scheduled alarm, leaving the alarm list empty.
		game.cleanAllNotifi();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void roleInfoIsPostedToTheGameServer() throws Exception {
		BaseMainActivity game = enter("erin");
		// The expected query holds the rolename URL-encoded, with the space as +. Role id and
		// server name are not part of it.
		game.ykGameRoleInfo("r9", "Hero Nine", "12", "1", "Server 1", "vip");
		waitFor(() -> StandInServer.requests.contains("/game/role?platformuserid=" + game.mPlatformUserId
				+ "&sid=1&rolename=Hero+Nine&level=12&extra=vip"));
	}
}
