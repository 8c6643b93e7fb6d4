// Stand-in for Google Play Billing's BillingClient: only the SKU type and response code constants
// the app uses. There is no billing service behind it.
package com.android.billingclient.api;

public abstract class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponse {
        int OK = 0;
        int SERVICE_UNAVAILABLE = 2;
    }
}
