/*
 * Base for purchase screens. Each instance owns a subscriber registered on the default EventBus
 * for the activity's lifetime, and every BuyCompleteEvent becomes a call to the subclass's
 * onPurchaseSuccess. It also gives subclasses a simple error dialog.
 */
package minovex.daily.note.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import minovex.daily.note.eventbus.BuyCompleteEvent;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the screens that lead to a purchase. A BuyCompleteEvent (posted by MyPurchaseHelper
 * when billing reports a subscription) reaches onPurchaseSuccess while the screen is alive.
 * The event goes to a separate subscriber object, so subclasses may still register themselves.
 */
public abstract class BaseSkinPurchaseActivity extends BaseActivity {

    private final PurchaseSubscriber purchaseSubscriber = new PurchaseSubscriber(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with the unregister in onDestroy. EventBus throws if the same
        // object is registered twice, and a missed unregister keeps the activity referenced.
        EventBus.getDefault().register(purchaseSubscriber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(purchaseSubscriber);
    }

    public abstract void onPurchaseSuccess();

    /**
     * Shows a message with one OK button, which only dismisses it.
     */
    public void alertErr(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static class PurchaseSubscriber {
        private final BaseSkinPurchaseActivity activity;

        PurchaseSubscriber(BaseSkinPurchaseActivity activity) {
            this.activity = activity;
        }

        /**
         * MAIN delivers on the UI thread even when the event is posted from a background thread,
         * so onPurchaseSuccess may touch views.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onBuyCompleteEvent(BuyCompleteEvent event) {
            activity.onPurchaseSuccess();
        }
    }
}
