/*
 * One-time product whose getType reports the billing library's in-app product type.
 */
package com.minovex.purchase.model.sku;

import com.android.billingclient.api.BillingClient;

/**
 * A one-time (in-app) product.
 */
public class InAppSku extends AbstractSku {

    public InAppSku(String sku) {
        super(sku);
    }

    @Override
    public String getType() {
        return BillingClient.SkuType.INAPP;
    }
}
