/*
 * Singleton glue between the app and PurchaseHelper. It lists the products to load, forwards price
 * and buy calls by SKU name, and decides VIP status from the current purchase list. It also posts
 * a BuyCompleteEvent on EventBus, which purchase screens listen for.
 */
package minovex.common.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.minovex.purchase.PurchaseHelper;
import com.minovex.purchase.model.InitCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import minovex.daily.note.eventbus.BuyCompleteEvent;

/**
 * The app's products for PurchaseHelper and the VIP check over its purchase list. VIP means a
 * reported purchase of one of the subscriptions below.
 */
public class MyPurchaseHelper implements InitCallback {

    /**
     * This list is both the catalogue handed to billing and the set that grants VIP, so adding a
     * subscription here affects both.
     */
    private static final List<String> SUBSCRIBE_SKUS = Arrays.asList(
            "sub_one_month", "sub_one_month_no_trial", "sub_12_month_no_trial");

    private static MyPurchaseHelper sInstance;

    private MyPurchaseHelper() {
    }

    public static synchronized MyPurchaseHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MyPurchaseHelper();
        }
        return sInstance;
    }

    @Override
    public List<String> getSubscribeSkuList() {
        // Returns a fresh copy on each call, because Arrays.asList is fixed-size and backs this
        // constant.
        return new ArrayList<>(SUBSCRIBE_SKUS);
    }

    @Override
    public List<String> getInAppSkuList() {
        // There are no one-time products; the method returns an empty list rather than null.
        return new ArrayList<>();
    }

    public String getPriceBySkuName(String sku) {
        return PurchaseHelper.getInstance().getPriceBySkuName(sku);
    }

    public long getPriceAmountMicrosBySkuName(String sku) {
        return PurchaseHelper.getInstance().getPriceAmountMicrosBySkuName(sku);
    }

    public String getPriceCurrencyCodeBySkuName(String sku) {
        return PurchaseHelper.getInstance().getPriceCurrencyCodeBySkuName(sku);
    }

    public void doBuy(Activity activity, String sku) {
        PurchaseHelper.getInstance().buy(activity, sku);
    }

    public boolean isVIP() {
        // A null list reads as not VIP. Null entries are skipped, and the first matching SKU
        // returns true.
        List<Purchase> purchases = PurchaseHelper.getInstance().getPurchaseList();
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase != null && SUBSCRIBE_SKUS.contains(purchase.getSku())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the open screens that a purchase went through.
     */
    public void notifiPurchaseSuccess() {
        EventBus.getDefault().post(new BuyCompleteEvent());
    }
}
