/*
 * Subscription product whose getType reports the billing library's subscription product type.
 */
package com.minovex.purchase.model.sku;

import com.android.billingclient.api.BillingClient;

/**
 * A subscription product.
 */
public class SubscribeSku extends AbstractSku {

    public SubscribeSku(String sku) {
        super(sku);
    }

    @Override
    public String getType() {
        return BillingClient.SkuType.SUBS;
    }
}
