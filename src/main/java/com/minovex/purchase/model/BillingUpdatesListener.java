/*
 * Callback contract for billing events: one call when the billing client finishes setup, and one
 * for each update of successful purchases.
 */
package com.minovex.purchase.model;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingUpdatesListener {

    /**
     * BillingClient初始化完成后回调
     * 可以在这里进行查询sku等操作
     */
    void onBillingClientSetupFinished();

    /**
     * 支付成功回调
     * 不管是订阅还是内购的商品，购买或自动续费都会触发这个回调
     *
     * @param purchases 支付的成功的订单，可以通过getSku获取商品信息
     */
    void onPurchasesUpdated(List<Purchase> purchases);
}
