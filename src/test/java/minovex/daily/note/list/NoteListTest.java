/*
 * Drives the main note screen end to end under Robolectric. Notes are saved directly through Note,
 * and the activity is built by start(). Each test then acts only through views (toolbar items,
 * long-presses, dialog buttons and synthetic touch events) and reads results back from the list
 * adapter and from Note queries. Every action is followed by settle(), because the list changes
 * only after work posts back to the main looper, so reading cardTitles() earlier would see the old
 * order. The shared main controller is replaced by each start(), so a test that restarts destroys
 * the old activity first.
 */
package minovex.daily.note.list;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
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
import minovex.daily.note.manager.ViewModeStatusManager;
import minovex.daily.note.model.Note;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen keeps every card in view, so a drag never reaches the list's auto-scroll edges. */
@Config(qualifiers = "h900dp")
public class NoteListTest extends AppTestBase {

    /**
     * Controller of the activity under test; start() reassigns it, so the helpers always act on
     * the latest instance.
     */
    private ActivityController<NoteMainActivity> main;

    @Test
    public void listIsSwitchedSearchedEditedBySelectionAndReorderedForGood() throws Exception {
        // Five plain notes of type 1 whose body repeats the title; saved in the order N1 to N5,
        // they give the newest-first order asserted below.
        for (String t : new String[]{"N1", "N2", "N3", "N4", "N5"}) {
            note(t, 1, t + " text");
        }
        // A checklist whose first item was saved blank; "bananas" is only in its second item.
        note("K", 4, "[{\"check\":false},{\"name\":\"bananas\",\"check\":false}]");
        // Set to true before every start() in these tests; it stays stored, so the restart later
        // on sees it too.
        Preferences.setBoolean("key_guide_start", true);
        start();
        // K was saved last, so it leads: with nothing pinned or moved, the list shows the newest
        // note first.
        assertEquals(Arrays.asList("K", "N5", "N4", "N3", "N2", "N1"), cardTitles());
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);

        // The user picks the list view, then switches to the grid and back.
        clickToolbarItem(R.id.action_view_mode);
        // Each press of the view-mode item toggles between the grid and a non-grid layout manager.
        // Three presses leave the list view, which the restart check at the end relies on.
        assertFalse(list().getLayoutManager() instanceof GridLayoutManager);
        clickToolbarItem(R.id.action_view_mode);
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);
        clickToolbarItem(R.id.action_view_mode);
        assertFalse(list().getLayoutManager() instanceof GridLayoutManager);

        // Search a word that is only in a checklist item.
        clickToolbarItem(R.id.action_search);
        // findEditText takes the first EditText found depth first under the search view, and
        // typing there drives the search.
        MaterialSearchView search = main.get().findViewById(R.id.searchView);
        findEditText(search).setText("bananas");
        // Only K matches, through its second checklist item, so a blank first item must not stop
        // the match.
        settle();
        assertEquals(Arrays.asList("K"), cardTitles());
        // Back closes the search, and all six notes show again.
        main.get().onBackPressed();
        settle();
        assertEquals(6, cardTitles().size());

        // Select two notes and give them a colour.
        select("N1", "N2");
        main.get().findViewById(R.id.selection_color).performClick();
        settle();
        // The latest dialog is the colour picker. Picking theme_blue stores colour 3 on both
        // selected notes, replacing the 9 that note() saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.theme_blue).performClick();
        settle();
        assertEquals(3, Note.find(id("N1")).color);
        assertEquals(3, Note.find(id("N2")).color);

        // Pin one: it leads the list.
        select("N2");
        main.get().findViewById(R.id.selection_pinned).performClick();
        settle();
        assertTrue(Note.find(id("N2")).isPinned());
        // Pinned N2 moves ahead of K even though K is newer; the remaining notes keep their order.
        assertEquals(Arrays.asList("N2", "K", "N5", "N4", "N3", "N1"), cardTitles());

        // Delete two (they go to the trash).
        select("N4", "N5");
        main.get().findViewById(R.id.selection_delete).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList("N2", "K", "N3", "N1"), cardTitles());
        assertEquals(2, Note.allTrashed().size());

        // Drag the last one to the top of the unpinned notes.
        drag(card("N1"), card("K"));
        assertEquals(Arrays.asList("N2", "N1", "K", "N3"), cardTitles());

        // After a restart the list keeps its view and its order.
        main.pause().stop().destroy();
        settle();
        start();
        assertFalse(list().getLayoutManager() instanceof GridLayoutManager);
        assertEquals(Arrays.asList("N2", "N1", "K", "N3"), cardTitles());
    }

    @Test
    public void selectingEveryNoteTicksSelectAllAndCheckMarksChecklistItemsToo() throws Exception {
        // The returned ids are kept to read the notes back after the check action.
        long text = note("N1", 1, "N1 text");
        // One of the two items is already checked, so the check action must also mark the
        // unchecked one.
        long list = note("K", 4, "[{\"name\":\"milk\",\"check\":false},{\"name\":\"eggs\",\"check\":true}]");
        Preferences.setBoolean("key_guide_start", true);
        start();

        select("N1", "K");
        CheckBox all = main.get().findViewById(R.id.cb_select_all);
        // Selecting both notes, every note shown, makes select-all both visible and ticked.
        assertTrue(all.isShown() && all.isChecked());
        // The check action marks both notes as checked, and for the checklist it also sets every
        // item's check flag inside the JSON body.
        main.get().findViewById(R.id.selection_check).performClick();
        settle();

        assertTrue(Note.find(text).isChecked());
        assertTrue(Note.find(list).isChecked());
        JSONArray items = new JSONArray(Note.find(list).getBody());
        assertTrue(items.getJSONObject(0).getBoolean("check") && items.getJSONObject(1).getBoolean("check"));
    }

    @Test
    public void untitledChecklistFoundInTheListViewShowsTwoItems() throws Exception {
        // An untitled checklist with three items. The search below leaves it as the only card, so
        // child 0 of the list is its view.
        note("", 4, "[{\"name\":\"milk\",\"check\":false},{\"name\":\"eggs\",\"check\":false},{\"name\":\"tea\",\"check\":false}]");
        note("N1", 1, "N1 text");
        Preferences.setBoolean("key_guide_start", true);
        start();
        clickToolbarItem(R.id.action_view_mode);
        clickToolbarItem(R.id.action_search);
        findEditText(main.get().findViewById(R.id.searchView)).setText("milk");
        settle();
        // In the list view the found card shows two item rows even though the body holds three.
        assertEquals(2, ((ViewGroup) list().getChildAt(0).findViewById(R.id.checkListItemLL)).getChildCount());
    }

    @Test
    public void viewModeSwitchedWhileTheListIsAwayIsShownOnReturn() throws Exception {
        note("N1", 1, "N1 text");
        Preferences.setBoolean("key_guide_start", true);
        start();
        assertTrue(list().getLayoutManager() instanceof GridLayoutManager);

        // The mode is switched elsewhere (another main screen's toolbar) while this one is stopped.
        main.pause().stop();
        // The mode changes through the shared ViewModeStatusManager singleton while the activity
        // is stopped. On restart and resume, the same activity must show the new mode.
        ViewModeStatusManager.getInstance().nextViewMode();
        main.restart().resume();
        settle();
        assertFalse(list().getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void leavingWhileSelectedNotesAreCheckedOrDeletedIsSafe() throws Exception {
        note("N1", 1, "N1 text");
        note("N2", 1, "N2 text");
        Preferences.setBoolean("key_guide_start", true);
        start();
        select("N1");
        // withDatabaseBusy is expected to return an empty list even though the activity is
        // destroyed right after the check click; the check still reaches storage, as the next
        // assert shows.
        assertEquals(Collections.emptyList(), withDatabaseBusy(() -> {
            main.get().findViewById(R.id.selection_check).performClick();
            main.pause().stop().destroy();
        }));
        assertTrue(Note.find(id("N1")).isChecked());

        // start() replaces the destroyed controller with a fresh activity.
        start();
        select("N2");
        main.get().findViewById(R.id.selection_delete).performClick();
        settle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete is confirmed and the activity destroyed with a single idle(0) in between, yet
        // the note still ends up in the trash.
        assertEquals(Collections.emptyList(), withDatabaseBusy(() -> {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            main.pause().stop().destroy();
        }));
        assertEquals(1, Note.allTrashed().size());
    }

    // ---- steps ----

    private void start() throws Exception {
        // setup() runs the activity through create, start, resume and visible.
        main = Robolectric.buildActivity(NoteMainActivity.class).setup();
        settle();
    }

    private void clickToolbarItem(int itemId) throws Exception {
        // findMenuItem returns null when no visible toolbar item has this id, and the click then
        // fails with a NullPointerException.
        ActionMenuItemView item = findMenuItem(main.get().findViewById(R.id.toolbar), itemId);
        item.performClick();
        settle();
    }

    private void select(String... titles) throws Exception {
        for (String t : titles) {
            // Long-presses the cards one at a time, settling between presses so each takes effect
            // before the next card is looked up.
            card(t).performLongClick();
            settle();
        }
    }

    /** Long-presses the card and moves it onto the target card, as a finger would. */
    private void drag(View card, View target) throws Exception {
        RecyclerView rv = list();
        Rect r = new Rect();
        card.getDrawingRect(r);
        // Maps the card's drawing rect into the RecyclerView's coordinates, so the touch starts at
        // the card's centre as the list sees it.
        rv.offsetDescendantRectToMyCoords(card, r);
        float x = r.centerX();
        float y = r.centerY();
        // A quarter of the way down the target is inside its upper half. For example, a target at
        // top 100 with height 200 gives toY 150.
        float toY = target.getTop() + target.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The long-click right after ACTION_DOWN is what picks the card up, as a held finger
        // would.
        card.performLongClick();
        // Ten moves, each 20 ms later in event time and each advancing the looper 20 ms, step y by
        // tenths of the distance. The list can then shift cards gradually rather than in one jump.
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The finger lifts at toY with event time t+300; settle() lets the new order be stored and
        // shown.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, toY, 0));
        settle();
    }

    // ---- views ----

    private RecyclerView list() {
        ViewPager pager = main.get().findViewById(R.id.noteMainViewPager);
        // The list lives in the fragment that the pager's adapter returns for the current page.
        Fragment page = ((MainViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView().findViewById(R.id.recyclerView);
    }

    /** Titles of the notes the list shows, top to bottom. */
    private List<String> cardTitles() {
        List<String> titles = new ArrayList<>();
        // Read from the adapter, not from views, so cards scrolled off screen are included; every
        // item is cast to Note.
        for (Object item : ((ModelAdapter) list().getAdapter()).getItems()) {
            titles.add(((Note) item).getTitle());
        }
        return titles;
    }

    private View card(String title) throws Exception {
        RecyclerView rv = list();
        // Scrolls the card into view first, because only laid-out children can be matched by their
        // title text.
        rv.scrollToPosition(cardTitles().indexOf(title));
        settle();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.title);
            if (tv != null && title.equals(tv.getText().toString())) {
                // Returns the holder view inside the row, which is the view select() and drag()
                // press.
                return rv.getChildAt(i).findViewById(R.id.holder);
            }
        }
        throw new AssertionError("no card " + title);
    }

    private static ActionMenuItemView findMenuItem(View view, int itemId) {
        // Depth-first search that returns the first match, or null when the subtree holds none.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
            return (ActionMenuItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuItemView found = findMenuItem(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- data ----

    private static long id(String title) {
        // Linear scan of all notes; the first equal title wins, so titles must be unique within a
        // test.
        for (Note n : Note.getAll()) {
            if (title.equals(n.getTitle())) {
                return n.id;
            }
        }
        throw new AssertionError("no note " + title);
    }

    /**
     * Saves a top-level note (parentId -1) with colour 9 and returns the id that save() gives
     * back. Here type 1 carries plain text and type 4 a JSON array of checklist items.
     */
    private static long note(String title, int type, String body) {
        Note note = new Note();
        note.parentId = -1;
        note.type = type;
        note.color = 9;
        note.setTitle(title);
        note.setBody(body);
        return note.save();
    }

    /** Runs the main looper a while so worker threads can post back and frames get laid out. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 100 ms of looper time plus a 10 ms real sleep. Looper time fires posted
        // and delayed messages, while the sleep gives background threads real time to finish and
        // post back.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
