/*
 * Covers the premium paths by driving the buy screen and feeding purchases through
 * BillingManager.setTestPurchases, then reading state from VIPManager and from the views that
 * depend on it. setTestPurchases holds static state, so reset() clears it after every test to keep
 * one test's purchase out of the next. The shine-button test finds the button's worker by the
 * thread's enclosing class, so it depends on the button running a nested Thread subclass.
 */
package minovex.daily.note.premium;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.minovex.purchase.manager.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.BuyDetailsActivity;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.activity.SkinPreviewActivity;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.widget.SlideShineButton;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PremiumTest extends AppTestBase {

    @After
    public void reset() {
        BillingManager.setTestPurchases(null);
    }

    @Test
    public void goPremiumShowsTwoPricesAndTheYearlyPurchaseEndsUnpaid() {
        NoteMainActivity main = Robolectric.buildActivity(NoteMainActivity.class).setup().visible().get();
        BuyDetailsActivity buy = openGoPremium(main);
        // The prices are compared as the exact text shown on each button.
        assertEquals("US$2.99", ((TextView) buy.findViewById(R.id.buy_month_btn)).getText().toString());
        assertEquals("US$1.66", ((TextView) buy.findViewById(R.id.buy_year_btn)).getText().toString());

        // With no purchase reported by billing, the yearly click leaves the user non-VIP, the buy
        // screen open and go-pro still shown.
        buy.findViewById(R.id.buy_year_btn).performClick();
        idle(100);
        assertFalse(VIPManager.getInstance().isVIP());
        assertFalse(buy.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.go_pro_btn).getVisibility());
    }

    @Test
    public void purchaseReportedByBillingRunsTheVipPath() {
        NoteMainActivity main = Robolectric.buildActivity(NoteMainActivity.class).setup().visible().get();
        BuyDetailsActivity buy = openGoPremium(main);
        buy.findViewById(R.id.buy_year_btn).performClick();

        // The purchase is reported only after the click; idle(100) lets it reach VIPManager and
        // the screens that listen for it.
        BillingManager.setTestPurchases(Collections.singletonList(purchase("sub_12_month_no_trial")));
        idle(100);
        assertTrue(VIPManager.getInstance().isVIP());
        assertTrue(buy.isFinishing());
        assertEquals(View.GONE, main.findViewById(R.id.go_pro_btn).getVisibility());
        assertEquals(View.VISIBLE, main.navigationView.getHeaderView(0).findViewById(R.id.vip_icon).getVisibility());

        // For a VIP, a paid paper's preview shows the download row and hides write-on.
        Intent paidPaper = new Intent(RuntimeEnvironment.getApplication(), SkinPreviewActivity.class)
                .putExtra("skin_id", "paid").putExtra("skin_url", "http://127.0.0.1:1/paid.zip")
                .putExtra("skin_is_free", false);
        SkinPreviewActivity preview = Robolectric.buildActivity(SkinPreviewActivity.class, paidPaper).setup().get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.download_ll).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.writeOnBtn).getVisibility());
    }

    @Test
    public void shineButtonShinesAgainWhenReattached() {
        ActivityController<BuyDetailsActivity> buy = Robolectric.buildActivity(BuyDetailsActivity.class).setup().visible();
        ViewGroup content = buy.get().findViewById(android.R.id.content);
        // Adding the button to the window starts its thread and removing it stops it; waitUntil
        // polls because the thread ends on its own schedule.
        SlideShineButton shine = new SlideShineButton(buy.get());
        content.addView(shine, 200, 50);
        idle(100);
        assertTrue(shineThreadRuns());
        content.removeView(shine);
        waitUntil(() -> !shineThreadRuns());
        content.addView(shine, 200, 50);
        idle(100);
        assertTrue(shineThreadRuns());

        buy.pause().stop().destroy();
        waitUntil(() -> !shineThreadRuns());
    }

    private static boolean shineThreadRuns() {
        // Scans every live thread for one whose class is nested in SlideShineButton.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == SlideShineButton.class) {
                return true;
            }
        }
        return false;
    }

    // Rules the VIP state rests on.

    @Test
    public void lapsedSubscriberIsAskedToRenewOnceAndIsNotVip() {
        // A purchase history with no active purchase is enough to trigger the renew prompt on
        // launch.
        VIPManager.getInstance().setPurchaseHistory(true);
        Robolectric.buildActivity(NoteMainActivity.class).setup().visible();
        idle(100);
        Dialog renew = ShadowDialog.getLatestDialog();
        assertNotNull(renew);
        assertTrue(renew instanceof AlertDialog && renew.isShowing());
        assertFalse(VIPManager.getInstance().isVIP());
        renew.dismiss();

        // Clearing the dialog record makes the null on the second launch prove that the prompt was
        // not shown again.
        ShadowDialog.reset();
        Robolectric.buildActivity(NoteMainActivity.class).setup().visible();
        idle(100);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void purchaseOfAnUnknownProductMakesNoVip() {
        Robolectric.buildActivity(NoteMainActivity.class).setup();
        // A product id that none of the app's products match must not grant VIP.
        BillingManager.setTestPurchases(Collections.singletonList(purchase("some_other_app_sku")));
        idle(100);
        assertFalse(VIPManager.getInstance().isVIP());
    }

    private static BuyDetailsActivity openGoPremium(NoteMainActivity main) {
        idle(0);
        main.findViewById(R.id.go_pro_btn).performClick();
        // idle(600) gives the click time to start the buy screen, which is then built from the
        // recorded intent.
        idle(600);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BuyDetailsActivity.class, intent).setup().get();
    }

    private static Purchase purchase(String sku) {
        try {
            // Minimal purchase JSON holding only productId, with an empty signature; the
            // constructor's checked exception is rethrown as AssertionError.
            return new Purchase("{\"productId\":\"" + sku + "\"}", "");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
