/*
 * Covers the debug screen, reached from the main screen's navigation menu, whose buttons add a
 * note and a checklist, move a note to the trash, and request and show an ad. Also covers the
 * promotion screen, which loads an app image from a LocalServer and opens the app's page from its
 * button. Main is paused while the debug screen works, then restarted so its list reloads the
 * notes the debug buttons wrote. The server is stopped after every test.
 */
package minovex.daily.note.debug;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.minovex.promotion.bean.AppModel;
import com.minovex.promotion.view.PromotionActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.DebugActivity;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.model.Note;
import minovex.stub.server.LocalServer;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DebugScreenTest extends AppTestBase {

    @After
    public void reset() {
        // Runs after each test, including the one that never starts the server.
        LocalServer.stop();
    }

    @Test
    public void debugScreenAddsANoteAndAChecklistAndDeletesOne() {
        ActivityController<NoteMainActivity> main = Robolectric.buildActivity(NoteMainActivity.class).setup().visible();
        idle(0);
        // The debug entry is fired through the drawer menu; the resulting intent is reused later
        // to open the screen a second time.
        main.get().navigationView.getMenu().performIdentifierAction(R.id.debug, 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DebugActivity> debug = Robolectric.buildActivity(DebugActivity.class, intent).setup();
        main.pause().stop();

        debug.get().findViewById(R.id.addNote).performClick();
        debug.get().findViewById(R.id.addCheckList).performClick();
        // The count is checked with no waiting, so both buttons have written their notes by the
        // time the clicks return.
        assertEquals(2, Note.getAll().size());
        debug.get().onBackPressed();
        debug.pause().stop().destroy();
        main.restart().start().resume();
        idle(500);
        RecyclerView list = currentPage(main.get()).getView().findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // getAll lists newest first here: the checklist (type 4), added second, comes before the
        // note (type 1).
        assertEquals(4, Note.getAll().get(0).type);
        assertEquals(1, Note.getAll().get(1).type);

        DebugActivity again = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
        // deleteNote removed the checklist: the text note stays listed and one note is now in the
        // trash.
        again.findViewById(R.id.deleteNote).performClick();
        assertEquals(1, Note.getAll().size());
        assertEquals(1, Note.getAll().get(0).type);
        assertEquals(1, Note.allTrashed().size());

        again.findViewById(R.id.preRequest).performClick();
        // preRequest reports with a toast at once; showAd answers only after idling, and with no
        // ad loaded its toast reads No ad.
        assertEquals("Ads requested", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.showAd).performClick();
        idle(100);
        assertEquals("No ad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promotionShowsTheAppsImageAndItsButtonOpensTheAppsPage() throws Exception {
        AppModel app = new AppModel();
        // start() returns the server's base URL, and the image path is appended to it using the
        // server's paper id.
        app.image = LocalServer.start() + "/papers/" + LocalServer.FREE_PAPER_ID + "/figure.png";
        app.url = "market://details?id=com.example.promoted";
        PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PromotionActivity.class).putExtra("app_model", app))
                .setup().visible().get();
        View close = promotion.findViewById(R.id.closeImg);
        // Polls up to 250 rounds of 20 ms looper time plus a 20 ms sleep, about 5 s of wall time,
        // until the close button shows; the image drawable is checked only after that.
        for (int i = 0; i < 250 && close.getVisibility() != View.VISIBLE; i++) {
            idle(20);
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, close.getVisibility());
        assertNotNull(((ImageView) promotion.findViewById(R.id.bgImage)).getDrawable());
        View button = promotion.findViewById(R.id.actionBtn);
        assertEquals(View.VISIBLE, button.getVisibility());

        // The action button fires ACTION_VIEW on the app's url and finishes the promotion screen.
        button.performClick();
        Intent page = shadowOf(promotion).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(app.url), page.getData());
        assertTrue(promotion.isFinishing());
    }

    private static Fragment currentPage(NoteMainActivity main) {
        // Reads the fragment for the pager's current page through the adapter's getItem.
        ViewPager pager = main.findViewById(R.id.noteMainViewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }
}
