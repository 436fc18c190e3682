/*
 * Builds each request as the platform base URL plus a path with query parameters, and posts it
 * through HttpConnect. Answers arrive on the main thread: an empty body becomes a NETWORK error
 * "-1", unparsable text becomes a DATA error "-2", and any JSON object goes to onSuccess tagged
 * with the API that asked. One shared instance serves all callers, and each caller sets the
 * listener just before its request.
 */
package com.drarilio.network;

import android.content.Context;

import com.drarilio.login.Error;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.tool.Utilities;
import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/** The platform's requests; each answer goes to the one listener that was set last. */
public class ConnectEngine {
	public enum API {LOGIN, GET_GAME_PAY_INFO, GET_PAYMENT_ORDER_ID, GET_TWM_PRODUCT_LIST, VERIFY_GAME_PAY_TRANSACTION, GET_INVITE_REWARD}

	public enum ErrorType {NETWORK, DATA}

	private static ConnectEngine instance;
	private final String baseUrl;
	private OnConnectCompleteListener onCompleteListener;

	private ConnectEngine(Context context) {
		// If the string resource is missing, the base URL is "", so each request goes to its bare
		// path.
		baseUrl = Utilities.getString(context, "drarilio_platform_url");
	}

	/**
	 * The context matters only on the first call, when the base URL is read. Contexts passed later
	 * are ignored.
	 */
	public static ConnectEngine getInstance(Context context) {
		if (instance == null) {
			instance = new ConnectEngine(context);
		}
		return instance;
	}

	public void setOnCompleteListener(OnConnectCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	public void login(String account, String password) {
		post(API.LOGIN, "/login?account=" + URLEncoder.encode(account) + "&password=" + URLEncoder.encode(password));
	}

	public void getGamePayInfo() {
		post(API.GET_GAME_PAY_INFO, "/gamepay/info");
	}

	public void getPaymentOrderID(String userId, String price, String currency, String platformType, String returnUrl) {
		post(API.GET_PAYMENT_ORDER_ID, "/gamepay/order?userid=" + userId + "&amount=" + URLEncoder.encode(price)
				+ "&currency=" + currency + "&platformType=" + URLEncoder.encode(platformType)
				+ "&returnUrl=" + URLEncoder.encode(returnUrl));
	}

	public void getTWMProductList() {
		post(API.GET_TWM_PRODUCT_LIST, "/gamepay/twm_products");
	}

	public void verifyGamePayTransaction(String v1OrderId, String orderId, String serverId, String roleId,
			String productId, String transactionId, String payType) {
		post(API.VERIFY_GAME_PAY_TRANSACTION, "/gamepay/verify?drarilio_v1_oid=" + v1OrderId + "&orderid=" + orderId
				+ "&sid=" + serverId + "&roleid=" + roleId + "&productid=" + URLEncoder.encode(productId)
				+ "&transactionid=" + URLEncoder.encode(transactionId) + "&paytype=" + payType);
	}

	public void getInviteReward(String serverId, String userId) {
		post(API.GET_INVITE_REWARD, "/invite/reward?sid=" + serverId + "&userid=" + userId);
	}

	private void post(final API api, String path) {
		new HttpConnect().post(baseUrl + path, new CallBack() {
			@Override
			public void callBack(String str) {
				// HttpConnect hands over "" on any failure, and an empty reply from the server is
				// treated the same way.
				if (str.isEmpty()) {
					onCompleteListener.onError(ErrorType.NETWORK, new Error("-1", "Network error"));
					return;
				}
				try {
					// Passing the api lets one listener tell which request this answer belongs to.
					onCompleteListener.onSuccess(api, new JSONObject(str));
				} catch (JSONException e) {
					// For example, an HTML error page fails to parse and arrives as DATA with code
					// "-2" and the parser's message.
					onCompleteListener.onError(ErrorType.DATA, new Error("-2", e.getMessage()));
				}
			}
		});
	}
}
