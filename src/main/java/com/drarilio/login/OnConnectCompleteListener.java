/*
 * Gets a ConnectEngine answer as parsed JSON, or an error with its type.
 */
package com.drarilio.login;

import com.drarilio.network.ConnectEngine;

import org.json.JSONObject;

public interface OnConnectCompleteListener {
	void onSuccess(ConnectEngine.API API, JSONObject jsonObject);

	void onError(ConnectEngine.ErrorType errorType, Error error);
}
