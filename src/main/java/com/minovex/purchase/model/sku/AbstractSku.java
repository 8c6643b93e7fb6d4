/*
 * Base for a product entry that holds its name and the store details attached later. Subclasses
 * report their billing type, and isSubscribeSku derives the subscription flag from that type.
 */
package com.minovex.purchase.model.sku;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

public abstract class AbstractSku {
    /**
     * Null until matching details are stored, so callers must check it before reading prices.
     */
    protected SkuDetails skuDetails;
    protected String sku;

    public AbstractSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return this.sku;
    }

    public boolean isSubscribeSku() {
        return BillingClient.SkuType.SUBS.equals(getType());
    }

    @BillingClient.SkuType
    public abstract String getType();

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
