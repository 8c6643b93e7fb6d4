/*
 * Tests the PIN lock across the settings screen, the main screen and the PIN entry screen.
 * Settings dialogs are filled by fillAndOk, which always works on the most recently shown dialog.
 * The keypad is a RecyclerView tapped by adapter position through key and type. The stored PIN and
 * e-mail are read back from Preferences and PasswordManager. Whether NoteMainActivity starts
 * PasswordCheckActivity for a result shows whether a PIN is currently set. The preference lookup
 * and tap come from SettingsTest.
 */
package minovex.daily.note.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import minovex.common.storage.Preferences;
import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.activity.PasswordCheckActivity;
import minovex.daily.note.activity.SettingsActivity;
import minovex.daily.note.password.PasswordManager;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone-sized screen, so the whole PIN keypad is laid out. */
@Config(qualifiers = "w360dp-h640dp")
public class PinLockTest extends AppTestBase {

    @Test
    public void pinIsSetAskedAtStartChangedAndRemoved() {
        // Setting a PIN takes the PIN in the first field and the e-mail twice, in the second and
        // third fields.
        ActivityController<SettingsActivity> settings = openSettings();
        SettingsTest.click(settings, pref(settings, R.string.user_is_set_password));
        fillAndOk("1234", "me@mail.com", "me@mail.com");
        // The PIN is stored as its plain digits under the key named by R.string.user_password.
        assertEquals("1234", Preferences.getString(settings.get().getString(R.string.user_password)));
        assertEquals("me@mail.com", PasswordManager.getEmail(settings.get()));
        assertNotNull(pref(settings, R.string.change_pin_code));
        settings.pause().stop().destroy();

        // next start: the main screen asks for the PIN
        ActivityController<NoteMainActivity> main = Robolectric.buildActivity(NoteMainActivity.class).setup();
        // With a PIN set, the main screen starts the check for a result. That same intent is used
        // below both to build the check screen and to hand its result back.
        Intent check = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(PasswordCheckActivity.class.getName(), check.getComponent().getClassName());
        ActivityController<PasswordCheckActivity> pin = Robolectric.buildActivity(PasswordCheckActivity.class, check).setup();
        // 1111 is wrong, so a toast appears and the check screen stays open.
        type(pin.get(), 1, 1, 1, 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertFalse(pin.get().isFinishing());
        // Position 11 is the delete key, pressed once for each digit entered before.
        for (int i = 0; i < 4; i++) {
            key(pin.get(), 11);
        }
        type(pin.get(), 1, 2, 3, 4);
        assertTrue(pin.get().isFinishing());
        // The check screen finishes with RESULT_FIRST_USER on success. The shadow does not route
        // results between activities, so the result is delivered to the main screen by hand.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(pin.get()).getResultCode());
        shadowOf(main.get()).receiveResult(check, Activity.RESULT_FIRST_USER, null);
        assertFalse(main.get().isFinishing());
        pin.pause().stop().destroy();

        // change the PIN, then remove it (the app stays unlocked while it is in use)
        settings = openSettings();
        main.pause().stop().destroy();
        SettingsTest.click(settings, pref(settings, R.string.change_pin_code));
        // Changing the PIN takes the current PIN, then the new one twice.
        fillAndOk("1234", "5678", "5678");
        assertEquals("5678", Preferences.getString(settings.get().getString(R.string.user_password)));
        SettingsTest.click(settings, pref(settings, R.string.user_is_set_password));
        // Turning the lock off asks only for the current PIN, and the other fields are left
        // untouched.
        fillAndOk("5678", null, null);
        // The change-PIN option is removed from the screen once no PIN is set.
        assertNull(pref(settings, R.string.change_pin_code));
        settings.pause().stop().destroy();

        main = Robolectric.buildActivity(NoteMainActivity.class).setup();
        // With no PIN set, no check screen is requested at start.
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());
    }

    @Test
    public void forgotPinChecksTheStoredEmail() {
        // The PIN and e-mail are written straight to storage, so the check screen starts locked
        // without going through settings.
        Preferences.setString(RuntimeEnvironment.getApplication().getString(R.string.user_password), "1234");
        PasswordManager.putEmail(RuntimeEnvironment.getApplication(), "me@mail.com");
        ActivityController<PasswordCheckActivity> pin = Robolectric.buildActivity(PasswordCheckActivity.class).setup();
        pin.get().findViewById(R.id.forgot_pin_code).performClick();
        // A wrong e-mail keeps the dialog showing and raises the invalid_email toast.
        AlertDialog email = fillAndOk(null, "other@mail.com", null);
        assertTrue(email.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        fillAndOk(null, "me@mail.com", null);
        assertFalse(email.isShowing());

        // After the right e-mail, the latest dialog takes the new PIN in its second and third
        // fields.
        fillAndOk(null, "4321", "4321");
        assertEquals("4321", Preferences.getString(RuntimeEnvironment.getApplication().getString(R.string.user_password)));
    }

    private static ActivityController<SettingsActivity> openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    private static Preference pref(ActivityController<SettingsActivity> settings, int key) {
        return SettingsTest.fragment(settings).findPreference(settings.get().getString(key));
    }

    /** Fills the given fields of the latest PIN dialog and presses its OK button. */
    private static AlertDialog fillAndOk(String pin, String second, String third) {
        // Idling first lets a just-requested dialog show, so the latest dialog is the one meant to
        // be filled.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        set(dialog, R.id.inputPinCode, pin);
        set(dialog, R.id.inputPinCode2, second);
        set(dialog, R.id.inputPinCode3, third);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is returned so the caller can check whether OK closed it.
        return dialog;
    }

    private static void set(Dialog dialog, int id, String text) {
        // null leaves the field as it is.
        if (text != null) {
            ((EditText) dialog.findViewById(id)).setText(text);
        }
    }

    private static void type(Activity activity, int... digits) {
        // Digits 1 to 9 sit at positions 0 to 8, and 0 sits at position 10; for example, 1, 2, 3,
        // 4 taps positions 0, 1, 2, 3.
        for (int d : digits) {
            key(activity, d == 0 ? 10 : d - 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void key(Activity activity, int position) {
        RecyclerView keyboard = activity.findViewById(R.id.input_view);
        // The holder is null for a key that has not been laid out, and the tap would then throw.
        // Position 11 is tapped on its delete view, every other position on its key text.
        RecyclerView.ViewHolder holder = keyboard.findViewHolderForAdapterPosition(position);
        holder.itemView.findViewById(position == 11 ? R.id.delete : R.id.tv_key).performClick();
    }
}
