/*
 * Gets each reward as it is claimed, then all of them on close.
 */
package com.drarilio.invite;

import java.util.ArrayList;

public interface InvitationOnCompeleteListener {
	void pageClose(ArrayList<Reward> reward);

	void getReward(Reward reward);
}
