/*
 * Keeps one pending order in the SharedPreferences given to setSharedPreferences. That setter must
 * be called before any store, clear or get, because every other method uses the field without a
 * check. storePreviousOrder writes all seven values in one edit, which replaces the order stored
 * before. After clearPreviousOrder, every getter returns its default.
 */
package com.drarilio.gamepay;

import android.content.SharedPreferences;

/** The paid order that is not verified yet, kept in the SharedPreferences handed to it. */
public class PreviousOrder {
    private static PreviousOrder instance;
    private SharedPreferences sharedPreferences;

    public static PreviousOrder getInstance() {
        if (instance == null) {
            instance = new PreviousOrder();
        }
        return instance;
    }

    public void setSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public void storePreviousOrder(String v1OrderId, String orderId, String serverId, String roleId,
            String productId, String transactionId, String payType) {
        // commit writes synchronously, so the order is saved by the time this method returns.
        sharedPreferences.edit().putString("v1OrderId", v1OrderId).putString("orderId", orderId)
                .putString("serverId", serverId).putString("roleId", roleId).putString("productId", productId)
                .putString("transactionId", transactionId).putString("payType", payType).commit();
    }

    public void clearPreviousOrder() {
        // clear removes every key in the preferences that were handed in, not only the seven
        // written above.
        sharedPreferences.edit().clear().commit();
    }

    /** "0" when no order is stored. */
    public String getPreviousOrderId() {
        return sharedPreferences.getString("orderId", "0");
    }

    public String getPreviousV1OrderId() {
        return sharedPreferences.getString("v1OrderId", "");
    }

    public String getPreviousServerId() {
        return sharedPreferences.getString("serverId", "");
    }

    public String getPreviousRoleId() {
        return sharedPreferences.getString("roleId", "");
    }

    public String getPreviousProductId() {
        return sharedPreferences.getString("productId", "");
    }

    public String getPreviousTransactionId() {
        return sharedPreferences.getString("transactionId", "");
    }

    public String getPreviousPayType() {
        return sharedPreferences.getString("payType", "");
    }
}
