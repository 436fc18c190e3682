package com.drarilio.login;

/** The platform login: the session and user id of the signed-in player, "" until one signs in. */
public class DrariLioInfo {
	private static DrariLioInfo instance;

	private String session = "";
	private String userID = "";

	public static DrariLioInfo getInstance() {
		if (instance == null) {
			instance = new DrariLioInfo();
		}
		return instance;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
