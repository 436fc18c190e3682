/*
 * Reports completion with an Error, or null when there is none, or a close.
 */
package com.drarilio.invite;

import com.drarilio.login.Error;

public interface OnCompleteListener {
	void onComplete(Error error);

	void onClose();
}
