/*
 * Holds the results of one billing query in memory: product details and purchase records, each
 * keyed by sku, plus a plain sku list. Only code in this package can construct it or add entries,
 * while the public getters read it. Adding a second entry with the same sku replaces the first.
 * The list getters return new copies, except getAllGoodSkus, which hands back the internal list.
 */
package com.ralrebex.googleiab.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsController {


    GoodsController () {
    }
    
    // 查询所有商品的详情
    Map<String, GoodDetails> mSkuMap = new HashMap<String, GoodDetails>();

    // 所有已购买的商品信息
    Map<String, BuyInfo> mBuyInfoMap = new HashMap<String, BuyInfo>();

    // 存放sku_id
    List<String> mGoods = new ArrayList<String>();

    public GoodDetails getGoodDetails(String sku) {
        return mSkuMap.get(sku);
    }
    
    // 获取商品的购买信息
    public BuyInfo getBuyInfo(String itemSku) {
        return mBuyInfoMap.get(itemSku);
    }
    
    // 是否已经购买
    public boolean hasBuyInfo(String sku) {
        return mBuyInfoMap.containsKey(sku);
    }
    
    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }
    
    public void eraseBuyInfo(String sku) {
        if (mBuyInfoMap.containsKey(sku)) {
            mBuyInfoMap.remove(sku);
        }
    }
    
    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mBuyInfoMap.keySet());
    }

    /**
     * Keeps only purchases whose recorded item type equals the argument, such as inapp or subs;
     * the order follows the map's iteration and is not defined.
     */
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (BuyInfo p : mBuyInfoMap.values()) {
            if (p.getItemType().equals(itemType)){
                result.add(p.getSku());
            }
        }
        return result;
    }
    
    public List<BuyInfo> getAllBuyInfos() {
        return new ArrayList<BuyInfo>(mBuyInfoMap.values());
    }
    
    public List<GoodDetails> getAllGoodsDetails() {
        return new ArrayList<GoodDetails>(mSkuMap.values());
    }
    
    // Place into mSkuMap
    void addGoodDetails(GoodDetails d) {
        mSkuMap.put(d.getSku(), d);
    }
    
    // Place into mBuyInfoMap
    void addBuyInfo(BuyInfo p) {
        mBuyInfoMap.put(p.getSku(), p);
    }
    
    // Place into mGoods
    void addGoodSku(String sku) {
        mGoods.add(sku);
    }
    
    // Get the sku list in mGoods
    List<String> getAllGoodSkus() {
        return  mGoods;
    }
}
