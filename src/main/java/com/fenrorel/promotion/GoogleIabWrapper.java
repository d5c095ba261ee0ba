/*
 * Connects the game to in-app billing and reports products, prices and purchases to native code on
 * the GL thread. init stores the context, builds the listeners and receiver, opens a local SQLite
 * table and connects to billing. When the connection succeeds it queries goods and sends network
 * notices. Each in-app purchase is keyed by its sku followed by its purchase time, so it is
 * reported to the game once and then consumed. A purchase goes through purchaseIAB, launchBuyFlow
 * and the host's onActivityResult. init must run before onResume and onPause, and onDestroy makes
 * every later call and listener a no-op.
 */
package com.fenrorel.promotion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrebex.googleiab.utils.BuyInfo;
import com.ralrebex.googleiab.utils.GoodDetails;
import com.ralrebex.googleiab.utils.GoodsController;
import com.ralrebex.googleiab.utils.IabResult;
import com.ralrebex.googleiab.utils.IabUtils;
import com.ralrebex.googleiab.utils.IabUtils.OnBillingConnFinishedListener;
import com.ralrebex.googleiab.utils.IabUtils.OnBuyFinishedListener;
import com.ralrebex.googleiab.utils.IabUtils.OnConsumeFinishedListener;
import com.ralrebex.googleiab.utils.IabUtils.OnQueryGoodsListener;
import com.ralrebex.googleiab.utils.KeyProducer;

import java.util.List;

/**
 * One shared instance is created on the first getInstance call, and the listeners built in init
 * read this instance's fields when they fire.
 */
public class GoogleIabWrapper {
    private static String TAG = GoogleIabWrapper.class.getSimpleName();
    private static GoogleIabWrapper mInstance = null;

    private ProgressDialog mDialog = null;
    /**
     * Product ids used by every details query. The field is read when each query starts, so ids
     * set before the connection finishes are used by init's first query.
     */
    private List<String> mIapIdList = null;
    /**
     * Inventory from the last successful query made with mOnQueryGoodsListener. It stays null
     * until then: purchaseIAB treats that as an error, and restore treats it as a reason to run a
     * fresh query.
     */
    private GoodsController mGoodsController;

    private IabUtils mIabUtil;
    private BroadcastReceiver mPurchaseUpdatedReceiver;

    private Context mContext;

    private static int REQUEST_CODE = 20035;

    /**
     * Holds one row per in-app purchase already reported to the game, keyed by the tag sku plus
     * purchase time, so repeated queries do not report it twice.
     */
    private static String TABLE_NAME = "PurchaseAndCoinsRecords";
    private SQLiteDatabase mydb;

    /**
     * Shared by init's connection callback, onResume, requestProductsPrices and the
     * purchases-updated receiver, so all of them update the cached inventory and resend prices.
     */
    private OnQueryGoodsListener mOnQueryGoodsListener;


    public static GoogleIabWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new GoogleIabWrapper();
        }
        return mInstance;
    }

    /**
     * The list is kept by reference, not copied, so later changes to it affect the next query.
     */
    public void setIAPIDs(List<String> ids) {
        mIapIdList = ids;
    }

    ////////////////////////////////
    // common
    ////////////////////////////////
    public void init(Context context, String b64PublicKey) {
        // init member properties
        mContext = context;

        // The listeners must exist before setUpConnection, because the connection callback passes
        // mOnQueryGoodsListener straight into the first query.
        initListeners();
        initReceivers();

        // init database
        mydb = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir() + "mydb.db", null);
        // purchaseName stores the purchase tag, and id is only a row counter.
        String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, purchaseName VARCHAR)";
        mydb.execSQL(createTable);

        // init IAB
        String bkey = KeyProducer.getPublicKey() + b64PublicKey;
        // The key handed to the helper is KeyProducer's part followed by the b64PublicKey
        // argument.
        mIabUtil = new IabUtils(context, bkey);
        mIabUtil.setLogEnable(true);
        mIabUtil.setUpConnection(new OnBillingConnFinishedListener() {
            public void onBillingConnDone(IabResult result) {
                // The null check covers onDestroy running before the connection finishes, and a
                // failed connection sends no notices at all.
                if (result.isSuccess() && mIabUtil != null) {
                    mIabUtil.queryGoodsAsync(true, mIapIdList, mOnQueryGoodsListener);

                    noticeNetworkAvailableAsync();

                    sendNetworkAvailableAsync();
                }
            }
        });

    }

    public void onResume() {
        //register broadcastreceiver
        IntentFilter promoFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // Registered on each resume and removed in onPause, so the two calls must stay paired,
        // with init run first to set mContext.
        mContext.registerReceiver(mPurchaseUpdatedReceiver, promoFilter);

        // deal the IAP were bought by user when application paused
        if (mIabUtil != null) {
            mIabUtil.queryGoodsAsync(true, mIapIdList, mOnQueryGoodsListener);
        }
    }

    public void onPause() {
        //unregister broadcastreceiver
        mContext.unregisterReceiver(mPurchaseUpdatedReceiver);
    }

    public void onDestroy() {
        // disconnect IAB
        if (mIabUtil != null) {
            // Clearing the helper turns every public method and every pending listener below into
            // an early return.
            mIabUtil.disconnect();
            mIabUtil = null;
        }

    }

    ///////////////////////
    // IAP
    ///////////////////////
    public void requestProductsPrices() {
        if (mIabUtil != null) {
            mIabUtil.queryGoodsAsync(true, mIapIdList, mOnQueryGoodsListener);
        }
    }

    /**
     * Checks the cached inventory first. A null owned list shows the restore alert, and a
     * non-empty list reports each sku as bought. An empty list, or no inventory yet, falls through
     * to a fresh query with a loading dialog. Skus reported here are not checked against or
     * written to the purchase table.
     */
    public void restore() {
        if (mIabUtil != null) {
            if (mGoodsController != null) {
                List<String> ownedSkus = mGoodsController.getAllOwnedSkus();
                if (ownedSkus == null) {
                    ViewUtils.showAlert(mContext.getString(R.string.restore_issue), mContext.getString(R.string.restore_issue_msg));
                    return;
                }

                if (!ownedSkus.isEmpty()) {
                    for (String sku : ownedSkus) {
                        buyIapSuccessAsync(sku);
                    }
                    return;
                }
            }

            showLoadingDialog("", mContext.getString(R.string.connect_to_gp));
            mIabUtil.queryGoodsAsync(false, null, mRestoreQueryListener);
        }
    }

    /**
     * Runs on the UI thread through PromotionUnitJni. If the cached inventory already holds
     * productId, no buy flow starts: an untracked tag is recorded and reported as success, and a
     * known tag is reported as failure. An in-app item is consumed in both cases.
     */
    public void purchaseIAB(final String productId, final boolean isConsumableProduct) {
        if (mIabUtil != null) {
            if (mGoodsController != null) {
                List<BuyInfo> ownedInfos = mGoodsController.getAllBuyInfos();
                for (BuyInfo info : ownedInfos) {
                    if (productId.equals(info.getSku())) {
                        ViewUtils.showAlert(mContext.getString(R.string.success), mContext.getString(R.string.have_purchase));

                        // For example, sku "gems" bought at time 1700 gives the tag "gems1700",
                        // and that tag is what the table lookup matches.
                        if (!isPurchaseAlreadyRecorded(info.getSku() + info.getPurchaseTime())) {
                            recordPurchase(info.getSku() + info.getPurchaseTime());

                            buyIapSuccessAsync(info.getSku());
                        } else {
                            buyIapFailedAsync();
                        }

                        if (IabUtils.BUY_TYPE_INAPP.equals(info.getItemType())) {
                            mIabUtil.consumeGoodAsync(info, mOnConsumeFinishedListener);
                        }

                        return;
                    }
                }
            } else {
                // Without a successful query there is no inventory to check against, so the
                // purchase is refused rather than risking a second charge.
                ViewUtils.showAlert(mContext.getString(R.string.error), mContext.getString(R.string.purchase_failed));
                buyIapFailedAsync();
                return;
            }

            // A non-consumable product is bought as a subscription, so on success it is reported
            // on every purchase and never consumed.
            String itemType = isConsumableProduct ? IabUtils.BUY_TYPE_INAPP : IabUtils.BUY_TYPE_SUBS;
            // mContext must be an Activity here. The result only arrives if the host activity
            // forwards its onActivityResult to this wrapper.
            mIabUtil.launchBuyFlow((Activity) mContext, productId, itemType, REQUEST_CODE, mBuyFinishedListener, "");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (requestCode == REQUEST_CODE && mIabUtil != null) {
            mIabUtil.handleActivityResult(requestCode, resultCode, data);

        }
    }

    ////////////////////////////
    // inner methods
    //////////////////////////////
    private void initListeners() {
        initOnQueryGoodsListener();
        initOnConsumeFinishedListener();
        initRestoreQueryListener();
        initBuyFinishedListener();
    }

    private void initReceivers() {
        initPurchaseUpdatedReceiver();
    }

    private void initOnQueryGoodsListener() {
        mOnQueryGoodsListener = new OnQueryGoodsListener() {

            public void onQueryGoods(IabResult result, GoodsController goods) {

                if (mIabUtil == null || result.isFailure()) {
                    return;
                }

                // Each successful query replaces the cache, which keeps purchaseIAB and restore in
                // step with the store.
                mGoodsController = goods;

                List<GoodDetails> goodDetails = goods.getAllGoodsDetails();
                for (GoodDetails good : goodDetails) {
                    // Each price goes to the game separately. The single loaded notice follows
                    // only when at least one product came back.
                    sendProductInfoAsync(good.getSku(), good.getPrice());
                }

                if (!goodDetails.isEmpty()) {
                    noticePriceLoadedAsync();
                }

                List<BuyInfo> ownedinfos = mGoodsController.getAllBuyInfos();
                // Only in-app items are recorded, reported and consumed here; subscriptions stay
                // in the cache untouched. Consumption is requested even for tags already in the
                // table, so a purchase whose earlier consume failed is retried without being
                // reported again.
                for (BuyInfo info : ownedinfos) {
                    if (IabUtils.BUY_TYPE_INAPP.equals(info.getItemType())) {
                        recordPurchaseAndNoticeBuyIapSuccess(info.getSku() + info.getPurchaseTime(), info.getSku());

                        mIabUtil.consumeGoodAsync(info, mOnConsumeFinishedListener);
                    }
                }
            }

        };
    }

    private void initOnConsumeFinishedListener() {
        // A successful consume removes the purchase from the cache, so a later purchaseIAB for
        // that sku launches the buy flow. A failed consume leaves it cached until the next query
        // retries it.
        mOnConsumeFinishedListener = new OnConsumeFinishedListener() {
            public void onConsumeFinished(BuyInfo info, IabResult result) {
                if (mIabUtil == null) {
                    return;
                }

                if (result.isSuccess()) {
                    mGoodsController.eraseBuyInfo(info.getSku());
                }

            }
        };
    }

    private void initRestoreQueryListener() {
        mRestoreQueryListener = new OnQueryGoodsListener() {

            public void onQueryGoods(IabResult result, GoodsController goods) {
                // The dialog is hidden first so that every outcome, including failure, clears it.
                hideLoadingDialog();

                if (mIabUtil == null || result.isFailure()) {
                    ViewUtils.showAlert(mContext.getString(R.string.restore_failed), result.getMessage());
                    return;
                }

                // Results from this query are not stored in mGoodsController, so a restore never
                // changes the cached inventory or resends prices.
                List<String> ownedSkus = goods.getAllOwnedSkus();
                if (ownedSkus == null || ownedSkus.isEmpty()) {
                    ViewUtils.showAlert(mContext.getString(R.string.restore_issue), mContext.getString(R.string.restore_issue_msg));
                } else {
                    for (String sku : ownedSkus) {
                        buyIapSuccessAsync(sku);
                    }
                }

            }
        };
    }

    private void initBuyFinishedListener() {
        mBuyFinishedListener = new OnBuyFinishedListener() {

            public void onBuyFinished(IabResult result, BuyInfo info) {

                // On every failure path the game gets buyIapFailed. The alert and the analytics
                // event appear only for real failures that the user did not cancel.
                if (mIabUtil == null || result == null || result.getResponse() == IabUtils.IABUTIL_USER_CANCELED || result.isFailure()) {
                    if (result != null && result.isFailure() && result.getResponse() != IabUtils.IABUTIL_USER_CANCELED) {
                        ViewUtils.showAlert(mContext.getString(R.string.purchase_failed), result.toString());

                        if (info != null) {
                            // The failure event is logged only when purchase info is present; its
                            // name is the sku followed by " failure".
                            FlurryWrapper.logEvent(info.getSku() + " failure");
                        }
                    }

                    buyIapFailedAsync();
                    return;
                }

                // An in-app item is reported only the first time its tag is seen and is then
                // consumed. An item type that is neither in-app nor subscription gets no notice to
                // the game.
                if (IabUtils.BUY_TYPE_INAPP.equals(info.getItemType())) {
                    recordPurchaseAndNoticeBuyIapSuccess(info.getSku() + info.getPurchaseTime(), info.getSku());

                    mIabUtil.consumeGoodAsync(info, mOnConsumeFinishedListener);
                } else if (IabUtils.BUY_TYPE_SUBS.equals(info.getItemType())) {
                    // subscriptions are not recorded
                    buyIapSuccessAsync(info.getSku());
                }

            }
        };
    }

    private void initPurchaseUpdatedReceiver() {
        mPurchaseUpdatedReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                // Any purchases-updated broadcast between onResume and onPause triggers a full
                // query, which records and reports purchases made outside the app.
                mIabUtil.queryGoodsAsync(true, mIapIdList, mOnQueryGoodsListener);
            }
        };
    }

    /**
     * The insert happens before the notice, so the tag is in the table by the time any later query
     * for the same purchase runs.
     */
    private void recordPurchaseAndNoticeBuyIapSuccess(final String purchaseTag, final String productId) {
        if (!isPurchaseAlreadyRecorded(purchaseTag)) {
            recordPurchase(purchaseTag);
            buyIapSuccessAsync(productId);
        }
    }

    /**
     * Uses a bound parameter for the tag; any matching row means the purchase was already
     * reported.
     */
    private boolean isPurchaseAlreadyRecorded(final String purchaseTag) {
        String query = "select " + "purchaseName" + " from " + TABLE_NAME + " where " + "purchaseName" + "=?";
        Cursor cursor = mydb.rawQuery(query, new String[]{purchaseTag});

        return cursor.getCount() > 0;
    }

    private void recordPurchase(final String purchaseTag) {
        String insertPurchase = "insert into " + TABLE_NAME + " (purchaseName) values(?)";
        mydb.execSQL(insertPurchase, new Object[]{purchaseTag});
    }

    //////////////////////////////////
    //      listener
    ///////////////////////////////////
    OnBuyFinishedListener mBuyFinishedListener;

    /**
     * Kept separate from mOnQueryGoodsListener so that restore results do not replace the cache or
     * send price notices.
     */
    OnQueryGoodsListener mRestoreQueryListener;

    /**
     * Shared by the three consume call sites in the query, buy and purchaseIAB paths.
     */
    OnConsumeFinishedListener mOnConsumeFinishedListener;

    ///////////////////////////
    //   UI
    ////////////////
    private void showLoadingDialog(final String title, final String msg) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // An existing dialog is reused, and its title and message are set only when it is
                // created.
                if (mDialog == null) {
                    mDialog = new ProgressDialog(mContext);
                    mDialog.setTitle(title);
                    mDialog.setMessage(msg);
                }

                mDialog.show();
            }
        });

    }

    private void hideLoadingDialog() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                // After hiding, the reference is dropped so the next showLoadingDialog builds a
                // new dialog with its own text.
                if (mDialog != null) {
                    mDialog.hide();
                }

                mDialog = null;
            }
        });
    }

    //////////////////////////////////////
    //        notice game methods
    ////////////////////////////////////
    private void sendProductInfoAsync(final String productId, final String price) {
        // Game notices are posted through BaseActivity's activity to the GL thread, not run on the
        // caller's thread.
        BaseActivity.getActivity().runOnGLThread(new Runnable() {
            public void run() {
                NoticeGameJni.sendProductInfo(productId, price);
            }
        });
    }


    private void noticePriceLoadedAsync() {
        BaseActivity.getActivity().runOnGLThread(new Runnable() {
            public void run() {
                NoticeGameJni.noticePriceLoaded();
            }
        });
    }

    private void buyIapSuccessAsync(final String productID) {
        BaseActivity.getActivity().runOnGLThread(new Runnable() {
            public void run() {
                NoticeGameJni.buySuccessIab(productID);
            }
        });
    }

    private void buyIapFailedAsync() {
        BaseActivity.getActivity().runOnGLThread(new Runnable() {
            public void run() {
                NoticeGameJni.noticeBuyIapFailed();
            }
        });
    }

    /**
     * Goes to the game bridge; the notice below goes to the framework bridge, and init's
     * connection callback sends both.
     */
    private void sendNetworkAvailableAsync() {
        BaseActivity.getActivity().runOnGLThread(new Runnable() {
            public void run() {
                NoticeGameJni.sendNetworkAvailable();
            }
        });
    }

    private void noticeNetworkAvailableAsync() {
        BaseActivity.getActivity().runOnGLThread(new Runnable() {
            public void run() {
                NoticeFrameworkJni.noticeNetworkAvailable();
            }
        });
    }

}
