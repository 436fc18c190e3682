/*
 * Shows the content in a dialog. Each press of Invite opens the share chooser with that text and
 * asks ConnectEngine for the invite reward, using the ids from setPlayerInfo. Rewards from every
 * answer are added to one list, which is passed to pageClose whenever the dialog is dismissed. The
 * listener must be set before show, because both callbacks use it without a check.
 */
package com.drarilio.invite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.drarilio.login.Error;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.network.ConnectEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The invitation page: shares the content and claims the platform's invite reward. */
public class ShowInvitationPage {
	private final Activity activity;
	private final String content;
	private String serverId;
	private String userId;
	private InvitationOnCompeleteListener listener;
	private final ArrayList<Reward> rewards = new ArrayList<>();

	public ShowInvitationPage(Activity activity, String content) {
		this.activity = activity;
		this.content = content;
	}

	public void setPlayerInfo(String serverId, String userId) {
		this.serverId = serverId;
		this.userId = userId;
	}

	public ShowInvitationPage setInvitationOnCompeleteListener(InvitationOnCompeleteListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		AlertDialog page = new AlertDialog.Builder(activity).setMessage(content)
				.setPositiveButton("Invite", null).setNegativeButton("Close", null).create();
		page.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The list holds the rewards from every invite since this object was built, not
				// only from the last one.
				listener.pageClose(rewards);
			}
		});
		page.show();
		// Set after show() so that inviting leaves the page open.
		page.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invite();
			}
		});
	}

	private void invite() {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content);
		activity.startActivity(Intent.createChooser(share, null));
		ConnectEngine engine = ConnectEngine.getInstance(activity);
		// The listener is set right before the request because ConnectEngine answers only the
		// listener set last.
		engine.setOnCompleteListener(new OnConnectCompleteListener() {
			@Override
			public void onSuccess(ConnectEngine.API API, JSONObject jsonObject) {
				JSONArray list = jsonObject.optJSONArray("rewards");
				// An answer with no "rewards" array adds nothing and makes no getReward call.
				for (int i = 0; list != null && i < list.length(); i++) {
					Reward reward = new Reward(list.optJSONObject(i));
					rewards.add(reward);
					listener.getReward(reward);
				}
			}

			@Override
			public void onError(ConnectEngine.ErrorType errorType, Error error) {
				// A failure only shows a toast, and the page stays open.
				Toast.makeText(activity, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		engine.getInviteReward(serverId, userId);
	}
}
