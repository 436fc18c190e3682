package com.ixnevio.gamecenter;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Unity-facing base of the game's activity: the state BaseMainActivity shares with it and the
 * requests to the game center's servers.
 */
public abstract class Basic extends UnityPlayerActivity {
	/** The game object in the Unity scene that receives every message. */
	private static final String UNITY_RECEIVER = "SDKCallback";

	protected String deviceId;
	protected String ixnevio_deviceid;
	protected String ixnevio_sendDeviceIdBaseUrl;
	protected String domain_url;

	protected String mPlatformUserId = "";
	protected String mServerListUrl = "";
	protected String mUserinfoUrl = "";
	protected String mCurrentServerId = "";
	protected String mCurrentServerUrl = "";
	protected JSONArray mServerList;
	protected JSONArray mProductList;
	protected String maintainNoticeString = "";

	protected String gameRoleId, gameRoleName, gameRoleLevel, gameZoneId, gameZoneName, gameExtra;
	protected String gameMoney, gameVip, gameExtraPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			ixnevio_sendDeviceIdBaseUrl = metaData.getString("IXNEVIO_URL");
			domain_url = metaData.getString("DOMAIN_URL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	protected abstract void checkLoginStatus();

	protected abstract void accountLogin(String rid);

	protected abstract void quickLogin(String rid);

	protected abstract void loginChange();

	protected abstract void buyCommodityById(String productid);

	protected abstract void showSocial();

	protected void sendMessageToUnityPlayer(String head, String msg) {
		UnityPlayer.UnitySendMessage(UNITY_RECEIVER, head, msg);
	}

	/** The object in array whose key has value, or null. */
	protected JSONObject getJSONObjectByJSONArray(String key, String value, JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object != null && value.equals(object.optString(key))) {
				return object;
			}
		}
		return null;
	}

	/** Reports a start-up step of this device. */
	protected void stepInfo(String step) {
		new HttpConnect().post(ixnevio_sendDeviceIdBaseUrl + "?step=" + step + "&deviceid=" + deviceId, new CallBack() {
			@Override
			public void callBack(String str) {
			}
		});
	}

	/** Asks for the server list and the maintenance notice, and sends the list to Unity. */
	public void getServerList() {
		new HttpConnect().post(mServerListUrl + "?platformuserid=" + mPlatformUserId, new CallBack() {
			@Override
			public void callBack(String str) {
				try {
					JSONObject jsonObj = new JSONObject(str);
					mServerList = jsonObj.getJSONArray("serverlist");
					maintainNoticeString = jsonObj.optString("maintainnotice");
					sendMessageToUnityPlayer("get_serverlist", mServerList.toString());
				} catch (JSONException e) {
					sendMessageToUnityPlayer("get_serverlist_failed", "");
				}
			}
		});
	}

	/** Logs in to the chosen game server, whose answer carries the product list. */
	protected void LoginServer(String url) {
		new HttpConnect().post(url, new CallBack() {
			@Override
			public void callBack(String str) {
				try {
					JSONObject jsonObj = new JSONObject(str);
					if (!"true".equals(jsonObj.getString("result"))) {
						throw new JSONException(str);
					}
					mProductList = jsonObj.getJSONArray("productlist");
					sendMessageToUnityPlayer("login_server_success", mCurrentServerId);
				} catch (JSONException e) {
					sendMessageToUnityPlayer("login_server_failed", mCurrentServerId);
				}
			}
		});
	}

	/** Posts the player's role to the game server. */
	protected void sendRoleinfo(String userId, String serverId, String roleName, String level, String extra) {
		String url = domain_url + "/role?platformuserid=" + userId + "&sid=" + serverId
				+ "&rolename=" + URLEncoder.encode(roleName) + "&level=" + level + "&extra=" + URLEncoder.encode(extra);
		new HttpConnect().post(url, new CallBack() {
			@Override
			public void callBack(String str) {
			}
		});
	}
}
