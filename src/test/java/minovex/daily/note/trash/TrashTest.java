/*
 * Robolectric tests that drive NoteMainActivity through the recycle bin, starting from notes saved
 * straight to the database. The first test deletes notes from the main list by long-press
 * selection, then restores one, deletes one for good and empties the rest from TrashFragment. It
 * checks the lists through their ModelAdapter items and the database through Note. Every step taps
 * a real view, then settle() runs the main looper with short real sleeps so work posted back from
 * other threads lands before the next assertion. The main field holds the activity controller that
 * screen(), list(), card() and openFromDrawer() all read, so a test must build and set it up
 * before calling any of them.
 */
package minovex.daily.note.trash;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import minovex.common.storage.Preferences;
import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.adapter.MainViewPagerAdapter;
import minovex.daily.note.adapter.template.ModelAdapter;
import minovex.daily.note.db.Controller;
import minovex.daily.note.fragment.TrashFragment;
import minovex.daily.note.model.Label;
import minovex.daily.note.model.Note;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrashTest extends AppTestBase {

    private ActivityController<NoteMainActivity> main;

    @Test
    public void trashedNotesAreRestoredDeletedForGoodAndEmptied() throws Exception {
        // Takes the first label, so the test throws if the database starts with none. T1, filed
        // under it, is the note that tab 1 must show at the end.
        Label work = Label.all().get(0);
        note("T1", work);
        // Only T2's id is kept, so the permanent delete can be checked later with Note.find.
        long t2 = note("T2", null);
        note("T3", null);
        note("T4", null);
        // Stored before setup() so the value is already in place when the activity is created.
        Preferences.setBoolean("key_guide_start", true);
        main = Robolectric.buildActivity(NoteMainActivity.class).setup();
        settle();

        // Delete three notes.
        select("T1", "T2", "T3");
        // The button is clicked after select() has picked the cards; confirm() then accepts the
        // dialog this click leaves as the latest one.
        main.get().findViewById(R.id.selection_delete).performClick();
        settle();
        confirm();
        // Trashed notes leave the main list, so only T4, which was never selected, remains.
        assertEquals(Arrays.asList("T4"), cardTitles());

        // Open the trash: three.
        openFromDrawer("Recycle bin");
        assertTrue(screen() instanceof TrashFragment);
        // The trash order is not asserted, so the titles are sorted before comparing.
        assertEquals(Arrays.asList("T1", "T2", "T3"), sorted(cardTitles()));

        // Restore one.
        select("T1");
        main.get().findViewById(R.id.selection_untrash).performClick();
        settle();
        confirm();
        assertEquals(Arrays.asList("T2", "T3"), sorted(cardTitles()));

        // Delete one for good.
        select("T2");
        main.get().findViewById(R.id.selection_delete).performClick();
        settle();
        confirm();
        assertEquals(Arrays.asList("T3"), cardTitles());
        // Deleting from inside the trash removes the stored note itself, so T2 is not only hidden
        // but gone from the database.
        assertNull(Note.find(t2));

        // Empty the rest: the empty view shows.
        main.get().findViewById(R.id.toolbar_delete_all).performClick();
        settle();
        confirm();
        View page = screen().getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyIv).getVisibility());
        assertEquals("No notes", ((TextView) page.findViewById(R.id.emptyTitleTv)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.emptyDescTv).getVisibility());
        assertEquals(0, Note.allTrashed().size());

        // The restored note is back in the list and in its label's tab.
        openFromDrawer("Notes");
        // T1 came back from the trash beside T4; T2 was deleted for good and T3 went when the
        // trash was emptied.
        assertEquals(Arrays.asList("T1", "T4"), sorted(cardTitles()));
        TabLayout tabs = main.get().findViewById(R.id.tabLayout);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        settle();
        // Restoring kept T1's label, so it is the only note under that tab.
        assertEquals(Arrays.asList("T1"), cardTitles());
    }

    @Test
    public void leavingWhileTheTrashIsEmptiedIsSafe() throws Exception {
        // Trashes the note straight through Controller, passing its id as a string, so the trash
        // holds one note when the activity opens.
        Controller.getInstance().trashNotes(new String[]{String.valueOf(note("T1", null))});
        Preferences.setBoolean("key_guide_start", true);
        main = Robolectric.buildActivity(NoteMainActivity.class).setup();
        settle();
        openFromDrawer("Recycle bin");
        main.get().findViewById(R.id.toolbar_delete_all).performClick();
        settle();
        // The dialog is fetched before the busy block, so that its confirm click can run inside
        // the block.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // withDatabaseBusy comes from AppTestBase, and the test passes only if it returns an empty
        // list. The confirm click, idle(0) and the whole activity teardown all run inside it, so
        // the activity is gone while the emptying it started may still be under way.
        assertEquals(Collections.emptyList(), withDatabaseBusy(() -> {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            main.pause().stop().destroy();
        }));
        // After the block the emptying has still completed, even though the activity that started
        // it was destroyed.
        assertEquals(0, Note.allTrashed().size());
    }

    // ---- steps ----

    private void select(String... titles) throws Exception {
        // Long-presses each card in turn and settles after each, so the next card() lookup sees
        // the list as redrawn after the previous press.
        for (String t : titles) {
            card(t).performLongClick();
            settle();
        }
    }

    /**
     * Clicks the positive button of whatever dialog opened last, so it must directly follow the
     * click that opened the dialog. If that click opened none, an older dialog would be clicked
     * again.
     */
    private static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the drawer and taps the item with that title. */
    private void openFromDrawer(String title) throws Exception {
        // Opens the drawer. The loop below advances the looper 30 times by 16 ms (480 ms in all)
        // and draws the decor view into an off-screen ARGB_8888 bitmap the size of the window each
        // time, so the drawer is laid out and animated as on a device.
        main.get().findViewById(R.id.nav_btn).performClick();
        View decor = main.get().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        // withText finds the item's CheckedTextView label, and the loop climbs to its first
        // ancestor that has a click listener, since the label has none. A title that is not in the
        // drawer gives null, and the loop then throws NullPointerException.
        View item = withText(main.get().navigationView, title);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        settle();
    }

    // ---- views ----

    private Fragment screen() {
        // The trash is shown as its own fragment in R.id.container, while the main screens live in
        // the view pager, so the pager's current page is used when the trash is not shown.
        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        if (shown instanceof TrashFragment) {
            return shown;
        }
        ViewPager pager = main.get().findViewById(R.id.noteMainViewPager);
        return ((MainViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private RecyclerView list() {
        return screen().getView().findViewById(R.id.recyclerView);
    }

    /** Titles of the notes the shown list holds, top to bottom. */
    private List<String> cardTitles() {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's items rather than the row views, so notes scrolled off screen are
        // included; every item is cast to Note.
        for (Object item : ((ModelAdapter) list().getAdapter()).getItems()) {
            titles.add(((Note) item).getTitle());
        }
        return titles;
    }

    private View card(String title) throws Exception {
        RecyclerView rv = list();
        // Scrolls to the card first because only rows that are laid out are children of the
        // RecyclerView. A title that is never found ends in the AssertionError below.
        rv.scrollToPosition(cardTitles().indexOf(title));
        settle();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.title);
            if (tv != null && title.equals(tv.getText().toString())) {
                // Returns the row's holder view, which select() long-presses.
                return rv.getChildAt(i).findViewById(R.id.holder);
            }
        }
        throw new AssertionError("no card " + title);
    }

    /**
     * Depth-first search for the first CheckedTextView whose text equals the title exactly. Other
     * TextViews are passed over, and null means there is no match.
     */
    private static View withText(View view, String text) {
        if (view instanceof CheckedTextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- data ----

    private static List<String> sorted(List<String> list) {
        // Sorts in place and returns the same list; this is harmless because cardTitles() builds a
        // new list on every call.
        Collections.sort(list);
        return list;
    }

    private static long note(String title, Label label) {
        Note note = new Note();
        // A null label gives parentId -1 and an empty label title; otherwise the note takes the
        // label's id and title. Type and color are fixed, the body is the title plus " text", and
        // the id returned by save() is passed back.
        note.parentId = label == null ? -1 : label.id;
        note.setLabel(label == null ? "" : label.getTitle());
        note.type = 1;
        note.color = 9;
        note.setTitle(title);
        note.setBody(title + " text");
        return note.save();
    }

    /** Runs the main looper a while so worker threads can post back and frames get laid out. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 100 ms of looper time, each followed by a 10 ms real sleep. The sleep
        // gives background threads wall-clock time to finish and post, which idling the looper
        // alone does not give them.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
