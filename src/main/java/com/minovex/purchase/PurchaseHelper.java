/*
 * Singleton that sets up billing and keeps product and purchase data for the app. init builds a
 * SkuManager holding every configured product name and a BillingManager that reports back through
 * the inner UpdateListener. Once setup finishes, the listener queries details for subscriptions
 * and in-app products and stores the results in the SkuManager. The price getters and buy then
 * read from that store. Each billing event is also forwarded to an optional outside listener. init
 * must run before any other instance method, because both managers stay null until then.
 */
package com.minovex.purchase;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.minovex.purchase.manager.BillingManager;
import com.minovex.purchase.manager.SkuManager;
import com.minovex.purchase.model.BillingUpdatesListener;
import com.minovex.purchase.model.InitCallback;
import com.minovex.purchase.model.sku.AbstractSku;

import java.util.List;

public class PurchaseHelper {

    private Context mContext;
    private BillingUpdatesListener mForeignUpdateListener;
    private BillingManager mBillingManager;
    private SkuManager mSkuManager;

    /**
     * Bridges BillingManager callbacks into the SkuManager first, then relays them to
     * mForeignUpdateListener if one is set.
     */
    private class UpdateListener implements BillingUpdatesListener {
        /**
         * 在setup完成后会调用，可以在这里进行查询sku等操作
         */
        @Override
        public void onBillingClientSetupFinished() {
            querySkuDetailsAsync(new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode,
                                                 @Nullable List<SkuDetails> skuDetailsList) {
                    // An OK response with an empty list is handled like a failure, so nothing is
                    // stored. Only a non-empty list reaches setSkuDetailsList.
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        if (skuDetailsList.size() == 0) {
                            displayAnErrorIfNeeded();
                        } else {
                            mSkuManager.setSkuDetailsList(skuDetailsList);
                        }
                    } else {
                        displayAnErrorIfNeeded();
                    }
                }
            });

            // The outside listener is told about setup right after the detail queries are started,
            // not after they return, so prices may not be available yet inside its callback.
            if (mForeignUpdateListener != null) {
                mForeignUpdateListener.onBillingClientSetupFinished();
            }
        }

        /**
         * 支付回调，不管是订阅还是内购的商品，购买或自动续费都会触发这个回调
         *
         * @param purchases 支付的成功的订单，可以通过getSku获取商品信息
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // The SkuManager keeps its own copy of the purchases before they are forwarded, so
            // getPurchaseList reflects the latest update.
            mSkuManager.setPurchaseList(purchases);
            if (mForeignUpdateListener != null) {
                mForeignUpdateListener.onPurchasesUpdated(purchases);
            }
        }
    }

    public void init(Context context, InitCallback initCallback) {
        mContext = context;

        //初始化BillingClient
        mBillingManager = new BillingManager(context, new UpdateListener());

        //初始化商品信息
        mSkuManager = new SkuManager(initCallback);
    }

    /**
     * Starts one query for subscription names and one for in-app names. The same listener is
     * passed to both, so it can be called once for each product type.
     */
    public void querySkuDetailsAsync(@NonNull final SkuDetailsResponseListener listener) {
         mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, mSkuManager.getSubscribeSkuList(), listener);
         mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, mSkuManager.getInAppSkuList(), listener);
    }

    /**
     * 通过skuName的获取商品当前的价格
     *
     * 需要在SkuDetailsResponseListener.onSkuDetailsResponse的回调对之后或者支付成功的回调之后才可以使用
     *
     * @param sku skuName
     * @return 商品的价格，获取失败返回null
     */
    public String getPriceBySkuName(String sku) {
        // A null name, an unknown name, or a product whose details have not arrived all fall
        // through to the null result.
        if (sku != null) {
            AbstractSku abstractSku = mSkuManager.findAbstractSkuBySkuName(sku);
            if (abstractSku != null && abstractSku.getSkuDetails() != null) {
                return abstractSku.getSkuDetails().getPrice();
            }
        }
        return null;
    }

    /**
     * 通过skuName的获取商品当前的价格，返回以微单位表示的long数值
     *
     * 需要在SkuDetailsResponseListener.onSkuDetailsResponse的回调对之后或者支付成功的回调之后才可以使用
     *
     * @param sku skuName
     * @return 商品的价格，获取失败返回0
     */
    public long getPriceAmountMicrosBySkuName(String sku) {
        // Micros are millionths of the currency unit, so a price of 0.99 arrives as 990000. Zero
        // here means the lookup failed, not a free product.
        if (sku != null) {
            AbstractSku abstractSku = mSkuManager.findAbstractSkuBySkuName(sku);
            if (abstractSku != null && abstractSku.getSkuDetails() != null) {
                return abstractSku.getSkuDetails().getPriceAmountMicros();
            }
        }
        return 0;
    }

    /**
     * 通过skuName的获取商品当前价格的货币代码
     *
     * 需要在SkuDetailsResponseListener.onSkuDetailsResponse的回调对之后或者支付成功的回调之后才可以使用
     *
     * @param sku skuName
     * @return 商品价格的货币代码，获取失败返回“”，（不会是null）
     */
    public String getPriceCurrencyCodeBySkuName(String sku) {
        if (sku != null) {
            AbstractSku abstractSku = mSkuManager.findAbstractSkuBySkuName(sku);
            if (abstractSku != null && abstractSku.getSkuDetails() != null) {
                return abstractSku.getSkuDetails().getPriceCurrencyCode();
            }
        }
        return "";
    }

    public List<Purchase> getPurchaseList() {
        return mSkuManager.getPurchaseList();
    }

    /**
     * Unknown or null product names return silently without starting a flow. Otherwise the stored
     * name and its type (SUBS or INAPP) decide which purchase flow the BillingManager opens.
     */
    public void buy(
            final Activity activity,
            String sku
    ) {
        if (sku == null) return;
        AbstractSku skuDetails = mSkuManager.findAbstractSkuBySkuName(sku);
        if (skuDetails == null) return;

        mBillingManager.startPurchaseFlow(activity, skuDetails.getSku(), null, skuDetails.getType()
        );
    }

    /**
     * Checks the billing client's response code; no error is displayed.
     */
    private void displayAnErrorIfNeeded() {
        if (mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
            return;
        } else {
        }
    }

    public void setForeignUpdateListener(BillingUpdatesListener listener) {
        mForeignUpdateListener = listener;
    }

    private PurchaseHelper() {
    }

    /**
     * Created lazily by getInstance. Initialised state lives in this single object, so every
     * caller shares one pair of managers.
     */
    private static PurchaseHelper instance;

    public static PurchaseHelper getInstance() {
        // Double-checked creation: the outer check skips locking once the instance exists, and the
        // inner check under the class lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (PurchaseHelper.class) {
                if (instance == null) {
                    instance = new PurchaseHelper();
                }
            }
        }
        return instance;
    }

}
