/*
 * Holds the product catalogue and the latest purchases for the billing helper. The constructor
 * registers every product name from the InitCallback as a subscription or in-app entry. Queries
 * split those entries by type, arriving SkuDetails are attached to matching entries, and lookups
 * by name return the entry with whatever details it has so far.
 */
package com.minovex.purchase.manager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.minovex.purchase.model.InitCallback;
import com.minovex.purchase.model.sku.AbstractSku;
import com.minovex.purchase.model.sku.InAppSku;
import com.minovex.purchase.model.sku.SubscribeSku;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuManager {
    /** 商品库 */
    private Map<String, /** SKU */
            AbstractSku> mGoodsSkuList;

    /** 购买成功的订单列表 */
    private List<Purchase> mPurchaseList;

    public SkuManager(InitCallback initCallback) {
        mGoodsSkuList = new HashMap<>();

        if (initCallback != null && initCallback.getSubscribeSkuList() != null) {
            for (String sub : initCallback.getSubscribeSkuList()) {
                mGoodsSkuList.put(sub, new SubscribeSku(sub));
            }
        }
        // In-app names are inserted after subscription names, so a name in both lists ends up as
        // an InAppSku, because the later put replaces the earlier one.
        if (initCallback != null && initCallback.getInAppSkuList() != null) {
            for (String sub : initCallback.getInAppSkuList()) {
                mGoodsSkuList.put(sub, new InAppSku(sub));
            }
        }
    }

    /**
     * 获取订阅sku列表
     */
    public List<String> getSubscribeSkuList() {
        // The order follows HashMap iteration, not the order given in the InitCallback.
        List<String> skuList = new ArrayList<>();
        for (Map.Entry<String, AbstractSku> item : mGoodsSkuList.entrySet()) {
            AbstractSku abstractSku = item.getValue();
            if (abstractSku.isSubscribeSku()) {
                skuList.add(abstractSku.getSku());
            }
        }
        return skuList;
    }

    /**
     * 获取购买sku列表
     */
    public List<String> getInAppSkuList() {
        List<String> skuList = new ArrayList<>();
        for (Map.Entry<String, AbstractSku> item : mGoodsSkuList.entrySet()) {
            AbstractSku abstractSku = item.getValue();
            if (!abstractSku.isSubscribeSku()) {
                skuList.add(abstractSku.getSku());
            }
        }
        return skuList;
    }

    /**
     * 拷贝一份支付成功订阅列表
     *
     * @param list 支付成功订阅列表
     */
    public void setPurchaseList(List<Purchase> list) {
        // A null list is ignored and keeps the previous purchases. Otherwise a fresh copy replaces
        // them, so later changes to the caller's list do not leak in.
        if (list == null) return;
        mPurchaseList = new ArrayList<>();
        mPurchaseList.addAll(list);
    }

    /**
     * 获取支付成功的订阅列表
     *
     * @return 订阅列表 可能为null
     */
    public List<Purchase> getPurchaseList() {
        // Stays null until the first non-null setPurchaseList call.
        return mPurchaseList;
    }

    public void setSkuDetailsList(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList == null) return;
        for (SkuDetails details : skuDetailsList) {
            String sku = details.getSku();

            // Details for names that were never registered are dropped. A repeated name overwrites
            // the earlier details on the same entry.
            AbstractSku abstractSku = mGoodsSkuList.get(sku);
            if (abstractSku != null) {
                abstractSku.setSkuDetails(details);
            }
        }
    }

    public AbstractSku findAbstractSkuBySkuName(String sku) {
        return mGoodsSkuList.get(sku);
    }
}
