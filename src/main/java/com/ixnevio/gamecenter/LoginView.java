/*
 * Shows the account form. On a tap, it checks that both fields are filled, points ConnectEngine's
 * listener at this screen and posts the login. A reply with code 1 stores the session and user id
 * in DrariLioInfo and finishes with RESULT_OK. Any other reply, or an error, shows a toast and
 * keeps the screen open.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drarilio.legameshushan.R;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.login.Error;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.network.ConnectEngine;

import org.json.JSONObject;

/** The account login screen: signs in on the platform and hands the session back to BaseMainActivity. */
public class LoginView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ixnevio_login);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is trimmed but the password is not, so spaces in a password are
				// kept.
				String account = ((EditText) findViewById(R.id.login_account)).getText().toString().trim();
				String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
				if (account.isEmpty() || password.isEmpty()) {
					Toast.makeText(LoginView.this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
					return;
				}
				ConnectEngine engine = ConnectEngine.getInstance(LoginView.this);
				// The listener is set just before login because ConnectEngine answers only the
				// last listener set.
				engine.setOnCompleteListener(onConnectCompleteListener);
				engine.login(account, password);
			}
		});
	}

	private OnConnectCompleteListener onConnectCompleteListener = new OnConnectCompleteListener() {
		@Override
		public void onSuccess(ConnectEngine.API API, JSONObject jsonObject) {
			// A missing "code" reads as -1 and counts as a failure, so the toast shows "desc", or
			// "" when that is absent too.
			if (jsonObject.optInt("code", -1) != 1) {
				Toast.makeText(LoginView.this, jsonObject.optString("desc"), Toast.LENGTH_SHORT).show();
				return;
			}
			DrariLioInfo.getInstance().setSession(jsonObject.optString("session"));
			DrariLioInfo.getInstance().setUserID(jsonObject.optString("userid"));
			// RESULT_OK tells the starting activity that DrariLioInfo now holds the session.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onError(ConnectEngine.ErrorType errorType, Error error) {
			Toast.makeText(LoginView.this, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
		}
	};
}
