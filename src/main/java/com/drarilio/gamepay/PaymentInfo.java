/*
 * Shared single instance holding the order currently being paid. BillingProcess fills in the
 * server, role, product id and price. TWMGamePay.orderIntent copies those into the billing intent,
 * and WebViewGamePay posts to the web view URL. Values stay until they are overwritten, so a
 * second purchase reuses any field it does not set.
 */
package com.drarilio.gamepay;

/** The values of the order being paid. */
public class PaymentInfo {
    private static PaymentInfo instance;

    /**
     * Every field starts as "", so an unset value is sent as an empty string rather than null.
     */
    private String serverId = "";
    private String roleId = "";
    private String productId = "";
    private String productPrice = "";
    private String orderId = "";
    private String v1OrderId = "";
    private String webViewUrl = "";
    private String transactionId = "";

    /**
     * Created on the first call, and the same object is returned to every caller after that.
     */
    public static PaymentInfo getInstance() {
        if (instance == null) {
            instance = new PaymentInfo();
        }
        return instance;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getV1OrderId() {
        return v1OrderId;
    }

    public void setV1OrderId(String v1OrderId) {
        this.v1OrderId = v1OrderId;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public void setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
