/*
 * Robolectric tests for labels, across three screens. The first test works in NoteMainActivity,
 * whose tabs show All, one tab per label, and a last tab with an empty title that edits the
 * labels. In that test, labels are added, renamed, recoloured, filled from the editor and from the
 * list selection, reordered by dragging and deleted. The second test drives the editor's label
 * picker, and the third drives the older LabelsActivity. The helpers are grouped as steps, view
 * lookups and data queries. The field main is set only by the first test, so every helper that
 * reads tabs or pages depends on it. settle moves the main looper forward and sleeps a little, so
 * work done on other threads can post back before the next assertion.
 */
package minovex.daily.note.labels;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import minovex.common.storage.Preferences;
import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.LabelsActivity;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.adapter.LabelEditorAdapter;
import minovex.daily.note.adapter.MainViewPagerAdapter;
import minovex.daily.note.adapter.template.ModelAdapter;
import minovex.daily.note.model.Label;
import minovex.daily.note.model.Note;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LabelsTest extends AppTestBase {

    /**
     * Set only by the first test; tab, page and selection helpers read it.
     */
    private ActivityController<NoteMainActivity> main;

    @Test
    public void labelsAreAddedEditedFilledReorderedAndDeleted() throws Exception {
        // Four notes with no label, so all of them appear only under All at first.
        for (String t : new String[]{"A", "B", "C", "E"}) {
            note(t);
        }
        // The flag is stored before setup so the activity reads it on its first start.
        Preferences.setBoolean("key_guide_start", true);
        main = Robolectric.buildActivity(NoteMainActivity.class).setup();
        settle();
        // Work and Home already exist, because nothing here creates them; the last tab has no name
        // view, so tabTitles reports it as an empty string.
        assertEquals(Arrays.asList("All", "Work", "Home", ""), tabTitles());

        // Add two labels on the last tab: two new tabs.
        selectTab(3);
        addLabel("Travel");
        addLabel("Ideas");
        assertEquals(Arrays.asList("All", "Work", "Home", "Travel", "Ideas", ""), tabTitles());

        // Rename and recolour one.
        View row = editRow("Ideas");
        ((EditText) row.findViewById(R.id.editLabelName)).setText("Projects");
        row.findViewById(R.id.done).performClick();
        settle();
        // The row is looked up again by its new name, because the list can rebind its rows after a
        // rename.
        row = editRow("Projects");
        View colors = row.findViewById(R.id.colorSelectorView);
        // Clicking the first visible child of the selector brings color4 into reach; clicking
        // color4 then stores a colour value of 4.
        visibleChild(colors).performClick();
        settle();
        colors.findViewById(R.id.color4).performClick();
        settle();
        Label projects = label("Projects");
        assertEquals(4, projects.color);
        assertEquals(Arrays.asList("All", "Work", "Home", "Travel", "Projects", ""), tabTitles());

        // Move a note into it from the editor.
        selectTab(0);
        noteCard("A").performClick();
        settle();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        // The main activity is paused and stopped while the editor runs, then restarted, the way a
        // real switch between screens happens.
        main.pause().stop();
        ActivityController<NoteActivity> editor = Robolectric.buildActivity(NoteActivity.class, open).setup();
        settle();
        editor.get().findViewById(R.id.move_btn).performClick();
        settle();
        pickLabel(editor.get().getSupportFragmentManager(), "Projects");
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        settle();
        main.restart().resume();
        settle();
        // The note's parentId now holds the label's id.
        assertEquals(projects.id, Note.find(noteId("A")).getParentId());

        // Move two from the list's selection, and one into "Travel".
        moveFromList("Projects", "B", "C");
        moveFromList("Travel", "E");
        selectTab(4);
        // Sorted, because only which notes are listed is checked here, not their order.
        assertEquals(Arrays.asList("A", "B", "C"), sorted(cardTitles()));
        selectTab(3);
        assertEquals(Arrays.asList("E"), cardTitles());

        // Reorder the labels: drag "Projects" above "Travel".
        selectTab(5);
        dragHandle(editRow("Projects"), editRow("Travel"));
        assertEquals(Arrays.asList("All", "Work", "Home", "Projects", "Travel", ""), tabTitles());
        // Label.all returns the labels in their stored order, so the drag has changed the saved
        // order as well as the tabs.
        assertEquals(Arrays.asList("Work", "Home", "Projects", "Travel"), labelTitles());

        // Delete "Travel" with its notes and "Projects" without: its notes stay under "All".
        deleteLabel("Travel", true);
        deleteLabel("Projects", false);
        assertEquals(Arrays.asList("All", "Work", "Home", ""), tabTitles());
        assertEquals(Arrays.asList("Work", "Home"), labelTitles());
        selectTab(0);
        assertEquals(Arrays.asList("A", "B", "C"), sorted(cardTitles()));
        assertEquals(-1, Note.find(noteId("B")).getParentId());
    }

    @Test
    public void editorKeepsAPickedLabelAndARemovedOneStaysRemoved() throws Exception {
        Label work = label("Work");
        long id = note("N", work);

        // Opened from "All": picking the label the note already has keeps it.
        ActivityController<NoteActivity> editor = openEditor(id, -1L);
        editor.get().findViewById(R.id.move_btn).performClick();
        settle();
        pickLabel(editor.get().getSupportFragmentManager(), "Work");
        closeEditor(editor);
        assertEquals(work.id, Note.find(id).getParentId());

        // Opened from "Work": a removed label does not come back when the editor resumes.
        editor = openEditor(id, work.id);
        editor.get().findViewById(R.id.move_btn).performClick();
        settle();
        // The editor's picker runs in move mode, which hides its remove button; its listener is
        // what this case reaches.
        DialogFragment picker = (DialogFragment) editor.get().getSupportFragmentManager().findFragmentByTag("labelPicker");
        picker.getDialog().findViewById(R.id.remove_label).performClick();
        settle();
        // Pausing and resuming checks that resuming does not bring back the label that was
        // removed.
        editor.pause().resume();
        closeEditor(editor);
        assertEquals(-1, Note.find(id).getParentId());
    }

    @Test
    public void olderLabelScreenCreatesLabelsAndRejectsAnEmptyRename() throws Exception {
        ActivityController<LabelsActivity> screen = Robolectric.buildActivity(LabelsActivity.class).setup();
        settle();
        View creator = screen.get().findViewById(R.id.create_label_item);
        ((EditText) creator.findViewById(R.id.label_edit)).setText("Trips");
        creator.findViewById(R.id.confirm).performClick();
        settle();
        // The new label is added after the existing ones.
        assertEquals(Arrays.asList("Work", "Home", "Trips"), labelTitles());

        RecyclerView rv = screen.get().findViewById(R.id.recyclerView);
        View row = rowWithText(rv, R.id.label, "Work");
        row.findViewById(R.id.pencil).performClick();
        ((EditText) row.findViewById(R.id.label_edit)).setText("");
        row.findViewById(R.id.confirm).performClick();
        settle();
        // An empty name keeps the error dialog open, and losing focus afterwards still leaves the
        // name as it was.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        row.findViewById(R.id.label_edit).clearFocus();
        settle();
        assertEquals(Arrays.asList("Work", "Home", "Trips"), labelTitles());

        // The same rows from an adapter built without row callbacks take taps and focus quietly.
        rv.setAdapter(new LabelEditorAdapter(Label.all(), new ArrayList<>(), null, R.layout.label_edit_item));
        settle();
        rowWithText(rv, R.id.label, "Work").findViewById(R.id.pencil).performClick();
        rowWithText(rv, R.id.label, "Work").findViewById(R.id.label_edit).requestFocus();
        assertEquals(Arrays.asList("Work", "Home", "Trips"), labelTitles());
    }

    // ---- steps ----

    private static ActivityController<NoteActivity> openEditor(long id, long parent) throws Exception {
        // _parent selects the tab the editor counts as its origin; the other extras are passed
        // through as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class)
                .putExtra("_type", 1).putExtra("_id", id).putExtra("_parent", parent).putExtra("_color", 9);
        ActivityController<NoteActivity> editor = Robolectric.buildActivity(NoteActivity.class, intent).setup();
        settle();
        return editor;
    }

    private static void closeEditor(ActivityController<NoteActivity> editor) throws Exception {
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        settle();
    }

    private void addLabel(String title) throws Exception {
        RecyclerView rv = editLabelList();
        // getItemCount includes the footer, so the new row lands at rows - 1; with Work and Home
        // the count is 3 and the new row is at position 2.
        int rows = rv.getAdapter().getItemCount();
        ((BaseQuickAdapter) rv.getAdapter()).getFooterLayout().getChildAt(0).performClick();
        settle();
        View row = rv.findViewHolderForAdapterPosition(rows - 1).itemView;
        ((EditText) row.findViewById(R.id.editLabelName)).setText(title);
        row.findViewById(R.id.done).performClick();
        settle();
    }

    private void pickLabel(FragmentManager fm, String title) throws Exception {
        // The picker is found by its fragment tag in whichever manager shows it.
        DialogFragment picker = (DialogFragment) fm.findFragmentByTag("labelPicker");
        RecyclerView rv = picker.getDialog().findViewById(R.id.recyclerView);
        rowWithText(rv, R.id.label, title).performClick();
        settle();
    }

    private void moveFromList(String label, String... titles) throws Exception {
        selectTab(0);
        for (String t : titles) {
            // A long click selects each card, and selection_label then opens the picker in the
            // current page fragment's child manager.
            noteCard(t).performLongClick();
            settle();
        }
        main.get().findViewById(R.id.selection_label).performClick();
        settle();
        pickLabel(currentFragment().getChildFragmentManager(), label);
    }

    /** Presses the row's drag handle and moves it onto the target row, as a finger would. */
    private void dragHandle(View row, View target) throws Exception {
        RecyclerView rv = (RecyclerView) row.getParent();
        View handle = row.findViewById(R.id.dragItemIv);
        Rect r = new Rect();
        handle.getDrawingRect(r);
        // The centre of the handle is converted into the list's coordinates, because that is where
        // the touch events are dispatched.
        rv.offsetDescendantRectToMyCoords(handle, r);
        float x = r.centerX();
        float y = r.centerY();
        // Aims a quarter of the way down the target row, so the drop lands in its upper part.
        float toY = target.getTop() + target.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten steps 20 ms apart, each followed by idling the looper; from y 200 to toY 50,
            // step i sits at 200 - 15i.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, toY, 0));
        settle();
    }

    private void deleteLabel(String title, boolean withNotes) throws Exception {
        editRow(title).findViewById(R.id.editLabelDelete).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.deleteNoteBox)).setChecked(withNotes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    // ---- views ----

    private Fragment currentFragment() {
        ViewPager pager = main.get().findViewById(R.id.noteMainViewPager);
        // Asks the pager adapter for the item at the current index.
        return ((MainViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** Titles of the notes the current tab's list shows, top to bottom. */
    private List<String> cardTitles() {
        RecyclerView rv = currentPage().findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        // Reads the adapter's data rather than its views, so notes scrolled out of view are still
        // counted.
        for (Object item : ((ModelAdapter) rv.getAdapter()).getItems()) {
            titles.add(((Note) item).getTitle());
        }
        return titles;
    }

    private TabLayout tabs() {
        return main.get().findViewById(R.id.tabLayout);
    }

    private List<String> tabTitles() {
        List<String> titles = new ArrayList<>();
        TabLayout tabs = tabs();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View v = tabs.getTabAt(i).getCustomView();
            TextView name = v == null ? null : v.findViewById(R.id.labelNameTv);
            // A tab with no custom view, or with no name view, is reported as an empty string.
            titles.add(name == null ? "" : name.getText().toString());
        }
        return titles;
    }

    private void selectTab(int index) throws Exception {
        ((View) tabs().getTabAt(index).getCustomView().getParent()).performClick();
        settle();
    }

    private View currentPage() {
        return currentFragment().getView();
    }

    private RecyclerView editLabelList() {
        return currentPage().findViewById(R.id.recyclerView);
    }

    private View editRow(String title) {
        return rowWithText(editLabelList(), R.id.editLabelName, title);
    }

    private View noteCard(String title) throws Exception {
        RecyclerView rv = currentPage().findViewById(R.id.recyclerView);
        // Scrolls first so the card is attached; rowWithText searches only attached rows.
        rv.scrollToPosition(cardTitles().indexOf(title));
        settle();
        // The holder view is returned because it is the part that receives the clicks.
        return rowWithText(rv, R.id.title, title).findViewById(R.id.holder);
    }

    private static View rowWithText(RecyclerView rv, int textId, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(textId);
            if (tv != null && text.equals(tv.getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static View visibleChild(View group) {
        ViewGroup g = (ViewGroup) group;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i).getVisibility() == View.VISIBLE) {
                return g.getChildAt(i);
            }
        }
        throw new AssertionError("nothing visible");
    }

    // ---- data ----

    private static Label label(String title) {
        for (Label l : Label.all()) {
            if (title.equals(l.getTitle())) {
                return l;
            }
        }
        // Returns null when no label has that title, and callers do not check for it.
        return null;
    }

    private static List<String> labelTitles() {
        List<String> titles = new ArrayList<>();
        for (Label l : Label.all()) {
            titles.add(l.getTitle());
        }
        return titles;
    }

    private static List<String> sorted(List<String> list) {
        // Sorts the list it is given in place and returns that same list.
        Collections.sort(list);
        return list;
    }

    private static long noteId(String title) {
        for (Note n : Note.getAll()) {
            if (title.equals(n.getTitle())) {
                return n.id;
            }
        }
        throw new AssertionError("no note " + title);
    }

    private static long note(String title) {
        return note(title, null);
    }

    private static long note(String title, Label label) {
        Note note = new Note();
        // No label means parentId -1 and an empty label name, which is the same state shown under
        // All.
        note.parentId = label == null ? -1 : label.id;
        note.setLabel(label == null ? "" : label.getTitle());
        note.type = 1;
        note.setTitle(title);
        note.setBody(title + " body");
        return note.save();
    }

    /** Runs the main looper a while so worker threads can post back and frames get laid out. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 100 ms of looper time plus a 10 ms real sleep give about one second of
        // fake time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
