package com.ralrebex.googleiab.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details of one product as Google Play returns them in a sku details JSON.
 */
public class GoodDetails {
    String mSku;
    String mPrice;

    public GoodDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
