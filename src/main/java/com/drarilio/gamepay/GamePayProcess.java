/*
 * Runs an in-app game payment screen. It asks the server for the available payment ways, caches
 * each way's icon as a PNG in the app's files directory and lists the ways. When one is tapped it
 * creates an order, or first verifies an order left stored from an earlier run, then pays through
 * a TWM, FET or web-view flow. Every step is posted to billingHandler as a status ordinal. Server
 * replies come back through onConnectCompleteListener into currentAPI and connectResult, and
 * runnable reads them to post the next step. The per-way lists are parallel, indexed by the
 * position of the tapped row.
 */
package com.drarilio.gamepay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarilio.invite.OnCompleteListener;
import com.drarilio.login.DrariLioInfo;
import com.drarilio.login.OnConnectCompleteListener;
import com.drarilio.network.ConnectEngine;
import com.drarilio.tool.CustomProgressDialog;
import com.drarilio.tool.MessageDialogBuilder;
import com.drarilio.tool.Permission;
import com.drarilio.tool.ProcessEngine;
import com.drarilio.tool.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamePayProcess extends Activity {
    private Activity activity;
    private PurchaseCompleteListener purchaseCompleteListener;

    private MessageDialogBuilder messageDialogBuilder;
    private MessageDialogBuilder.MessageDialog messageDialog;
    private CustomProgressDialog progressDialog;
    private RelativeLayout llBillingPage;

    /**
     * TWM and FET are chosen only by a matching view tag; every other tag falls back to WEBVIEW.
     */
    private enum enumPayWay {FET, TWM, WEBVIEW}

    /**
     * The ordinal of each constant is the Message.what code, so sendHandlerMessage and
     * handleMessage both depend on ordinal() and values() staying in the same order.
     */
    private enum enumTransctionStatus {
        MSG_GET_PAYWAY_INFO, MSG_CHECK_PICTURE, MSG_READ_PICTURE,
        MSG_DOWNLOAD_PICTURE, MSG_WRITE_PICTURE,
        MSG_CREATE_LIST_VIEW, MSG_CREATE_ORDER, MSG_GET_TWM_PRODUCT_LIST,
        MSG_PURCHASE, MSG_VERIFY,
        MSG_SUCCESS, MSG_FAILED, MSG_CANCEL, MSG_UNFINISH
    }

    private enumPayWay payWay;
    /**
     * Central state machine: each case does one step and posts the next status, so the order of a
     * purchase is set by which message each step sends, not by direct calls.
     */
    private Handler billingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A what value outside the enum's range throws here, so messages must only come from
            // sendHandlerMessage or from ordinal().
            switch (enumTransctionStatus.values()[msg.what]) {
                case MSG_GET_PAYWAY_INFO:
                    showProgressDialog();
                    ConnectEngine.getInstance(activity).getGamePayInfo();
                    break;
                case MSG_CHECK_PICTURE:
                    checkPicture();
                    break;
                case MSG_DOWNLOAD_PICTURE:
                    downloadPicture();
                    break;
                case MSG_WRITE_PICTURE:
                    writePicture();
                    break;
                case MSG_READ_PICTURE:
                    readPicture();
                    break;
                case MSG_CREATE_LIST_VIEW:
                    dismissProgressDialog();
                    createListView();
                    break;
                case MSG_CREATE_ORDER:
                    showProgressDialog();
                    // The price comes from PaymentInfo with a fixed "TWD" currency; platformType
                    // and returnUrl are the values onClickListener took from the tapped row.
                    ConnectEngine.getInstance(activity).getPaymentOrderID(DrariLioInfo.getInstance()
                            .getUserID(), PaymentInfo.getInstance().getProductPrice(), "TWD", platformType,returnUrl);
                    break;
                case MSG_GET_TWM_PRODUCT_LIST:
                    // Reached only for TWM orders, so the product id can be mapped before paying.
                    ConnectEngine.getInstance(activity).getTWMProductList();
                    break;
                case MSG_PURCHASE:
                    dismissProgressDialog();
                    executePayment();
                    break;
                case MSG_VERIFY:
                    showProgressDialog();
                    verifyTransaction();
                    break;
                case MSG_SUCCESS:
                    dismissProgressDialog();
                    purchaseCompleteListener.Sucess();
                    finish();
                    break;
                // Unlike success, cancel and unfinish, a failure reports Fail but leaves the
                // activity open and shows the error dialog.
                case MSG_FAILED:
                    dismissProgressDialog();
                    purchaseCompleteListener.Fail();
                    if (msg.getData() != null) {
                        showMsg(msg.getData().getString("errorCode", ""),
                                msg.getData().getString("errorMessage", ""));
                    }
                    break;
                case MSG_CANCEL:
                    dismissProgressDialog();
                    purchaseCompleteListener.Cancel();
                    finish();
                    break;
                case MSG_UNFINISH:
                    dismissProgressDialog();
                    purchaseCompleteListener.Unfinish();
                    finish();
                    break;
                default:
                    showMsg(null, "Process interrupted");
                    break;
            }
        }
    };

    /**
     * currentAPI and connectResult hand the latest server reply from the listener callback to
     * runnable on the UI thread.
     */
    private ConnectEngine.API currentAPI;
    private JSONObject connectResult;
    /**
     * The type string of the tapped payment way; it is stored with the order and sent at
     * verification.
     */
    private String payType;
    /**
     * Form fields from the order reply, used only by the web-view payment.
     */
    private JSONObject postAry;

    /**
     * These lists are filled in step from the same item array, so index i in each refers to the
     * same payment way; pictureList follows picUrl order after readPicture.
     */
    private LinkedList<String> platformTypeList;
    private LinkedList<String> payWayList;
    private LinkedList<String> payWayNameList;
    private LinkedList<String> picUrl;
    private LinkedList<String> returnUrlList;
    /**
     * The subset of picUrl whose icon file is not yet cached.
     */
    private LinkedList<String> downloadPicUrl;
    private ArrayList<Bitmap> pictureList;

    private String platformType;
    private String returnUrl;

    /**
     * True while a stored earlier order is being verified before the order the user just chose is
     * created.
     */
    private boolean isRedoPreviousOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this;

        // Registers this screen for ConnectEngine results before the first request goes out.
        ConnectEngine.getInstance(this.activity).setOnCompleteListener(onConnectCompleteListener);
        purchaseCompleteListener = GamePay.getInstance().getListener();

        llBillingPage = (RelativeLayout) RelativeLayout.inflate(this, Utilities
                .getLayoutID(this, "drarilio_billing_page"), null);
        setContentView(llBillingPage);
        // Starts the chain: pay-way info, then icon caching, then the list.
        sendHandlerMessage(enumTransctionStatus.MSG_GET_PAYWAY_INFO, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10001 is the request code this screen checks for a payment result; other request codes
        // are ignored.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                // A result OK without an "order_result" extra counts as an error, not a success.
                if(data==null || data.getParcelableExtra("order_result")==null){
                    gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.ERROR);
                }else{
                    gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.SUCCESS);
                }
            } else if (resultCode == RESULT_CANCELED) {
                gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.CANCEL);
            } else if (resultCode == -10001) {
                gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.ERROR);
            }
        }
    }

    /**
     * Copies picUrl and removes entries whose icon file already exists, leaving only the icons to
     * download.
     */
    private void checkPicture() {
        downloadPicUrl=new LinkedList<>(picUrl);

        // Walking backwards keeps indexes aligned, because removing index count from the copy does
        // not shift the lower indexes still to be checked.
        for (int count = picUrl.size() - 1; count > -1; count--) {
            String[] tempArray = picUrl.get(count).split("/");
            // The cache file name is the last path segment of the URL, e.g. "a/icons/twm.png"
            // gives "twm.png", so two URLs ending in the same name share one file.
            String fileName = tempArray[tempArray.length - 1];

            File file = new File(getFilesDir(), fileName);

            if (file.exists()) {
                downloadPicUrl.remove(count);
            }
        }

        if (downloadPicUrl.isEmpty()) {
            sendHandlerMessage(enumTransctionStatus.MSG_READ_PICTURE, null, null);
        } else {
            sendHandlerMessage(enumTransctionStatus.MSG_DOWNLOAD_PICTURE, null, null);
        }
    }

    private void downloadPicture() {

        Toast.makeText(activity,"Downloading",Toast.LENGTH_SHORT).show();
        if (pictureList == null) {
            pictureList = new ArrayList<>();
        }

        // The download fills pictureList for the URLs in downloadPicUrl; the completion callback
        // runs whatever the error.
        ProcessEngine.getInstance(activity).downloadPicture(downloadPicUrl, pictureList, downloadPicUrl.size(), new OnCompleteListener() {
            @Override
            public void onComplete(com.drarilio.login.Error error) {
                // Any icon that came back null is replaced with the bundled default image, so
                // writePicture has a bitmap to compress at every index.
                for (int count = 0; count < pictureList.size(); count++) {
                    if (pictureList.get(count) == null) {
                        pictureList.set(count, BitmapFactory.decodeResource(getResources(),
                                Utilities.getDrawableID(activity, "drarilio_gamepay_default")));
                    }
                }
                sendHandlerMessage(enumTransctionStatus.MSG_WRITE_PICTURE, null, null);
            }

            @Override
            public void onClose() {
            }
        });
    }

    /**
     * Names each file from the downloadPicUrl entry at the same index, so pictureList must be in
     * downloadPicUrl order at this point.
     */
    private void writePicture() {
        for (int count = 0; count < pictureList.size(); count++) {
            try {
                String[] tempArray = downloadPicUrl.get(count).split("/");
                String fileName = tempArray[tempArray.length - 1];
                File file = new File(getFilesDir(), fileName);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Quality 100 is ignored for lossless PNG output.
                pictureList.get(count).compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(toString(), "IOException : " + e.toString());
                sendHandlerMessage(enumTransctionStatus.MSG_FAILED, null, Utilities
                        .getString(activity, "gamePay_write_picture_fail"));
                break;
            }
        }
        sendHandlerMessage(enumTransctionStatus.MSG_READ_PICTURE, null, null);
    }

    /**
     * Rebuilds pictureList from the cache for every entry in picUrl, in order, so each bitmap sits
     * at the same index as its payment way.
     */
    private void readPicture() {
        if (pictureList == null) {
            pictureList = new ArrayList<>();
        } else {
            pictureList.clear();
        }

        for (int count = 0; count < picUrl.size(); count++) {
            try {
                String[] tempArray = picUrl.get(count).split("/");
                String fileName = tempArray[tempArray.length - 1];
                File file = new File(getFilesDir(), fileName);
                // A missing file throws FileNotFoundException, an IOException, which is reported
                // as a read failure.
                FileInputStream fileInputStream = new FileInputStream(file);
                Bitmap picture = BitmapFactory.decodeStream(fileInputStream, null, new BitmapFactory.Options());
                fileInputStream.close();
                pictureList.add(picture);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(toString(), "IOException : " + e.toString());
                sendHandlerMessage(enumTransctionStatus.MSG_FAILED, null, Utilities
                        .getString(activity, "gamePay_read_picture_fail"));
                break;
            }
        }
        sendHandlerMessage(enumTransctionStatus.MSG_CREATE_LIST_VIEW, null, null);
    }

    private void createListView() {
        ListView listView = llBillingPage.findViewById(Utilities.getItemID(
                activity, "bp_lv_purchase_list"));
        // onClickListener is given to the adapter, so row taps drive the payment selection.
        listView.setAdapter(new GamePayAdapter(activity, pictureList, payWayList, onClickListener));
    }

    /**
     * Loads the stored order from the "DRARILIO" preferences; "0" as the stored order id means
     * nothing is pending.
     */
    private void checkPreviousOrder() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("DRARILIO", MODE_PRIVATE);
        PreviousOrder.getInstance().setSharedPreferences(sharedPreferences);

        if (PreviousOrder.getInstance().getPreviousOrderId().equalsIgnoreCase("0")) {
            sendHandlerMessage(enumTransctionStatus.MSG_CREATE_ORDER, null, null);
        } else {
            // A pending order is verified first; on success runnable clears this flag and goes on
            // to create the new order.
            isRedoPreviousOrder = true;
            sendHandlerMessage(enumTransctionStatus.MSG_VERIFY, null, null);
        }
    }

    private void executePayment() {
        // TWM needs READ_PHONE_STATE. When checkPermission returns true, the permission list is
        // requested with code 0 and payment resumes in onRequestPermissionsResult.
        if (payWay == enumPayWay.TWM) {
            ArrayList<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.READ_PHONE_STATE);

            if (Permission.getInstance().checkPermission(activity, permissionList)) {
                Permission.getInstance().requestPermissions(activity, Permission.getInstance()
                        .getPermissionList(), 0);
            } else {
                new TWMGamePay(activity,gamePayNotifyListener).pay();
            }
        } else if (payWay == enumPayWay.FET) {
            // The FET flow is started without gamePayNotifyListener.
            new FETGamePay(activity).pay();
        } else {

            // Stays empty when the order reply had no postAry object, and is then posted as an
            // empty body.
            String postData="";

            if(postAry != null) {
                // optString returns "" for missing keys, so every field name is always present in
                // the form, e.g. "payments=X&appid=Y&account=...&orderid=Z".
                postData=
                "payments="+postAry.optString("payments")+
                        "&appid="+postAry.optString("appid")+
                        "&account="+postAry.optString("account")+
                        "&returnUrl="+postAry.optString("returnUrl")+
                        "&amount="+postAry.optString("amount")+
                        "&orderid="+postAry.optString("orderid");
            }
            // The web view is added to llBillingPage and receives the form as a POST body;
            // onBackPressed removes it again.
            new WebViewGamePay(activity,gamePayNotifyListener).
                    createWebView(llBillingPage,"drarilioBilling").
                    postUrl(postData);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 0 matches the request made in executePayment.
        if (requestCode == 0) {
            // Only the first result is checked.
            if (grantResults == null || grantResults.length == 0
                    || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(activity, "Permission is denied", Toast.LENGTH_SHORT).show();
                gamePayNotifyListener.Notify(GamePayNotifyListener.NotifyStatus.ERROR);
            } else {
                // Runs executePayment again, which checks the permission once more before paying.
                executePayment();
            }
        }
    }

    /**
     * Persists the order fields and payType before verification, so an order left unverified can
     * be retried by checkPreviousOrder on a later visit; a successful verification clears it.
     */
    private void saveOrder() {
        PaymentInfo paymentInfo = PaymentInfo.getInstance();

        SharedPreferences sharedPreferences = activity.getSharedPreferences("DRARILIO", MODE_PRIVATE);
        PreviousOrder.getInstance().setSharedPreferences(sharedPreferences);

        PreviousOrder.getInstance().storePreviousOrder(paymentInfo.getV1OrderId(),
                paymentInfo.getOrderId(), paymentInfo.getServerId(),
                paymentInfo.getRoleId(), paymentInfo.getProductId(),
                paymentInfo.getTransactionId(), payType);
    }

    /**
     * Chooses between the stored earlier order and the current PaymentInfo. The local payType
     * hides the field, so the current order uses this.payType.
     */
    private void verifyTransaction() {
        String v1OrderId;
        String orderId;
        String serverId;
        String roleId;
        String productId;
        String transactionId;
        String payType;

        if (isRedoPreviousOrder) {
            PreviousOrder previousOrder = PreviousOrder.getInstance();
            v1OrderId = previousOrder.getPreviousV1OrderId();
            orderId = previousOrder.getPreviousOrderId();
            serverId = previousOrder.getPreviousServerId();
            roleId = previousOrder.getPreviousRoleId();
            productId = previousOrder.getPreviousProductId();
            transactionId = previousOrder.getPreviousTransactionId();
            payType = previousOrder.getPreviousPayType();
        } else {
            PaymentInfo paymentInfo = PaymentInfo.getInstance();
            v1OrderId = paymentInfo.getV1OrderId();
            orderId = paymentInfo.getOrderId();
            serverId = paymentInfo.getServerId();
            roleId = paymentInfo.getRoleId();
            productId = paymentInfo.getProductId();
            transactionId = paymentInfo.getTransactionId();
            payType = this.payType;
        }
        ConnectEngine.getInstance(activity).verifyGamePayTransaction(v1OrderId, orderId,
                serverId, roleId, productId, transactionId, payType);
    }

    /**
     * Without an errorMessage an empty message is sent and errorCode is dropped; with one, the
     * Bundle carries the message and the code only when given.
     */
    private void sendHandlerMessage(enumTransctionStatus status, String errorCode, String errorMessage) {
        if (errorMessage != null) {
            Bundle data = new Bundle();

            if (errorCode != null) {
                data.putString("errorCode", errorCode);
            }
            data.putString("errorMessage", errorMessage);

            Message message = new Message();
            message.what = status.ordinal();
            message.setData(data);

            billingHandler.sendMessage(message);
        } else {
            billingHandler.sendEmptyMessage(status.ordinal());
        }
    }

    /**
     * Creates the dialog once, not cancelable, so the user cannot dismiss it mid-request; the
     * isShowing check prevents showing it twice.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(activity, Utilities
                    .getStyleID(activity, "CommProgressDialog"));
            progressDialog.setMessage(Utilities.getString(activity,"Loading_message"));
            progressDialog.setCancelable(false);
        }
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Posted to the UI thread because it can be called from callbacks off the main thread.
     */
    private void showMsg(final String errorCode, final String errorMessage) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String msg = errorMessage;

                if (errorCode != null && !errorCode.isEmpty()) {
                    // A non-empty code is appended, e.g. message "Failed" with code "500" becomes
                    // "Failed(Code:500)".
                    msg = String.format("%1$s(Code:%2$s)", errorMessage, errorCode);
                }
                // One builder is created lazily and reused for every later message.
                if (messageDialogBuilder == null) {
                    messageDialogBuilder = new MessageDialogBuilder(activity);
                }
                messageDialog = messageDialogBuilder.setMessage(msg).build().show();
            }
        });
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();

            if (tag.equalsIgnoreCase(enumPayWay.TWM.name()) || tag
                    .equalsIgnoreCase(enumPayWay.FET.name())) {
                payWay = enumPayWay.valueOf(tag);
            } else {
                payWay = enumPayWay.WEBVIEW;
            }

            // The view id serves as the row position into the parallel lists.
            int index = v.getId();
            payType = payWayList.get(index);
            platformType = platformTypeList.get(index);
            returnUrl =returnUrlList.get(index);
            // The selection is complete here; the next step is verifying an earlier order or
            // creating a new one.
            checkPreviousOrder();
        }
    };

    private OnConnectCompleteListener onConnectCompleteListener = new OnConnectCompleteListener() {
        @Override
        public void onSuccess(ConnectEngine.API API, JSONObject jsonObject) {
            // Stores the reply in shared fields and lets runnable act on it on the UI thread.
            currentAPI = API;
            connectResult = jsonObject;

            runOnUiThread(runnable);
        }

        @Override
        public void onError(ConnectEngine.ErrorType errorType, com.drarilio.login.Error error) {
            sendHandlerMessage(enumTransctionStatus.MSG_FAILED, error.getErrorCode(), error
                    .getErrorMessage());
        }
    };

    /**
     * Receives payment results from the TWM and web-view flows and from onActivityResult and
     * onRequestPermissionsResult.
     */
    private GamePayNotifyListener gamePayNotifyListener = new GamePayNotifyListener() {

        @Override
        public void Notify(NotifyStatus status) {
            if (status == NotifyStatus.SUCCESS) {
                // The order is saved before verification starts, so a verification that never
                // completes leaves it stored for the next attempt.
                saveOrder();
                sendHandlerMessage(enumTransctionStatus.MSG_VERIFY, null, null);
            } else if (status == NotifyStatus.CANCEL) {
                // cancellation needs no handling here
            } else if (status == NotifyStatus.ERROR) {
                sendHandlerMessage(enumTransctionStatus.MSG_FAILED, null, Utilities.getString(activity,
                        "gamePay_purchase_fail"));
            } else if (status == NotifyStatus.UNFINISH) {
                // Unfinished payments report Unfinish and close the screen.
                sendHandlerMessage(enumTransctionStatus.MSG_UNFINISH, null, null);
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each branch treats code 1 as success; a missing code reads as -1 and counts as
            // failure.
            if (currentAPI == ConnectEngine.API.GET_GAME_PAY_INFO) {
                int code = connectResult.optInt("code", -1);

                if (code == 1) {
                    // Fresh lists replace any from an earlier reply; one entry per item keeps them
                    // parallel.
                    payWayNameList = new LinkedList<>();
                    payWayList = new LinkedList<>();
                    picUrl = new LinkedList<>();
                    platformTypeList = new LinkedList<>();
                    returnUrlList = new LinkedList<>();

                    JSONArray item = connectResult.optJSONArray("item");
                    // An absent or empty item array leaves the lists empty, so checkPicture finds
                    // nothing to download and an empty list is shown.
                    if (item != null && item.length() > 0) {
                        for (int count = 0; count < item.length(); count++) {
                            JSONObject obj = item.optJSONObject(count);
                            payWayNameList.add(obj.optString("name"));
                            payWayList.add(obj.optString("type"));
                            picUrl.add(obj.optString("icon"));
                            platformTypeList.add(obj.optString("platformType"));
                            returnUrlList.add(obj.optString("returnUrl"));
                        }
                    }
                    sendHandlerMessage(enumTransctionStatus.MSG_CHECK_PICTURE, null, null);
                } else {
                    String msg = Utilities.getString(activity, "gamePay_get_payway_info_fail");
                    // The server's "desc" text is shown when present, otherwise the local fallback
                    // string.
                    sendHandlerMessage(enumTransctionStatus.MSG_FAILED, String.valueOf(code),
                            connectResult.optString("desc", msg));
                }
            } else
            if (currentAPI == ConnectEngine.API.GET_PAYMENT_ORDER_ID) {
                PaymentInfo paymentInfo = PaymentInfo.getInstance();
                int code = connectResult.optInt("code", -1);

                if (code == 1) {
                    String orderId = connectResult.optString("orderid");
                    paymentInfo.setOrderId(orderId);

                    String v1OrderId = connectResult.optString("drarilio_v1_oid");
                    paymentInfo.setV1OrderId(v1OrderId);

                    String webViewUrl = connectResult.optString("redirectUrl");
                    paymentInfo.setWebViewUrl(webViewUrl);

                    // Left null when the reply has no postAry, which gives an empty web-view form.
                    postAry=connectResult.optJSONObject("postAry");

                    // TWM orders first map the product id through the TWM product list; the other
                    // ways go straight to payment.
                    if (payType.equalsIgnoreCase("TWM")) {
                        sendHandlerMessage(enumTransctionStatus.MSG_GET_TWM_PRODUCT_LIST, null, null);
                    } else {
                        sendHandlerMessage(enumTransctionStatus.MSG_PURCHASE, null, null);
                    }
                } else {
                    String msg = Utilities.getString(activity, "gamePay_create_order_error");
                    sendHandlerMessage(enumTransctionStatus.MSG_FAILED, String.valueOf(code),
                            connectResult.optString("desc", msg));
                }
            } else if (currentAPI == ConnectEngine.API.GET_TWM_PRODUCT_LIST) {
                int code = connectResult.optInt("code", -1);

                if (code == 1) {
                    JSONArray itemList = connectResult.optJSONArray("itemList");

                    if (itemList != null && itemList.length() > 0) {
                        // The first entry whose goog_productid matches the current product id,
                        // ignoring case, replaces it with the entry's productid; with no match the
                        // id stays unchanged and payment still goes ahead.
                        for (int count = 0; count < itemList.length(); count++) {
                            JSONObject obj = itemList.optJSONObject(count);

                            String googleProductID = obj.optString("goog_productid");
                            if (googleProductID.equalsIgnoreCase(PaymentInfo.getInstance()
                                    .getProductId())) {
                                String productId = obj.optString("productid");
                                PaymentInfo.getInstance().setProductId(productId);
                                break;
                            }
                        }
                        sendHandlerMessage(enumTransctionStatus.MSG_PURCHASE, null, null);
                    } else {
                        sendHandlerMessage(enumTransctionStatus.MSG_FAILED, null, Utilities
                                .getString(activity, "gamePay_get_payway_info_empty"));
                    }
                } else {
                    String msg = Utilities.getString(activity, "gamePay_product_list_empty");
                    sendHandlerMessage(enumTransctionStatus.MSG_FAILED, null,
                            connectResult.optString("desc", msg));
                }
            } else if (currentAPI == ConnectEngine.API.VERIFY_GAME_PAY_TRANSACTION) {
                int code = connectResult.optInt("code", -1);

                if (code == 1) {
                    // Only a verified order is cleared; on failure it stays stored and is verified
                    // again next time.
                    PreviousOrder.getInstance().clearPreviousOrder();

                    // After a stored earlier order is verified, the flow goes on to create the
                    // order the user actually chose.
                    if (isRedoPreviousOrder) {
                        isRedoPreviousOrder = false;
                        sendHandlerMessage(enumTransctionStatus.MSG_CREATE_ORDER, null, null);
                    } else {
                        sendHandlerMessage(enumTransctionStatus.MSG_SUCCESS, null, null);
                    }
                } else {
                    String msg = Utilities.getString(activity, "gamePay_verify_error");
                    sendHandlerMessage(enumTransctionStatus.MSG_FAILED, null,
                            connectResult.optString("desc", msg));
                }
            }
        }
    };

    @Override
    public void onBackPressed() {

        // While the web view is showing, back removes the last child added to the page and clears
        // payWay, so a second back press cancels the purchase.
        if(payWay == enumPayWay.WEBVIEW){
            llBillingPage.removeViewAt(llBillingPage.getChildCount()-1);
            payWay=null;
        }else{
            // In every other state back reports Cancel and closes the screen through the handler.
            billingHandler.sendEmptyMessage(enumTransctionStatus.MSG_CANCEL.ordinal());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
