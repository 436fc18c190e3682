package com.drarilio.invite;

import org.json.JSONObject;

/** A reward that the platform granted for an invitation. */
public class Reward {
	public final String id;
	public final String name;
	public final int amount;

	public Reward(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		amount = json.optInt("amount");
	}
}
