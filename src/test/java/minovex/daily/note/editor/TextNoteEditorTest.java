/*
 * Drives NoteActivity for text notes and drawings under Robolectric. The activity is started
 * either from intents captured off the main screen's FAB and list or from openEditor, which builds
 * the same extras directly. The editor saves on its own thread when it pauses, so every database
 * check goes through waitFor, which polls for up to about 5 s; the main list also loads on its own
 * thread, so list checks go through waitForRows. Notes are seeded with saved, and the menu, dialog
 * and touch helpers reach the popup menu, alert buttons and drawing canvas. Result codes 103 and
 * 104 are read from the editor's shadow after a delete and after backing out of an empty note.
 */
package minovex.daily.note.editor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.graphics.CanvasView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.activity.PaperShopActivity;
import minovex.daily.note.fragment.DrawingNoteFragment;
import minovex.daily.note.fragment.NoteMainFragment;
import minovex.daily.note.model.Note;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text notes and drawings in NoteActivity: written from the main screen's FAB, saved when the
 * editor pauses, listed in their tab, opened again, coloured, pinned, struck, deleted to the trash.
 */
public class TextNoteEditorTest extends AppTestBase {

    @Test
    public void notesWrittenFromTheFabShowInTheListOfTheirTabAndOpenAgain() throws Exception {
        ActivityController<NoteMainActivity> main = Robolectric.buildActivity(NoteMainActivity.class).setup().visible();
        // A full second of looper time lets the main screen's first load settle before the FAB is
        // used.
        idle(1000);
        write(fab(main.get()), "on all");

        ViewPager pager = main.get().findViewById(R.id.noteMainViewPager);
        // Page 1 is a label tab; its fragment supplies the label id the FAB must pass as _parent.
        pager.setCurrentItem(1);
        idle(200);
        long work = ((NoteMainFragment.GetLabelAttr) currentPage(main.get())).getLabelId();
        Intent underWork = fab(main.get());
        assertEquals(work, underWork.getLongExtra("_parent", 0));
        write(underWork, "at work");
        // Pausing and resuming main is what lets the label page pick up the note just written
        // under it.
        main.pause().resume();
        idle(500);

        RecyclerView list = currentPage(main.get()).getView().findViewById(R.id.recyclerView);
        // The label page shows only its own note as one row, while getAll sees both notes.
        waitForRows(list, 1);
        assertEquals(2, Note.getAll().size());
        assertEquals("at work", Note.getAll(work).get(0).getBody());

        // Row 0's click yields an editor intent carrying that note's id, so the editor opens with
        // the stored body.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<NoteActivity> editor = Robolectric.buildActivity(NoteActivity.class, open).setup();
        assertEquals("at work", ((EditText) editor.get().findViewById(R.id.editor)).getText().toString());
    }

    @Test
    public void newNoteIsSavedWhenTheEditorPauses() throws Exception {
        ActivityController<NoteActivity> editor = openEditor(1, -1);
        type(editor, "milk and eggs");
        ((EditText) editor.get().findViewById(R.id.title)).setText("Shopping");
        // save_btn is clicked, but the database is read only after pause, the point where the
        // editor saves.
        editor.get().findViewById(R.id.save_btn).performClick();
        editor.pause();

        // The lambda returns null until exactly one note exists, so waitFor keeps polling and then
        // returns that note.
        Note note = waitFor(() -> Note.getAll().size() == 1 ? Note.getAll().get(0) : null);
        assertEquals("Shopping", note.getTitle());
        assertEquals("milk and eggs", note.getBody());
        // Saving also finishes the editor.
        assertTrue(editor.get().isFinishing());
    }

    @Test
    public void reopenedNoteShowsItsTextAndSavesTheChange() throws Exception {
        long id = saved("first");
        ActivityController<NoteActivity> editor = openEditor(1, id);
        EditText body = editor.get().findViewById(R.id.editor);
        assertEquals("first", body.getText().toString());
        body.setText("first, changed");
        editor.get().onBackPressed();
        editor.pause();

        // Waiting for the changed body and then counting one note shows the edit updated the row
        // instead of adding a second one.
        waitFor(() -> "first, changed".equals(Note.find(id).getBody()) ? true : null);
        assertEquals(1, Note.getAll().size());
    }

    @Test
    public void colourPickedInTheDialogIsSaved() throws Exception {
        long id = saved("colour me");
        ActivityController<NoteActivity> editor = openEditor(1, id);
        // The palette opens a dialog; choosing theme_blue closes it, and the note's colour reads 3
        // once the editor has paused.
        editor.get().findViewById(R.id.palette_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.theme_blue).performClick();
        assertFalse(dialog.isShowing());
        editor.pause();

        waitFor(() -> Note.find(id).color == 3 ? true : null);
    }

    @Test
    public void pinnedNoteMovesToThePinnedPartOfTheList() throws Exception {
        long older = saved("older");
        saved("newer");
        // Unpinned, the newer note is listed first; after pinning, older moves to index 0.
        assertEquals("newer", Note.getAll().get(0).getBody());

        ActivityController<NoteActivity> editor = openEditor(1, older);
        clickMenu(editor.get(), R.id.action_pinned);
        assertEquals(View.VISIBLE, editor.get().findViewById(R.id.pinIcon).getVisibility());
        editor.pause();

        waitFor(() -> Note.find(older).isPinned() ? true : null);
        assertEquals("older", Note.getAll().get(0).getBody());
    }

    @Test
    public void checkedNoteIsStruckAndSavedChecked() throws Exception {
        long id = saved("done thing");
        ActivityController<NoteActivity> editor = openEditor(1, id);
        clickMenu(editor.get(), R.id.action_check_toggle);
        EditText body = editor.get().findViewById(R.id.editor);
        // A checked note is shown struck through through the body's paint flags.
        assertTrue((body.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        editor.pause();

        waitFor(() -> Note.find(id).isChecked() ? true : null);
    }

    @Test
    public void noteDeletedInTheEditorLeavesTheListWithResult103AndIsInTheTrash() throws Exception {
        long keep = saved("keep");
        long gone = saved("gone");
        ActivityController<NoteMainActivity> main = Robolectric.buildActivity(NoteMainActivity.class).setup().visible();
        idle(1000);
        RecyclerView list = currentPage(main.get()).getView().findViewById(R.id.recyclerView);
        // Two saved notes give two rows; row 0 is the newer one, gone, which the intent's _id
        // confirms.
        waitForRows(list, 2);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(gone, open.getLongExtra("_id", 0));
        ActivityController<NoteActivity> editor = Robolectric.buildActivity(NoteActivity.class, open).setup();
        // The trash button asks first; the positive button confirms, and the editor finishes with
        // result 103.
        editor.get().findViewById(R.id.bottom_btn_trash).performClick();
        positive();
        assertTrue(editor.get().isFinishing());
        assertEquals(103, shadowOf(editor.get()).getResultCode());

        // 103 is handed back to main by hand; main then drops the row without a reload, leaving
        // one adapter item and one child view.
        shadowOf(main.get()).receiveResult(open, 103, shadowOf(editor.get()).getResultIntent());
        idle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, list.getChildCount());
        // keep stays listed, and gone is found only in the trash.
        assertEquals(keep, Note.getAll().get(0).id);
        assertEquals(gone, Note.allTrashed().get(0).id);
    }

    @Test
    public void backingOutOfAnEmptyNewNoteSavesNothing() throws Exception {
        ActivityController<NoteActivity> editor = openEditor(1, -1);
        // Backing out of an untouched new note gives result 104; the sleep leaves time for any
        // background save before the empty database is checked.
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        Thread.sleep(300);

        assertEquals(104, shadowOf(editor.get()).getResultCode());
        assertEquals(0, Note.getAll().size());
    }

    @Test
    public void textSharedInOpensANewNoteHoldingIt() throws Exception {
        // The editor joins the shared subject and text with a newline, so Link and the URL end up
        // on two lines of the body.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setClass(RuntimeEnvironment.getApplication(), NoteActivity.class)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Link")
                .putExtra(Intent.EXTRA_TEXT, "https://example.org");
        ActivityController<NoteActivity> editor = Robolectric.buildActivity(NoteActivity.class, send).setup();
        assertEquals("Link\nhttps://example.org",
                ((EditText) editor.get().findViewById(R.id.editor)).getText().toString());
        editor.get().onBackPressed();
        editor.pause();

        Note note = waitFor(() -> Note.getAll().size() == 1 ? Note.getAll().get(0) : null);
        assertEquals("Link\nhttps://example.org", note.getBody());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawingIsSavedAsAPngInTheBodyAndOpensAgain() throws Exception {
        // Runs in native graphics mode so the canvas really draws and the saved PNG decodes to
        // real pixels.
        ActivityController<NoteActivity> editor = openEditor(2, -1);
        assertTrue(fragment(editor) instanceof DrawingNoteFragment);
        CanvasView canvas = editor.get().findViewById(R.id.canvas);
        editor.get().findViewById(R.id.pen_tool).performClick();
        // With the pen tool on, the stroke from (10,10) to (60,10) passes through (30,10), the
        // pixel later checked for black.
        stroke(canvas, 10, 10, 60, 10);
        editor.get().onBackPressed();
        editor.pause();

        Note note = waitFor(() -> Note.getAll().size() == 1 ? Note.getAll().get(0) : null);
        assertEquals(2, note.type);
        // The body holds the PNG bytes as Base64 with no line wraps, so decoding uses the same
        // NO_WRAP flag.
        byte[] png = Base64.decode(note.getBody(), Base64.NO_WRAP);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Color.BLACK, bitmap.getPixel(30, 10));

        ActivityController<NoteActivity> again = openEditor(2, note.id);
        assertTrue(fragment(again) instanceof DrawingNoteFragment);
    }

    @Test
    public void editorButtonsOpenTheirScreens() throws Exception {
        long id = saved("buttons");
        ActivityController<NoteActivity> editor = openEditor(1, id);
        NoteActivity activity = editor.get();

        // Each button is checked by what it opens: a reminder dialog with a cancel view, the
        // labelPicker fragment, PaperShopActivity, and a share dialog whose shareTxt starts a
        // chooser wrapping the send intent.
        activity.findViewById(R.id.reminder_btn).performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertNotNull(reminder.findViewById(R.id.cancel));
        reminder.dismiss();

        activity.findViewById(R.id.move_btn).performClick();
        idle(0);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("labelPicker"));

        activity.findViewById(R.id.paper_btn).performClick();
        assertEquals(PaperShopActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.bottom_btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareTxt).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the start of the shared text is checked against the body.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("buttons"));
    }

    // Rules and slips of the editor.

    @Test
    public void newNoteBodyHasFocusAndAnOpenedNoteNone() throws Exception {
        ActivityController<NoteActivity> fresh = openEditor(1, -1);
        assertTrue(fresh.get().findViewById(R.id.editor).hasFocus());
        long id = saved("old");
        ActivityController<NoteActivity> old = openEditor(1, id);
        // An opened note's body does not take focus, unlike a new note's.
        assertFalse(old.get().findViewById(R.id.editor).hasFocus());
    }

    @Test
    public void deletingANeverSavedNoteSavesNothing() throws Exception {
        ActivityController<NoteActivity> editor = openEditor(1, -1);
        type(editor, "typed then deleted");
        // A note that was never saved, deleted through the dialog, still returns 103 but leaves
        // nothing in the list or the trash.
        editor.get().findViewById(R.id.bottom_btn_trash).performClick();
        positive();
        editor.pause().stop().destroy();
        Thread.sleep(300);

        assertEquals(103, shadowOf(editor.get()).getResultCode());
        assertEquals(0, Note.getAll().size());
        assertEquals(0, Note.allTrashed().size());
    }

    @Test
    public void emptyingASavedNoteAsksToDeleteAndKeepsItsTextOnCancel() throws Exception {
        long id = saved("keep me");
        ActivityController<NoteActivity> editor = openEditor(1, id);
        // Emptying a saved note and backing out asks whether to delete it; the negative button
        // keeps the stored text, and the editor still finishes.
        type(editor, "");
        editor.get().onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        editor.pause();
        Thread.sleep(300);

        assertTrue(editor.get().isFinishing());
        assertEquals("keep me", Note.find(id).getBody());
    }

    // helpers

    private static Intent fab(NoteMainActivity main) {
        // The FAB's intent is captured rather than run; _type 1 is what the FAB sends for a text
        // note.
        main.findViewById(R.id.fab_note).performClick();
        idle(200);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("_type", 0));
        return intent;
    }

    private static void write(Intent intent, String text) throws Exception {
        // The count is taken first so the wait only succeeds once this write has added exactly one
        // note.
        int before = Note.getAll().size();
        ActivityController<NoteActivity> editor = Robolectric.buildActivity(NoteActivity.class, intent).setup();
        ((EditText) editor.get().findViewById(R.id.editor)).setText(text);
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        waitFor(() -> Note.getAll().size() == before + 1 ? true : null);
    }

    /** The list loads its notes on a thread of its own and posts them to the main thread. */
    private static void waitForRows(RecyclerView list, int rows) {
        // Polls the adapter count through the base class's waitUntil until it equals rows.
        waitUntil(() -> list.getAdapter().getItemCount() == rows);
    }

    private static Fragment currentPage(NoteMainActivity main) {
        ViewPager pager = main.findViewById(R.id.noteMainViewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The same extras as the main screen's FAB (NoteMainActivity.startNoteActivity), on "All". */
    private static ActivityController<NoteActivity> openEditor(int type, long id) {
        // An _id of -1 opens a new note and a saved id opens that note; the other extras match the
        // FAB's so the editor starts the same way.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class)
                .putExtra("start_from", "main")
                .putExtra("_type", type)
                .putExtra("position", 0)
                .putExtra("_id", id)
                .putExtra("_parent", -1L)
                .putExtra("_color", 9);
        ActivityController<NoteActivity> controller = Robolectric.buildActivity(NoteActivity.class, intent).setup();
        idle(0);
        return controller;
    }

    private static long saved(String body) {
        Note note = new Note();
        note.parentId = -1;
        note.type = 1;
        note.setTitle("");
        note.setBody(body);
        note.color = 9;
        // createdAt comes from the clock; the pinning test expects the later of two saves to be
        // listed first.
        note.createdAt = System.currentTimeMillis();
        return note.save();
    }

    private static Object fragment(ActivityController<NoteActivity> editor) {
        // _note_fragment is the tag under which the editor's content fragment is found; the
        // drawing test checks its class.
        return editor.get().getSupportFragmentManager().findFragmentByTag("_note_fragment");
    }

    private static void type(ActivityController<NoteActivity> editor, String text) {
        ((EditText) editor.get().findViewById(R.id.editor)).setText(text);
    }

    private static void positive() {
        // The latest dialog is cast to AlertDialog, so any other dialog type fails here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static void clickMenu(NoteActivity activity, int itemId) {
        // The toolbar menu button opens a PopupWindow whose ListView is found by walking its
        // content view.
        activity.findViewById(R.id.toolbar_menu).performClick();
        idle(0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are MenuItems matched by id; performItemClick receives the index as
            // both position and id.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
                idle(0);
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null when the tree has
        // none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        // Sends four events 10 ms apart: down, a move to the midpoint, a move to the end, and up,
        // so (10,10) to (60,10) passes through (35,10).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The editor saves on a thread of its own; this waits for the database to show the result. */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        // Up to 100 polls 50 ms apart, about 5 s in all, returning the first non-null value; null
        // means the result has not arrived yet.
        for (int i = 0; i < 100; i++) {
            T value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the save did not arrive");
    }
}
