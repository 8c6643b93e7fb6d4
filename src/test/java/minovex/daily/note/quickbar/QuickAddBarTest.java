/*
 * Checks the ongoing quick-add notification. It is posted under TAG and ID when the main screen
 * stops, its buttons start the note editor or the close activity, and both the close button and
 * the settings switch keep it from coming back. The notification's RemoteViews are inflated into
 * real views so their buttons can be clicked. Each resulting start is read from the application
 * after clearing earlier ones.
 */
package minovex.daily.note.quickbar;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import minovex.common.storage.Preferences;
import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.activity.QuickCloseClickBarActivity;
import minovex.daily.note.activity.SettingsActivity;
import minovex.daily.note.fragment.SettingsFragment;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuickAddBarTest extends AppTestBase {

    /**
     * The tag and id the posted notification is looked up by; both must match what the app posts.
     */
    private static final String TAG = "quick_add_bar";
    private static final int ID = -65794;

    @Test
    public void barIsPostedWhenTheAppIsLeftOpensNotesAndCanBeClosedOrTurnedOff() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        // Open and leave the app: the bar is posted, ongoing, on a channel that exists.
        ActivityController<NoteMainActivity> main = Robolectric.buildActivity(NoteMainActivity.class).setup();
        // Nothing is posted while the activity is in the foreground.
        assertNull(shadowOf(nm).getNotification(TAG, ID));
        main.pause().stop();
        Notification bar = shadowOf(nm).getNotification(TAG, ID);
        assertNotNull(bar);
        // The bar is flagged ongoing, and its channel is registered with the manager.
        assertTrue((bar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(nm.getNotificationChannel(bar.getChannelId()));

        // Its add-note button opens a new note editor.
        shadowOf(app).clearNextStartedActivities();
        // apply() inflates the RemoteViews, so performClick fires the intents attached to the
        // buttons.
        View barView = bar.contentView.apply(app, new FrameLayout(app));
        barView.findViewById(R.id.add_note).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent note = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
        // The add-note button asks for type 1, while add_check below asks for type 4.
        assertEquals(1, note.getIntExtra("_type", 0));
        // Opening and closing the editor leaves the bar in place.
        Robolectric.buildActivity(NoteActivity.class, note).setup().pause().stop().destroy();
        assertNotNull(shadowOf(nm).getNotification(TAG, ID));
        shadowOf(app).clearNextStartedActivities();
        barView.findViewById(R.id.add_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, shadowOf(app).getNextStartedActivity().getIntExtra("_type", 0));

        // Its close button hides the bar, and leaving the app again brings no bar.
        shadowOf(app).clearNextStartedActivities();
        barView.findViewById(R.id.closeQuickAddBar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent close = shadowOf(app).getNextStartedActivity();
        assertEquals(QuickCloseClickBarActivity.class.getName(), close.getComponent().getClassName());
        Robolectric.buildActivity(QuickCloseClickBarActivity.class, close).setup().pause().stop().destroy();
        // Running the close activity removes the bar and stores 1 under key_quickbar_show_type.
        assertNull(shadowOf(nm).getNotification(TAG, ID));
        assertEquals(1, Preferences.getInt("key_quickbar_show_type", 0));
        // Starting and stopping main again posts no bar, so the close choice outlasts the closed
        // activity.
        main.start();
        main.stop();
        assertNull(shadowOf(nm).getNotification(TAG, ID));
    }

    @Test
    public void turningTheSettingOffKeepsTheBarAway() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsFragment fragment = (SettingsFragment) settings.get().getFragmentManager().findFragmentById(R.id.container);
        CheckBoxPreference quickBar = (CheckBoxPreference) fragment.findPreference(app.getString(R.string.enable_quick_add_bar));
        // Unticking the preference, then leaving settings, leaves no bar posted.
        click(fragment.getPreferenceScreen(), quickBar);
        assertFalse(quickBar.isChecked());
        settings.pause().stop().destroy();
        assertNull(shadowOf(nm).getNotification(TAG, ID));
    }

    private static void click(PreferenceScreen screen, Preference pref) {
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matched by identity; onItemClick at that row follows the same path as a tap.
            if (adapter.getItem(i) == pref) {
                screen.onItemClick(null, null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("not shown: " + pref.getKey());
    }
}
