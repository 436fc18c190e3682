/*
 * Wraps a JavaScript-enabled WebView that fills the given layout. createWebView must run before
 * postUrl, because postUrl uses the view it creates. The page's call to payResult is turned into a
 * NotifyStatus for the listener.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Pays on the payment web page, shown over the billing page. The page reports its outcome through
 * the JavaScript interface, e.g. drarilioBilling.payResult("SUCCESS").
 */
public class WebViewGamePay {
    private final Activity activity;
    private final GamePayNotifyListener listener;
    private WebView webView;

    public WebViewGamePay(Activity activity, GamePayNotifyListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public WebViewGamePay createWebView(RelativeLayout page, String name) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // The name given here is the JavaScript object the page calls. Only methods marked
        // @JavascriptInterface, here just payResult, are visible to the page.
        webView.addJavascriptInterface(this, name);
        page.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void postUrl(String data) {
        // The data is posted to PaymentInfo's web view URL, so that URL must be set first.
        // getBytes uses the default charset, which is UTF-8 on Android.
        webView.postUrl(PaymentInfo.getInstance().getWebViewUrl(), data.getBytes());
    }

    /** status is a GamePayNotifyListener.NotifyStatus name. */
    @JavascriptInterface
    public void payResult(final String status) {
        // The page calls in on a WebView background thread, so Notify is moved onto the main
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // valueOf needs an exact, case-sensitive enum name. For example, "success" throws
                // IllegalArgumentException.
                listener.Notify(GamePayNotifyListener.NotifyStatus.valueOf(status));
            }
        });
    }
}
