// Stand-in for Google Play billing's IabHelper, a billing service: no Play purchase is ever made
// (unpaid).
package com.drarilio.tool;

import android.content.Context;
import android.content.Intent;

public class IabHelper {
	public IabHelper(Context context) {
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
