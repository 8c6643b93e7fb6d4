/*
 * Checks the lock-screen flow from end to end. The watchdog service is started by hand from the
 * start request the application recorded, and the lock-screen setting is toggled through the
 * settings fragment. A screen-off broadcast must then start LockActivity only while the setting is
 * on and no call is active. That activity is built from the recorded intent and taken through its
 * guide, note entry, paper choice and unlock swipe. The same settings fragment stays alive through
 * the first test, so its preference list shows the select-paper entry appearing and disappearing
 * with the setting.
 */
package minovex.daily.note.lock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.LockActivity;
import minovex.daily.note.activity.SelectLockScreenPaperActivity;
import minovex.daily.note.activity.SettingsActivity;
import minovex.daily.note.fragment.SettingsFragment;
import minovex.daily.note.model.Note;
import minovex.daily.note.service.WatchDogService;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockScreenTest extends AppTestBase {

    @Test
    public void screenOffOpensLockScreenForNotesPaperAndUnlock() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is started before any screen-off broadcast, because the tests rely on it to
        // react to one.
        startWatchDog(app);

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsFragment fragment = (SettingsFragment) settings.get().getFragmentManager().findFragmentById(R.id.container);
        // While the setting is off, the select-paper preference is absent from the screen.
        assertNull(fragment.findPreference(app.getString(R.string.key_lock_screen_select_paper)));
        click(fragment, app.getString(R.string.key_lock_screen_setting));
        // Clears earlier recorded starts, so the next getNextStartedActivity sees only what the
        // broadcast causes.
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        Intent lockIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lockIntent.getComponent().getClassName());
        ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class, lockIntent).setup();
        View root = lock.get().getWindow().getDecorView();
        // Formatted with the default locale at test time, so the date line must begin with today's
        // full weekday name.
        String weekday = new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date());
        assertTrue(((TextView) root.findViewById(R.id.txtv_LockDate)).getText().toString().startsWith(weekday));

        // first-use guide, then the add-a-note tooltip
        assertEquals(View.VISIBLE, root.findViewById(R.id.guide_lock_ll).getVisibility());
        // Confirming the guide hides it, after which some view carries the add button's id as its
        // tag.
        root.findViewById(R.id.yesBtn).performClick();
        idle(200);
        assertEquals(View.GONE, root.findViewById(R.id.guide_lock_ll).getVisibility());
        assertNotNull(root.findViewWithTag(R.id.addEventIv));

        root.findViewById(R.id.addEventIv).performClick();
        ((EditText) root.findViewById(R.id.editNote)).setText("buy stamps");
        // Saving stores exactly one note, whose body is the typed text.
        root.findViewById(R.id.icSave).performClick();
        List<Note> notes = Note.getAll();
        assertEquals(1, notes.size());
        assertEquals("buy stamps", notes.get(0).getBody());

        // the second paper, chosen in settings, shows on the open lock screen
        click(fragment, app.getString(R.string.key_lock_screen_select_paper));
        // The paper picker opens from settings, so its intent is read from the settings activity.
        Intent select = shadowOf(settings.get()).getNextStartedActivity();
        ActivityController<SelectLockScreenPaperActivity> papers = Robolectric.buildActivity(SelectLockScreenPaperActivity.class, select).setup();
        RecyclerView list = papers.get().findViewById(R.id.recyclerView);
        // Four papers are offered; tapping position 1, the second one, picks it and closes the
        // picker.
        assertEquals(4, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(0);
        assertTrue(papers.get().isFinishing());
        // The lock screen that is still open now draws the second paper, compared by the resource
        // id it was created from.
        assertEquals(R.drawable.bg_default_big_img2,
                shadowOf(root.findViewById(R.id.dkfl_ScreenContainer).getBackground()).getCreatedFromResId());

        // The upward swipe finishes the lock activity.
        slideUp(root.findViewById(R.id.tulv_UnlockView));
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy();

        // setting off: no lock screen at the next screen-off
        click(fragment, app.getString(R.string.key_lock_screen_setting));
        // Turning the setting off removes select-paper again, and the next screen-off starts
        // nothing.
        assertNull(fragment.findPreference(app.getString(R.string.key_lock_screen_select_paper)));
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noLockScreenDuringACall() {
        Application app = RuntimeEnvironment.getApplication();
        startWatchDog(app);
        // The setting is on, but the phone is off-hook, so screen-off must start nothing.
        minovex.common.storage.Preferences.setBoolean(app.getString(R.string.key_lock_screen_setting), true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Runs the watchdog service that App asked to start. */
    private static void startWatchDog(Application app) {
        Intent started;
        // Drains recorded service starts until the watchdog's; startCommand(0, 1) delivers flags 0
        // and start id 1 after create.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && WatchDogService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(WatchDogService.class, started).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("App did not start WatchDogService");
    }

    private static void click(SettingsFragment fragment, String key) {
        android.preference.PreferenceScreen screen = fragment.getPreferenceScreen();
        android.widget.ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matched by identity against the adapter row; onItemClick at that position follows
            // the same path as a tap on it.
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                screen.onItemClick(null, null, i, 0);
                idle(0);
                return;
            }
        }
        throw new AssertionError("not shown: " + key);
    }

    private static void slideUp(View unlock) {
        float x = unlock.getWidth() / 2f;
        // Starts 36 dp below the top padding and moves 200 dp up in two steps, both scaled by
        // density. At density 2 that is 72 px down and 400 px up.
        float y = unlock.getPaddingTop() + 36 * unlock.getResources().getDisplayMetrics().density;
        float far = 200 * unlock.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        unlock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        unlock.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - far / 2, 0));
        unlock.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - far, 0));
        unlock.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - far, 0));
    }
}
