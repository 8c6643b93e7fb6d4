// Stand-in for the maker's billing façade over Google Play Billing. It answers unpaid: setup
// succeeds, no purchases are reported, SKU queries return no details and a purchase flow ends
// without a purchase. Only a test's call to setTestPurchases makes it report purchases.
package com.minovex.purchase.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.minovex.purchase.model.BillingUpdatesListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {

    private static final String TAG = "BillingManager";

    private static List<Purchase> sTestPurchases = new ArrayList<>();
    private static BillingManager sLastManager;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BillingUpdatesListener mUpdatesListener;
    private int mBillingClientResponseCode = BillingClient.BillingResponse.SERVICE_UNAVAILABLE;

    public BillingManager(Context context, BillingUpdatesListener updatesListener) {
        mUpdatesListener = updatesListener;
        sLastManager = this;
        mHandler.post(() -> {
            mBillingClientResponseCode = BillingClient.BillingResponse.OK;
            mUpdatesListener.onBillingClientSetupFinished();
            queryPurchases();
        });
    }

    /**
     * For tests only: the purchases reported from now on; the current manager reports them at once.
     */
    public static void setTestPurchases(List<Purchase> purchases) {
        sTestPurchases = purchases == null ? new ArrayList<>() : new ArrayList<>(purchases);
        if (sLastManager != null) {
            sLastManager.queryPurchases();
        }
    }

    private void queryPurchases() {
        mUpdatesListener.onPurchasesUpdated(new ArrayList<>(sTestPurchases));
    }

    public void querySkuDetailsAsync(@BillingClient.SkuType String itemType, List<String> skuList,
                                     SkuDetailsResponseListener listener) {
        mHandler.post(() -> listener.onSkuDetailsResponse(BillingClient.BillingResponse.OK,
                new ArrayList<SkuDetails>()));
    }

    public void startPurchaseFlow(Activity activity, String skuId, ArrayList<String> oldSkus,
                                  @BillingClient.SkuType String billingType) {
        Log.i(TAG, "purchase flow for " + skuId + " ended without a purchase");
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }
}
