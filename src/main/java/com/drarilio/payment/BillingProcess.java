/*
 * Stores a purchase's player and product values in PaymentInfo, and its listener in GamePay,
 * through chained setters. executePayment then starts GamePayProcess, so the setters must be
 * called before it.
 */
package com.drarilio.payment;

import android.app.Activity;
import android.content.Intent;

import com.drarilio.gamepay.GamePay;
import com.drarilio.gamepay.GamePayProcess;
import com.drarilio.gamepay.PaymentInfo;
import com.drarilio.gamepay.PurchaseCompleteListener;
import com.drarilio.tool.IabHelper;

/** Collects a purchase's values, then starts GamePayProcess to pay for it. */
public class BillingProcess {
	private final Activity activity;

	public BillingProcess(Activity activity, IabHelper iabHelper) {
		this.activity = activity;
	}

	public BillingProcess setPlayerInfo(String serverId, String userId) {
		PaymentInfo.getInstance().setServerId(serverId);
		// The user id is stored as the role id, which orderIntent later sends as "roleid".
		PaymentInfo.getInstance().setRoleId(userId);
		return this;
	}

	public BillingProcess setProductInfo(String productId, String price) {
		PaymentInfo.getInstance().setProductId(productId);
		PaymentInfo.getInstance().setProductPrice(price);
		return this;
	}

	public BillingProcess setOncompleteListener(PurchaseCompleteListener listener) {
		GamePay.getInstance().setListener(listener);
		return this;
	}

	public void executePayment(int requestCode) {
		// The outcome returns to this activity's onActivityResult under the requestCode given.
		activity.startActivityForResult(new Intent(activity, GamePayProcess.class), requestCode);
	}
}
