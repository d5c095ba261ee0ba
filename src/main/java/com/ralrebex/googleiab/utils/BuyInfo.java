package com.ralrebex.googleiab.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play returns it: the purchase data JSON and the item type it was bought as.
 */
public class BuyInfo {
    String mItemType;
    String mSku;
    long mPurchaseTime;
    String mToken;

    public BuyInfo(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mToken = o.optString("purchaseToken");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getToken() {
        return mToken;
    }
}
