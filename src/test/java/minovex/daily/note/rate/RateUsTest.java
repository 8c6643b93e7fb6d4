/*
 * Exercises the rate-us flow from the navigation drawer against LocalServer, a local stub started
 * before and stopped after each test that records feedback posts. Five stars send the user to the
 * store page, fewer open a feedback form whose submission reaches the server off the main thread,
 * and blank input is refused with a toast. tapStar aims at the centre of each fifth of the star
 * row, so openRateDialog also checks that the whole row sits inside its parent.
 */
package minovex.daily.note.rate;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import minovex.common.storage.Preferences;
import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.activity.RateUsActivity;
import minovex.stub.server.LocalServer;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class RateUsTest extends AppTestBase {

    private NoteMainActivity main;

    @Before
    public void openMain() {
        LocalServer.start();
        main = Robolectric.buildActivity(NoteMainActivity.class).setup().visible().get();
        idle(0);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        tapStar(openRateDialog(), 5);
        // Five stars start a view intent for this package's store page and set both rate flags.
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), market.getData());
        assertTrue(Preferences.getBoolean("key_rate_us_made", false));
        assertTrue(Preferences.getBoolean("key_rate_us_clicked", false));
    }

    @Test
    public void twoStarsLeadToTheFeedbackFormWhichPostsIt() throws Exception {
        tapStar(openRateDialog(), 2);
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(RateUsActivity.class.getName(), form.getComponent().getClassName());
        // The form is built from the intent the dialog recorded, so it carries the chosen star.
        RateUsActivity rate = Robolectric.buildActivity(RateUsActivity.class, form).setup().get();

        ((EditText) rate.findViewById(R.id.et_input)).setText("too slow");
        rate.findViewById(R.id.btn_submit).performClick();
        assertTrue(rate.isFinishing());
        // Polls up to 250 times, with 20 ms of looper time and a 20 ms sleep each, about 5 s in
        // all, because the post runs on another thread.
        for (int i = 0; i < 250 && LocalServer.feedbacks().isEmpty(); i++) {
            idle(20);
            Thread.sleep(20);
        }
        assertEquals(1, LocalServer.feedbacks().size());
        Map<String, String> sent = LocalServer.feedbacks().get(0);
        // The star arrives as text, alongside the typed feedback and the package name.
        assertEquals("2", sent.get("star"));
        assertEquals("too slow", sent.get("feedback"));
        assertEquals(main.getPackageName(), sent.get("app"));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        // Built directly with star 2 in rate_us_star, skipping the dialog.
        RateUsActivity rate = Robolectric.buildActivity(RateUsActivity.class,
                new Intent(main, RateUsActivity.class).putExtra("rate_us_star", 2)).setup().get();
        ((EditText) rate.findViewById(R.id.et_input)).setText("   ");
        rate.findViewById(R.id.btn_submit).performClick();
        idle(200);
        assertFalse(rate.isFinishing());
        assertEquals(rate.getString(R.string.feedback_input_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(LocalServer.feedbacks().isEmpty());
    }

    @Test
    public void aboutShowsVersionNameAndCode() {
        main.navigationView.getMenu().performIdentifierAction(R.id.slide_nav_about, 0);
        idle(600);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // Each line joins a label with the build's version name or code.
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        assertEquals("Version code: 1", ((TextView) about.findViewById(R.id.about_version_code)).getText().toString());
    }

    /** The drawer's rate item; returns the rate dialog's star row. */
    private View openRateDialog() {
        main.navigationView.getMenu().performIdentifierAction(R.id.slide_nav_rateus, 0);
        idle(100);
        // The dialog is found by its fragment tag, rate_us_dialog.
        DialogFragment rate = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("rate_us_dialog");
        assertTrue(rate.getDialog().isShowing());
        View stars = rate.getDialog().findViewById(R.id.starView);
        // All five stars show whole.
        View row = (View) stars.getParent();
        // Both edges of the stars lie within the row's padding, so no star is clipped.
        assertTrue(stars.getLeft() >= row.getPaddingLeft() && stars.getRight() <= row.getWidth() - row.getPaddingRight());
        return stars;
    }

    /** A tap on the middle of the star at that place (1 to 5). */
    private void tapStar(View stars, int star) {
        // With zero width every tap would land at x 0.
        if (stars.getWidth() == 0) {
            fail("star row not laid out");
        }
        // Star n's centre is at (2n-1)/10 of the width; for a 500 px row, star 2 gives 150 and
        // star 5 gives 450.
        float x = stars.getWidth() * (2 * star - 1) / 10f;
        float y = stars.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }
}
