/*
 * Callers must run setUpConnection first and wait for an OK result. The bind completes
 * asynchronously in onServiceConnected, which checks v3 support, records subscription support,
 * creates the shared Handler and sets mIsSetUp, the flag the other operations check. launchBuyFlow
 * saves the request code, listener and item type that handleActivityResult later needs to verify
 * and report the returned purchase, so the host activity must forward its onActivityResult.
 * Queries and consumption run on new threads and post their listener calls through the Handler.
 * disconnect unbinds and leaves the object permanently disposed.
 */
package com.ralrebex.googleiab.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Helper for Google Play in-app billing (API v3): connects to the billing service,
 * launches the buy flow, queries owned goods and details, and consumes goods.
 */
public class IabUtils {
    // Google play支付服务器成功
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    // 用户在购买对话框点击按钮
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    // Billing service类型无效
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // Google play中尚不支持对应的内购项目，无法购买
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    // 请求中某些内容无效
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    // google play服务器错误
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    // 请求购买的商品已经拥有
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    // 请求消耗的商品尚未拥有
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    // 客户端已与Google Play 的连接已中断
    public static final int BILLING_RESPONSE_RESULT_DISPOSED = 9;

    // Billing response codes, these are the error return value
    public static final int IABUTIL_SEND_INTENT_FAILED = -2001;
    /**
     * These helper codes are negative, so they never coincide with the 0 to 9 Play responses
     * above. A failed signature check is reported as -3002 by queryOwnedGoods but as -3008 by
     * handleActivityResult.
     */
    public static final int IABUTIL_REMOTE_EXCEPTION = -2002;
    public static final int IABUTIL_UNKNOWN_ERROR = -3001;
    public static final int IABUTIL_VIRIFICATION_FAILED = -3002;
    public static final int IABUTIL_BAD_RESPONSE = -3003;
    public static final int IABUTIL_USER_CANCELED = -3004;
    public static final int IABUTIL_INVALID_CONSUMPTION = -3005;
    public static final int IABUTIL_MISSING_TOKEN = -3006;
    public static final int IABUTIL_SUBSCRIPTION_NOT_AVAILABLE = -3007;
    public static final int IABUTIL_VERIFICATION_FAILED = -3008;

    // Key of the purchase data (json) returned for a purchase
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

    // Key of the signature string returned for a purchase
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";

    public static final String RESPONSE_CODE = "RESPONSE_CODE";

    public static final String KEY_BUY_INTENT = "BUY_INTENT";

    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

    // Item type
    public static final String BUY_TYPE_INAPP = "inapp";
    public static final String BUY_TYPE_SUBS = "subs";

    // Save the continuation token for the next call to get the next batch of data
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Supplies the package name for every service call and is used for binding; disconnect sets it
     * to null.
     */
    Context mContext;
    /**
     * Becomes true only after onServiceConnected confirms v3 support; disconnect clears it.
     */
    boolean mIsSetUp = false;
    /**
     * Set by disconnect and never cleared, so a disposed instance cannot be set up again;
     * onServiceConnected also checks it to ignore a late bind.
     */
    boolean mIsDisposed = false;
    boolean mLogEnabled = false;

    // It will be true if subscriptions are supported by the billing service
    boolean mIsSubscriptionSupported = false;

    /**
     * Bound service stub; null before connection, after onServiceDisconnected and after
     * disconnect.
     */
    IInAppBillingService mbService;
    ServiceConnection mbServiceConn;
    OnBuyFinishedListener mBuyListener;
    String mB64PublicKey;
    /**
     * Static, so every instance shares the last Handler created in onServiceConnected; it runs on
     * the thread that delivered that callback.
     */
    private static Handler mHandler = null;
    /**
     * Set by launchBuyFlow and compared by handleActivityResult, which ignores any other request
     * code.
     */
    int mRequestCode;
    /**
     * Item type of the pending purchase, used to build the BuyInfo when the result comes back.
     */
    String mBuyItemType;
    
    public void setLogEnable(Boolean enable) {
        mLogEnabled = enable;
    }

    /**
     * Only stores the context and key; nothing connects until setUpConnection is called.
     */
    public IabUtils(Context ctx, String b64PublicKey) {
        mContext = ctx;
        mB64PublicKey = b64PublicKey;
    }

    public void setUpConnection(final OnBillingConnFinishedListener listener) {
        if (mIsDisposed && listener != null) {
            listener.onBillingConnDone(new IabResult(
                    BILLING_RESPONSE_RESULT_DISPOSED, "Connection disposed."));
            return;
        }
        // A repeat call after a successful setup returns without invoking the listener again.
        if (mIsSetUp) {
            return;
        }
        
        mbServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                debugLog("IAB billing disconnected");
                // Only the stub is dropped here; mIsSetUp stays true, but launchBuyFlow refuses to
                // run with a null service.
                mbService = null;
            }
            public void onServiceConnected(ComponentName name,
                    IBinder service) {
                // Ignores a bind that completes after disconnect.
                if (mIsDisposed) {
                    return;
                }
                // Async query and consume results are posted through this Handler, so they reach
                // the thread that delivers service callbacks.
                mHandler = new Handler();
                mbService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // 检测当前google play是否支持了第三版的内购接口
                    int response = mbService.isBillingSupported(3, mContext.getPackageName(),
                            BUY_TYPE_INAPP);
                    // The listener receives the service's own code and mIsSetUp stays false, so
                    // later calls refuse to run.
                    if (response != BILLING_RESPONSE_RESULT_OK && listener != null) {
                        listener.onBillingConnDone(new IabResult(response, "Failed support iab v3"));
                        mIsSubscriptionSupported = false;
                        return;
                    }

                    // 检测当前google play是否支持了订阅的功能
                    if (mbService.isBillingSupported(3, mContext.getPackageName(), BUY_TYPE_SUBS) 
                            == BILLING_RESPONSE_RESULT_OK) {
                        mIsSubscriptionSupported = true;
                    }
                    debugLog("IAB v3 supported.");
                    mIsSetUp = true;
                } catch (RemoteException e) {
                    if (listener != null) {
                        listener.onBillingConnDone(new IabResult(
                                IABUTIL_REMOTE_EXCEPTION,"RemoteException in connecting iab service."));
                    }
                    e.printStackTrace();
                    return;
                }
                if (listener != null) {
                    listener.onBillingConnDone(new IabResult(BILLING_RESPONSE_RESULT_OK,"Connection success."));
                }
            }
        };
        
        // The Play Store package is set on the intent so the bind targets only its billing
        // service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        
        // An empty match list is reported as billing unavailable; a null list is only logged, and
        // the listener is not called.
        List<ResolveInfo> infos = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        
        if (infos == null){
            Log.e("IAB", "Setting dissupported. Please make sure you have installed google play.");
        }else if (! infos.isEmpty()) {
            // Binding is asynchronous: setup finishes, and the listener hears of it, only in
            // onServiceConnected.
            mContext.bindService(serviceIntent, mbServiceConn, Context.BIND_AUTO_CREATE);
        }else {
            if (listener != null){
                listener.onBillingConnDone(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
        }
    }

    public void disconnect() {
        debugLog("Disconnection billing service.");
        mIsSetUp = false;
        // Unbinding happens before mContext and mbServiceConn are nulled because it needs both.
        if (mbServiceConn != null && mContext != null) {
            mContext.unbindService(mbServiceConn);
        }
        // launchBuyFlow, handleActivityResult, queryGoodsAsync and consumeGoodAsync all check this
        // flag and stop early.
        mIsDisposed = true;
        mContext = null;
        mbService = null;
        mbServiceConn = null;
        mBuyListener = null;
    }

    public boolean isSubscriptionsSupported() {
        return mIsSubscriptionSupported;
    }

    // 利用 startIntentSenderForResult 去启动一个Activity
    public void launchBuyFlow(Activity act, final String sku, final String itemType, int requestCode,
            final OnBuyFinishedListener listener, String extraData) {
        // 开始购买请求
        if (mIsDisposed || (!mIsSetUp) || mbService == null) {
            // Every early failure reaches listener.onBuyFinished with null info. The outcome of a
            // launched flow arrives later through handleActivityResult.
            IabResult r = new IabResult(IABUTIL_BAD_RESPONSE, "Iabutil hasn't connected.");
            if (listener != null) {
                listener.onBuyFinished(r, null);
            }
            return;
        }
        if (itemType.equals(BUY_TYPE_SUBS) && !mIsSubscriptionSupported) {
            IabResult r = 
                    new IabResult(IABUTIL_SUBSCRIPTION_NOT_AVAILABLE, "Subscriptions are not available.");
            if (listener != null) {
                listener.onBuyFinished(r, null);
            }
            return;
        }
        
        try {
            Bundle buyIntentBundle = mbService.getBuyIntent(3, mContext.getPackageName(), sku, itemType,
                    extraData);
            // A Bundle without RESPONSE_CODE yields 0 from getInt, which counts as OK.
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                debugLog("Unable to buy item.");
                if (listener != null) {
                    listener.onBuyFinished(new IabResult(response, "Unable to buy item"), null);
                }
                return;
            }
            // PendingIntent from the service that opens the Play purchase screen.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(KEY_BUY_INTENT);
            // 启动Google play服务器端的购买信息界面
            mRequestCode = requestCode;
            // These are stored before launching so that handleActivityResult can match requestCode and
            // reach this listener.
            mBuyListener = listener;
            mBuyItemType = itemType;
            // The purchase result is delivered to act's onActivityResult with this requestCode;
            // the listener only hears of it once that result is passed to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onBuyFinished(new IabResult(IABUTIL_SEND_INTENT_FAILED, "Intent send failed"), null);
            return;
        } catch (RemoteException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onBuyFinished(new IabResult(IABUTIL_REMOTE_EXCEPTION,"Intent send failed"), null);
            return;
        }
    }

    // 在Activity中调用onActivityResult方法
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) {
            return false;
        }
        if (mIsDisposed || (!mIsSetUp)) {
            return false;
        }
        if (data == null) {
            debugLog("Null intent data in IAB activity result.");
            IabResult result = new IabResult(IABUTIL_BAD_RESPONSE, "Null data in IAB result.");
            if (mBuyListener != null) {
                mBuyListener.onBuyFinished(result, null);
            }
            return true;
        }
        // google play让用户手动进行确认支付，如果用户确认支付
        // google play服务器会生成一个Purchase data 与 signature数据并且，这些数据会被发送给应用程序
        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // 返回表示该开发者的Google play商品的信息
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        // 返回表示该开发者的Google play商品的数据签名，该签名会使用该开发者的商品的生产密钥进行签名
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // There are four cases. Both codes OK goes on to parse and verify; RESULT_OK with an error
        // code reports that code; RESULT_CANCELED reports a user cancel; any other resultCode is
        // unknown.
        if (responseCode == BILLING_RESPONSE_RESULT_OK && resultCode == Activity.RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                IabResult result = new IabResult(IABUTIL_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature");
                if (mBuyListener != null) {
                    mBuyListener.onBuyFinished(result, null);
                }
                return true;
            }
            BuyInfo buyInfo;
            try {
                // The BuyInfo is parsed before verification so the failure message can name the
                // sku. The listener still receives it on a failed check, so callers should look at
                // the result code, not just at a non-null info.
                buyInfo = new BuyInfo(mBuyItemType, purchaseData, dataSignature);
                String sku = buyInfo.getSku();
                if (!Verification.verifyPurchase(mB64PublicKey, purchaseData, dataSignature)) {
                    debugLog("Purchase signature verification FAILED for sku " + sku);
                    IabResult result = new IabResult(IABUTIL_VERIFICATION_FAILED,
                            "Signature verification failed for sku " + sku);
                    if (mBuyListener != null) {
                        mBuyListener.onBuyFinished(result, buyInfo);
                    }
                    return true;
                }
                debugLog("Purchase signature successfully verified.");
            } catch (JSONException e) {
                e.printStackTrace();
                if (mBuyListener != null) {
                    mBuyListener.onBuyFinished(new IabResult(IABUTIL_BAD_RESPONSE,
                            "Failed to parse purchase data."), null);
                }
                return true;
            }
            if (mBuyListener != null) {
                mBuyListener.onBuyFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."),
                        buyInfo);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (mBuyListener != null) {
                mBuyListener.onBuyFinished(
                        new IabResult(responseCode, "Problem purchashing item."),
                        null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (mBuyListener != null) {
                mBuyListener.onBuyFinished(
                        new IabResult(IABUTIL_USER_CANCELED, "User canceled."),
                        null);
            }
        } else {
            if (mBuyListener != null) {
                mBuyListener.onBuyFinished(new IabResult(IABUTIL_UNKNOWN_ERROR, "Unknown buy response."), null);
            }
        }
        return true;
    }
    
    // 查询更新可购买的商品列表
    public void queryGoodsAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final OnQueryGoodsListener listener) {
        // Before setup or after disposal this returns without ever calling the listener.
        if (mIsDisposed || !mIsSetUp) {
            return;
        }
        // The billing calls block, so the query runs on a new thread instead of the caller's.
        new Thread(new Runnable() {
            public void run() {
                // Starts as OK and is replaced by the exception's result; on failure goodsCtr
                // stays null.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                GoodsController goodsCtr = null;
                try {
                    goodsCtr = queryGoods(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult result_f = result;
                final GoodsController goodsctr_f = goodsCtr;
                // Only notify the listener if it is not disposed
                if (mIsDisposed || listener == null) {
                    return;
                }
                // Posted through mHandler so the listener runs on the thread that handled
                // onServiceConnected.
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryGoods(result_f, goodsctr_f);
                    }
                });
            }
        }).start();
    }

    /**
     * Only inapp items are queried. Owned goods come first, then, if asked, details for the owned
     * skus plus moreSkus. Any non-OK code, and any RemoteException or JSONException, becomes an
     * IabException. A signature failure in queryOwnedGoods therefore discards the whole
     * controller, including the purchases that did verify.
     */
    protected GoodsController queryGoods(boolean querySkuDetails, List<String> moreSkus)
            throws IabException {
        try {
            GoodsController goodsCtr = new GoodsController();
            int r = queryOwnedGoods(goodsCtr, BUY_TYPE_INAPP);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(r, "Error querying owned goods");
            }
            if (querySkuDetails) {
                int r1 = queryGoodDetails(BUY_TYPE_INAPP, goodsCtr, moreSkus);
                if (r1 != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r1, "Error querying goods details");
                }
            }
            return goodsCtr;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new IabException(IABUTIL_REMOTE_EXCEPTION, "Remote exception");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IabException(IABUTIL_BAD_RESPONSE, "Error parsing json response");
        }
    }

    int queryOwnedGoods(GoodsController goods, String itemType) throws RemoteException,
            JSONException {
        if (mbService == null) {
            return IABUTIL_BAD_RESPONSE;
        }
        String continueToken = null;
        boolean verificationFailed = false;
        do {
            // Query owned items from server
            Bundle ownedItems = mbService.getPurchases(3, mContext.getPackageName(), itemType, continueToken);
            // A non-OK page returns its code at once, and queryGoods then throws away the pages
            // already read.
            int response = ownedItems.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Bad response.
                return response;
            }
            // All three lists must be present; a missing one fails the whole query rather than
            // just this page.
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                return IABUTIL_BAD_RESPONSE;
            }
            ArrayList<String> ownedSkus = ownedItems.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
            ArrayList<String> purchaseDataList = ownedItems
                    .getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems
                    .getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);

            // Verify each purchase and place the verified ones into the controller
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedSkus.get(i);

                // An unverified purchase is left out but remembered, so the method finishes every
                // page and then returns -3002 instead of OK.
                if (Verification.verifyPurchase(mB64PublicKey, purchaseData, signature)) {
                    debugLog("Sku is owned: " + sku);
                    BuyInfo info = new BuyInfo(itemType, purchaseData,signature);

                    if (TextUtils.isEmpty(info.getToken())) {
                        debugLog("Purchase data: " + purchaseData);
                    }
                    // Place info into purchase controller object
                    goods.addBuyInfo(info);
                }else {
                    verificationFailed = true;
                }
            }
            // A null or empty token ends the loop, so a first page carrying a token followed by a
            // second page without one makes two getPurchases calls.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return verificationFailed ? IABUTIL_VIRIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    int queryGoodDetails(String itemType, GoodsController goodsCtr, List<String> moreSkus)
            throws RemoteException, JSONException {
        // Owned skus of this type come first, then each extra sku not already present; owned [a]
        // with moreSkus [a, b] gives [a, b].
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.addAll(goodsCtr.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            // Add the additional SKUs
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }

        // No skus to query
        if (skuList.size() == 0) {
            // With no skus there is no service call, and the result is OK.
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Put the sku list into the query bundle
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = mbService.getSkuDetails(3, mContext.getPackageName(), itemType, querySkus);

        // Check the response from server 
        if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
            int response = skuDetails.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            } else {
                // Response OK but no details list
                return IABUTIL_BAD_RESPONSE;
            }
        }
        ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
        // Each entry is a JSON string for one sku; a parse error propagates, and queryGoods turns
        // it into IABUTIL_BAD_RESPONSE.
        for (String thisResponse : responseList) {
            GoodDetails d = new GoodDetails(itemType, thisResponse);
            goodsCtr.addGoodDetails(d);
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * 消费商品信息，在消耗商品之后，Google Play 服务器端会将该purchase信息删除
     *
     * Listener is notified on completion
     * This method doesn't block the main thread
     */
    public void consumeGoodAsync(final BuyInfo infoBuy,
            final OnConsumeFinishedListener listener) {
        // As with queryGoodsAsync, nothing is reported when not set up or disposed.
        if (mIsDisposed || !mIsSetUp) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                // Every branch below adds exactly one result, so results.get(0) in the posted
                // callback always finds it.
                final List<IabResult> results = new ArrayList<IabResult>();
                // Only inapp purchases can be consumed; a subscription gets
                // IABUTIL_INVALID_CONSUMPTION without calling the service.
                if (!(infoBuy.mItemType.equals(BUY_TYPE_INAPP))) {
                    results.add(new IabResult(IABUTIL_INVALID_CONSUMPTION, "Invalid consumption."));
                }
                else {
                    String token = infoBuy.getToken();
                    if (token == null || token.equals("")) {
                        results.add(new IabResult(IABUTIL_MISSING_TOKEN, "Missing token."));
                    } 
                    else {
                        try {
                            // Blocking remote call, which is why this runs off the caller's
                            // thread.
                            int response = mbService.consumePurchase(3,
                                    mContext.getPackageName(), token);
                            if (response == BILLING_RESPONSE_RESULT_OK) {
                                results.add(new IabResult(BILLING_RESPONSE_RESULT_OK,
                                        "consumption success"));
                            } else {
                                results.add(new IabResult(response, "Error consuming.."));
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            results.add(new IabResult(IABUTIL_REMOTE_EXCEPTION, "Remote exception."));
                        }
                    }
                }
                // A disconnect during consumption suppresses the callback.
                if (mIsDisposed || listener == null) {
                    return;
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(infoBuy, results.get(0));
                    }
                });
            }
        }).start();
    }

    public interface OnQueryGoodsListener {
        /**
         * Called to notify that a query has finished.
         *
         * @param result The result of the query operation.
         * @param goodsCtr The goods gathered from the query (null if it failed).
         */
        public void onQueryGoods(IabResult result, GoodsController goodsCtr);
    }

    /**
     * Receives OK on success, or on failure the service's code, IABUTIL_REMOTE_EXCEPTION,
     * BILLING_UNAVAILABLE or DISPOSED.
     */
    public interface OnBillingConnFinishedListener {
        
        void onBillingConnDone(IabResult result);
    }

    /**
     * info is non-null only for a verified success or for a failed signature check in
     * handleActivityResult.
     */
    public interface OnBuyFinishedListener {
        void onBuyFinished(IabResult result, BuyInfo info);
    }

    public interface OnConsumeFinishedListener {
        public void onConsumeFinished(BuyInfo info,
                IabResult result);
    }

    /**
     * Silent unless setLogEnable(true) was called; messages go to logcat under the tag Iabutils.
     */
    public void debugLog(String msg) {
        if (mLogEnabled) {
            Log.d("Iabutils", msg);
        }
    }
}
