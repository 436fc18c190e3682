/*
 * Pairs an error code with its message. ConnectEngine uses "-1" for network errors and "-2" for
 * data errors.
 */
package com.drarilio.login;

public class Error {
	private final String errorCode;
	private final String errorMessage;

	public Error(String errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
