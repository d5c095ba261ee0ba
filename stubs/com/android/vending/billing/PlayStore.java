/*
 * Stand-in for the Google Play Store's billing service (the store app, package com.android.vending, and
 * its servers are not part of this project). It sells the products of catalogue.json beside it, owns
 * nothing until a paid buy or a test's own addPurchase, and answers every buy unpaid (the user cancels)
 * unless a test's own call to setPaid(true) says otherwise. A paid purchase is signed with the store's
 * own new RSA key, so an app holds no key that verifies it.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStore extends IInAppBillingService.Stub {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private final Context mContext;
    private final Map<String, JSONObject> mCatalogue = new LinkedHashMap<String, JSONObject>();
    // Owned purchases by sku, each {type, purchase data, signature, token}.
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
    private KeyPair mKeys;
    private boolean mPaid = false;
    private int mBuys = 0;

    public PlayStore(Context context) {
        mContext = context;
        try (InputStream in = PlayStore.class.getResourceAsStream("catalogue.json")) {
            JSONArray items = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
            for (int i = 0; i < items.length(); i++) {
                mCatalogue.put(items.getJSONObject(i).getString("productId"), items.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("catalogue.json unreadable", e);
        }
    }

    /** Only a test's own call makes the buys that follow paid. */
    public synchronized void setPaid(boolean paid) {
        mPaid = paid;
    }

    /** Makes the user own sku, as if it had been bought before. */
    public synchronized void addPurchase(String sku, String type) {
        mOwned.put(sku, purchase(sku, type, ""));
    }

    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && isItemType(type)
                ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (apiVersion < 3 || !isItemType(type) || skus == null) {
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            // Products the catalogue lacks are left out.
            if (mCatalogue.containsKey(sku)) {
                details.add(mCatalogue.get(sku).toString());
            }
        }
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        if (!mCatalogue.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
        } else if (mOwned.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
        } else {
            Intent result = new Intent();
            if (mPaid) {
                String[] bought = purchase(sku, type, developerPayload);
                mOwned.put(sku, bought);
                result.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                result.putExtra("INAPP_PURCHASE_DATA", bought[1]);
                result.putExtra("INAPP_DATA_SIGNATURE", bought[2]);
            } else {
                result.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
            }
            Intent screen = new Intent().setClassName("com.android.vending", BuyScreen.class.getName());
            screen.putExtra("result", result);
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            // Each buy gets its own pending intent, with its own outcome.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, ++mBuys, screen,
                    PendingIntent.FLAG_IMMUTABLE));
        }
        return answer;
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
            if (owned.getValue()[0].equals(type)) {
                skus.add(owned.getKey());
                data.add(owned.getValue()[1]);
                signatures.add(owned.getValue()[2]);
            }
        }
        // All purchases fit in one page, so no continuation token is given.
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String[]> it = mOwned.values().iterator(); it.hasNext(); ) {
            if (it.next()[3].equals(purchaseToken)) {
                it.remove();
                return BILLING_RESPONSE_RESULT_OK;
            }
        }
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }

    private static boolean isItemType(String type) {
        return "inapp".equals(type) || "subs".equals(type);
    }

    private String[] purchase(String sku, String type, String developerPayload) {
        try {
            String token = UUID.randomUUID().toString();
            String data = new JSONObject()
                    .put("packageName", mContext.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", token)
                    .toString();
            if (mKeys == null) {
                mKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            }
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(mKeys.getPrivate());
            signer.update(data.getBytes());
            return new String[] {type, data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP), token};
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's buy screen: the user's answer goes back to the buyer as this activity's result. */
    public static class BuyScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent result = getIntent().getParcelableExtra("result");
            int response = result.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
            setResult(response == BILLING_RESPONSE_RESULT_OK ? RESULT_OK : RESULT_CANCELED, result);
            finish();
        }
    }
}
