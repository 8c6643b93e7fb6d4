/*
 * Exercises the checklist editor inside NoteActivity. A checklist is started from the main
 * screen's checklist FAB, filled by typing, Enter and the footer row, checked, reordered by
 * dragging a handle and trimmed. It is then read back from the main list's card, from a reopened
 * editor and from TestCheckListActivity. Other tests seed a checklist through Note.save with a
 * JSON body, then check that check-all saves every item as checked and that
 * CheckListModel.toggleTrash moves a note into and out of the trash. The row, checkBox, footer and
 * drag helpers find view holders by adapter position, so the row must be laid out, and the local
 * idle pumps the main looper and sleeps so the list's loading thread can post back.
 */
package minovex.daily.note.checklist;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.activity.TestCheckListActivity;
import minovex.daily.note.model.CheckListModel;
import minovex.daily.note.model.Note;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckListTest extends AppTestBase {

    @Test
    public void checklistIsMadeCheckedReorderedAndShownOnItsCard() {
        ActivityController<NoteMainActivity> main = Robolectric.buildActivity(NoteMainActivity.class).setup();
        idle();
        main.get().findViewById(R.id.fab_checklist).performClick();
        idle();
        Intent newChecklist = shadowOf(main.get()).getNextStartedActivity();
        // 4 is the _type the checklist FAB sends; savedChecklist stores the same type, so both
        // paths open the checklist editor.
        assertEquals(4, newChecklist.getIntExtra("_type", 0));
        // Main is only paused and stopped, not destroyed, so it can be restarted later to take the
        // editor's result.
        main.pause().stop();

        ActivityController<NoteActivity> editor = Robolectric.buildActivity(NoteActivity.class, newChecklist).setup();
        idle();
        RecyclerView list = editor.get().findViewById(R.id.recyclerView);
        // two items typed, the first ended with Enter; the third added from the footer
        row(list, 0).append("milk");
        // Appending a newline is how Enter is typed; the editor answers with a new row at position
        // 1, which the next step fills.
        row(list, 0).append("\n");
        idle();
        row(list, 1).append("eggs");
        idle();
        // The footer sits at the last adapter position; clicking its first child adds row 2.
        footer(list).performClick();
        idle();
        row(list, 2).append("bread");
        idle();

        // check "milk", drag "bread" above "eggs" by its handle, delete "eggs"
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkCB).performClick();
        idle();
        // Moving position 2 onto 1 should give milk, bread, eggs, which leaves eggs at position 2
        // for the delete that follows.
        drag(list, 2, 1);
        assertEquals("bread", row(list, 1).getText().toString());
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.closeIv).performClick();
        idle();

        // Back press is where the editor sets its result; tearing the controller down afterwards
        // still leaves the result code and intent readable from its shadow.
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        idle();

        main.restart();
        // The result is delivered by hand with the original request intent, between restart and
        // resume, the same order in which Android delivers results before onResume.
        shadowOf(main.get()).receiveResult(newChecklist, shadowOf(editor.get()).getResultCode(),
                shadowOf(editor.get()).getResultIntent());
        main.resume();
        // The card list is looked up with the library resource class's recyclerView id, not the
        // app's own.
        RecyclerView cards = main.get().findViewById(com.minovex.adlayout.R.id.recyclerView);
        waitUntil(() -> cards.getChildCount() > 0);
        // The card lists only the kept items, milk then bread in the dragged order, so it has two
        // children.
        LinearLayout items = cards.getChildAt(0).findViewById(R.id.checkListItemLL);
        assertEquals(2, items.getChildCount());
        assertEquals("milk", ((TextView) items.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("bread", ((TextView) items.getChildAt(1).findViewById(R.id.name)).getText().toString());

        cards.getChildAt(0).performClick();
        idle();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        NoteActivity reopened = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        idle();
        RecyclerView again = reopened.findViewById(R.id.recyclerView);
        // Three adapter items: the two kept rows plus the footer.
        assertEquals(3, again.getAdapter().getItemCount());
        assertEquals("milk", row(again, 0).getText().toString());
        assertTrue(checkBox(again, 0).isChecked());
        assertEquals("bread", row(again, 1).getText().toString());
        assertFalse(checkBox(again, 1).isChecked());

        // the test screen hosts the same editor on the last saved checklist
        TestCheckListActivity test = Robolectric.buildActivity(TestCheckListActivity.class).setup().get();
        idle();
        RecyclerView hosted = test.findViewById(R.id.recyclerView);
        assertEquals("milk", row(hosted, 0).getText().toString());
        assertEquals("bread", row(hosted, 1).getText().toString());
    }

    @Test
    public void checkAllStrikesEveryItemAndTheEditIsSaved() {
        // The body is a JSON array of name/check objects; the second item starts checked, so
        // check-all has one unchecked item to change.
        long id = savedChecklist("[{\"name\":\"tent\",\"check\":false},{\"name\":\"map\",\"check\":true}]");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class)
                .putExtra("_type", 4).putExtra("_id", id);
        ActivityController<NoteActivity> editor = Robolectric.buildActivity(NoteActivity.class, open).setup();
        idle();
        RecyclerView list = editor.get().findViewById(R.id.recyclerView);
        // Editing the first row before check-all shows that the text edit and the new check flag
        // are saved together.
        row(list, 0).setText("tent and poles");
        editor.get().findViewById(R.id.bottom_btn_check).performClick();
        idle();
        assertTrue(checkBox(list, 0).isChecked());
        // A checked row is also struck through through its paint flags.
        assertTrue((row(list, 0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        Note saved = Note.find(id);
        // The whole body is compared as a string, so the saved JSON must keep name before check
        // and contain no spaces.
        assertEquals("[{\"name\":\"tent and poles\",\"check\":true},{\"name\":\"map\",\"check\":true}]", saved.getBody());
        // Check-all also marks the note itself as checked.
        assertTrue(saved.isChecked());
    }

    @Test
    public void trashedChecklistIsRestored() {
        long id = savedChecklist("[{\"name\":\"tent\",\"check\":false}]");
        CheckListModel model = new CheckListModel(RuntimeEnvironment.getApplication());
        // The boolean picks the direction: false moves the note into the trash and true brings it
        // back, as the two asserts show.
        model.toggleTrash(id, false);
        assertTrue(Note.find(id).isTrashed());
        model.toggleTrash(id, true);
        assertFalse(Note.find(id).isTrashed());
    }

    private static long savedChecklist(String body) {
        Note note = new Note();
        // parentId -1 matches the _parent value the editor intents use for notes on All, and type
        // 4 makes this a checklist.
        note.parentId = -1;
        note.type = 4;
        note.setTitle("Trip");
        note.setBody(body);
        return note.save();
    }

    /** Lets posted work, delays and the list's loading thread run. */
    private static void idle() {
        // Five rounds of 100 ms looper time, each with a 30 ms real sleep, give about 500 ms of
        // scheduled time and 150 ms of wall time for the loader thread; the final idle runs
        // whatever its posts queued.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText row(RecyclerView list, int position) {
        // Throws a NullPointerException rather than an assertion failure when the position is not
        // laid out.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkItemNameEdit);
    }

    private static CheckBox checkBox(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkCB);
    }

    private static View footer(RecyclerView list) {
        // The footer is taken to be the last adapter item, a LinearLayout whose first child is the
        // add control.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return ((LinearLayout) holder.itemView).getChildAt(0);
    }

    /** Presses the drag handle of row from and moves the finger onto row to, a frame at a time. */
    private static void drag(RecyclerView list, int from, int to) {
        View source = list.findViewHolderForAdapterPosition(from).itemView;
        View target = list.findViewHolderForAdapterPosition(to).itemView;
        View handle = source.findViewById(R.id.dragItemIv);
        // The press lands at the handle's horizontal centre and the source row's vertical centre;
        // ending 2 px below the target's top puts the finger just inside that row, so 50 px rows
        // at tops 100 and 50 give y going from 125 to 52.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = source.getTop() + source.getHeight() / 2f;
        float endY = target.getTop() + 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        // Five MOVE events, 16 ms apart, each followed by idling so the drag can follow the finger
        // a frame at a time; with the numbers above, y steps by 14.6 per frame.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 5, 0));
            idle();
        }
        // Lifting at endY drops the row at the target position.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, endY, 0));
        idle();
    }
}
