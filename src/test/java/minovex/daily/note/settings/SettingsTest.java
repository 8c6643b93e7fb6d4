/*
 * Checks that the drawer opens the settings screen and that two check-box preferences keep their
 * state when SettingsActivity is recreated, both in the preference itself and in the Preferences
 * values the app reads. fragment and click are also used by PinLockTest: fragment finds the
 * settings fragment in R.id.container, and click taps a preference at its position in the screen's
 * root adapter.
 */
package minovex.daily.note.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import minovex.common.storage.Preferences;
import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.activity.SettingsActivity;
import minovex.daily.note.fragment.SettingsFragment;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Test
    public void drawerOpensSettingsAndSwitchIsKeptAfterRestart() {
        ActivityController<NoteMainActivity> main = Robolectric.buildActivity(NoteMainActivity.class).setup();
        NavigationView nav = main.get().findViewById(R.id.drawer_holder);
        // The settings item is run through the navigation menu directly, without opening the
        // drawer.
        nav.getMenu().performIdentifierAction(R.id.slide_nav_setting, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // start_from records that the settings screen was opened from the main screen.
        assertEquals("NoteMain", intent.getStringExtra("start_from"));

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        String key = settings.get().getString(R.string.enable_quick_add_bar);
        CheckBoxPreference quickBar = (CheckBoxPreference) fragment(settings).findPreference(key);
        // The quick-add bar starts out ticked.
        assertTrue(quickBar.isChecked());
        click(settings, quickBar);
        assertFalse(quickBar.isChecked());
        // Unticking it stores 2 under key_quickbar_show_type.
        assertEquals(2, Preferences.getInt("key_quickbar_show_type", 0));
        settings.pause().stop().destroy();

        // Settings is rebuilt from the same intent, so the unticked state here can only come from
        // storage.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        quickBar = (CheckBoxPreference) fragment(settings).findPreference(key);
        assertFalse(quickBar.isChecked());
        click(settings, quickBar);
        assertTrue(quickBar.isChecked());
        settings.pause().stop().destroy();

        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        assertTrue(((CheckBoxPreference) fragment(settings).findPreference(key)).isChecked());
        // Ticking it again writes 0 back.
        assertEquals(0, Preferences.getInt("key_quickbar_show_type", 0));
    }

    @Test
    public void wifiOnlyBackupIsKeptWhenTheBoxIsTickedAgain() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        String key = settings.get().getString(R.string.not_wifi_backup);
        CheckBoxPreference wifiOnly = (CheckBoxPreference) fragment(settings).findPreference(key);
        // Wi-Fi-only backup starts ticked. Unticking it shows a confirmation dialog, whose
        // positive button is pressed next.
        assertTrue(wifiOnly.isChecked());
        click(settings, wifiOnly);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wifiOnly.isChecked());
        // With a default of false, this passes only if true was actually stored.
        assertTrue(Preferences.getBoolean("no_wifi_dialog_info", false));

        // Ticking the box again needs no dialog.
        click(settings, wifiOnly);
        assertTrue(wifiOnly.isChecked());
        // With a default of true, this passes only if false was actually stored.
        assertFalse(Preferences.getBoolean("no_wifi_dialog_info", true));
        settings.pause().stop().destroy();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertTrue(((CheckBoxPreference) fragment(settings).findPreference(key)).isChecked());
    }

    static SettingsFragment fragment(ActivityController<SettingsActivity> settings) {
        // The fragment is held by the framework fragment manager, not the support one.
        return (SettingsFragment) settings.get().getFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a preference in the settings list as the user would. */
    static void click(ActivityController<SettingsActivity> settings, Preference pref) {
        PreferenceScreen screen = fragment(settings).getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        // The preference is matched by identity in the root adapter, whose flat positions also
        // include category rows. onItemClick on the screen then runs the same handling as a tap on
        // that row.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                screen.onItemClick(null, null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails for a preference that the screen does not list.
        throw new AssertionError("not shown: " + pref.getKey());
    }
}
