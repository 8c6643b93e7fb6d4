/*
 * Robolectric test that drives the float window from the settings switch to closing it again. It
 * stores a text note and a checklist note, turns the preference on through the real preference
 * screen, and grants the overlay permission by setting ShadowSettings before returning RESULT_OK.
 * It then builds FloatWindowService from the start intent the app queued and finds the service's
 * WindowRoot among the shadow window manager's views. The card, menu and hide actions are checked
 * against both that window and the database. Each step relies on the state the step before it left
 * behind, so the order of the steps matters.
 */
package minovex.daily.note.floatwindow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

import minovex.common.storage.Preferences;
import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.activity.SettingsActivity;
import minovex.daily.note.bean.CheckItemBean;
import minovex.daily.note.fragment.SettingsFragment;
import minovex.daily.note.model.CheckListModel;
import minovex.daily.note.model.Note;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatWindowTest extends AppTestBase {

    @Test
    public void settingShowsTheWindowAndItsActionsWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Type 1 holds plain text; type 4 holds a body that is the JSON array built from a single
        // check item named milk.
        long textId = note(1, "first note", "first note");
        CheckItemBean milk = new CheckItemBean();
        milk.setName("milk");
        long listId = note(4, "Shopping", CheckListModel.checkItemToJSONArray(Arrays.asList(milk)).toString());

        // turn the setting on: the overlay permission is asked, granted, and the window starts
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        String key = app.getString(R.string.enable_float_window_note_list);
        click(settings, key);
        // Turning the switch on should start an overlay-permission request for a result instead of
        // changing the preference at once.
        ShadowActivity.IntentForResult ask = shadowOf(settings.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        // Granting must happen before the result is delivered, because the result path can only
        // see the permission as it is at that moment.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings.get()).receiveResult(ask.intent, Activity.RESULT_OK, null);
        idle(0);
        assertTrue(((CheckBoxPreference) fragment(settings).findPreference(key)).isChecked());
        // Robolectric only records startService calls, so the service is built by hand from the
        // recorded intent and given create and startCommand with startId 1.
        Intent start = nextService(app);
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, start).create().startCommand(0, 1);
        idle(0);
        View root = floatWindow();
        MyWindow menu = root.findViewById(R.id.menuRoot);

        // a tap on the bubble opens the window with the notes
        tap(menu);
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // There is one card for each of the two stored notes.
        assertEquals(2, list.getAdapter().getItemCount());
        View textCard = card(list, "first note");
        View listCard = card(list, "milk");

        listCard.findViewById(R.id.checkCB).performClick();
        // The check state is read back from the stored body, which proves the click was saved and
        // not only shown.
        assertTrue(CheckListModel.bodyConvertCheckList(Note.find(listId).getBody()).get(0).isCheck());

        textCard.findViewById(R.id.editNote).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(textId, open.getLongExtra("_id", 0));

        // Deleting removes the card from the adapter and the row from the database; both counts go
        // from 2 to 1.
        textCard.findViewById(R.id.deleteNote).performClick();
        idle(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, Note.getAll().size());

        // back hides it, and so does action_hide
        menu.findViewById(R.id.back).performClick();
        // The 500 ms of idling lets the collapse posted to the main looper finish before isShowAll
        // is read.
        idle(500);
        assertFalse(menu.isShowAll());
        // The window is reopened first so that action_hide, sent as a second start command, has
        // something to collapse.
        tap(menu);
        service.withIntent(new Intent(app, FloatWindowService.class).setAction("action_hide")).startCommand(0, 2);
        idle(500);
        assertFalse(menu.isShowAll());

        // add a note: the editor opens for a new note and the window closes
        tap(menu);
        menu.findViewById(R.id.addNote).performClick();
        idle(500);
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), add.getComponent().getClassName());
        // getIntExtra falls back to 0, so reading -1 shows the editor was asked for a new note
        // with an int extra.
        assertEquals(-1, add.getIntExtra("_id", 0));
        // Choosing add also stops the service, which the shadow application records.
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ActivityController<NoteActivity> editor = Robolectric.buildActivity(NoteActivity.class, add).setup();
        ((EditText) editor.get().findViewById(R.id.editor)).setText("from the float window");
        editor.get().findViewById(R.id.save_btn).performClick();
        editor.pause().stop().destroy();
        // The save finishes on another thread, so this polls up to 100 times 50 ms, five seconds
        // at most, for the second note.
        for (int i = 0; i < 100 && Note.getAll().size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, Note.getAll().size());

        // turn the setting off: the service is stopped and the window goes
        click(settings, key);
        // The default of true means this passes only if false was actually stored.
        assertFalse(Preferences.getBoolean(key, true));
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Only destroy runs onDestroy, and that is the point where the window has to be removed
        // from the window manager.
        service.destroy();
        assertNull(root.getParent());
    }

    private static long note(int type, String title, String body) {
        Note note = new Note();
        note.parentId = -1;
        note.type = type;
        note.setTitle(title);
        note.setBody(body);
        return note.save();
    }

    /**
     * Drains the queue of started services and skips intents for other components or with no
     * component; the intents it skips are used up.
     */
    private static Intent nextService(Application app) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && FloatWindowService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("FloatWindowService was not started");
    }

    private static View floatWindow() {
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            // The first view of type WindowRoot is taken to be the float window.
            if (view instanceof WindowRoot) {
                return view;
            }
        }
        throw new AssertionError("no float window shown");
    }

    private static View card(RecyclerView list, String text) {
        // Only attached children are searched, so a card scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (findText(child, text)) {
                return child;
            }
        }
        throw new AssertionError("no card shows " + text);
    }

    private static boolean findText(View view, String text) {
        // contentEquals compares against any CharSequence, including styled text, without
        // converting it first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A quick tap on the collapsed bubble. */
    private static void tap(MyWindow menu) {
        // A down and an up 50 ms apart at the same point look like a tap rather than a drag, and
        // after 100 ms the window must be expanded.
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(100);
        assertTrue(menu.isShowAll());
    }

    private static SettingsFragment fragment(ActivityController<SettingsActivity> settings) {
        return (SettingsFragment) settings.get().getFragmentManager().findFragmentById(R.id.container);
    }

    private static void click(ActivityController<SettingsActivity> settings, String key) {
        PreferenceScreen screen = fragment(settings).getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        // Finds the preference's position in the root adapter by identity and calls onItemClick
        // there, as a click on that list row would.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == fragment(settings).findPreference(key)) {
                screen.onItemClick(null, null, i, 0);
                idle(0);
                return;
            }
        }
        throw new AssertionError("not shown: " + key);
    }
}
