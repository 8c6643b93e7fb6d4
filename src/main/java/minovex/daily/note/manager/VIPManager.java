/*
 * Decides VIP status by combining a stored purchase-history flag with the billing helper's live
 * answer, and stores whether the renew dialog was shown. Both flags live in the preferences and
 * default to false.
 */
package minovex.daily.note.manager;

import minovex.common.purchase.MyPurchaseHelper;
import minovex.common.storage.Preferences;

/**
 * VIP state. A purchase seen by the billing helper is recorded as purchase history; the user is
 * VIP only while the billing helper reports an active purchase and one has been recorded.
 */
public class VIPManager {

    private static final String KEY_PURCHASE_HISTORY = "key_vip_purchase_history";
    private static final String KEY_RENEW_NOTIFY = "key_vip_renew_notify";

    private static VIPManager instance;

    public static synchronized VIPManager getInstance() {
        if (instance == null) {
            instance = new VIPManager();
        }
        return instance;
    }

    private VIPManager() {
    }

    public boolean isVIP() {
        // The stored flag is checked first, so the billing helper is not asked until a purchase
        // has been recorded.
        return isPurchaseHistory() && MyPurchaseHelper.getInstance().isVIP();
    }

    public boolean isPurchaseHistory() {
        return Preferences.getBoolean(KEY_PURCHASE_HISTORY, false);
    }

    public void setPurchaseHistory(boolean purchaseHistory) {
        Preferences.setBoolean(KEY_PURCHASE_HISTORY, purchaseHistory);
    }

    /**
     * Whether the renew dialog was already shown.
     */
    public boolean isNotify() {
        return Preferences.getBoolean(KEY_RENEW_NOTIFY, false);
    }

    /**
     * Stored as given; false makes isNotify report the dialog as not yet shown.
     */
    public void setNotify(boolean notify) {
        Preferences.setBoolean(KEY_RENEW_NOTIFY, notify);
    }
}
