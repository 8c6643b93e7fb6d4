/*
 * Drives the after-call note screen end to end under Robolectric. A settings checkbox turns the
 * screen on or off. The call helper simulates a call as a ringing broadcast followed by an idle
 * broadcast. The CallReceiveActivity is then built from the captured intent to write a note, dial
 * back and finish. The call, fragment and click helpers each idle the main looper so broadcasts
 * and preference clicks settle before anything is asserted, and the started-activity queue is
 * cleared after settings close so only intents caused by a call are read. A second test checks
 * that granting phone-state permission through the main screen registers a receiver for
 * phone-state broadcasts.
 */
package minovex.daily.note.call;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.CallReceiveActivity;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.activity.SettingsActivity;
import minovex.daily.note.eventbus.RequestPhoneStateEvent;
import minovex.daily.note.fragment.SettingsFragment;
import minovex.daily.note.model.Note;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallReceiveTest extends AppTestBase {

    @Test
    public void endedCallOpensTheNoteScreenOnlyWithTheSettingOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front; in the second test the phone-state receiver only shows up after this
        // same permission is granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // The user turns the after-call screen on in the settings.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The checkbox is looked up by its key string resource; if that key changes, the cast
        // yields null and the click helper fails.
        CheckBoxPreference callNote = (CheckBoxPreference) fragment(settings).findPreference(app.getString(R.string.key_after_phone_call_message));
        // Clicked through the preference screen's adapter rather than setChecked, so the
        // preference's own click handling runs and flips the box.
        click(settings, callNote);
        assertTrue(callNote.isChecked());
        settings.pause().stop().destroy();
        // Settings may have started activities of its own; clearing the queue makes the next read
        // come only from the call below.
        shadowOf(app).clearNextStartedActivities();

        call(app, "5550123");
        // getNextStartedActivity takes the oldest queued intent, which with the queue just cleared
        // is the one launched when the call ended.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CallReceiveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5550123", started.getStringExtra("phone_number"));

        // Built from the captured intent so the screen gets the phone_number extra exactly as the
        // call path sent it.
        ActivityController<CallReceiveActivity> screen = Robolectric.buildActivity(CallReceiveActivity.class, started).setup();
        CallReceiveActivity activity = screen.get();
        assertEquals("5550123", ((TextView) activity.findViewById(R.id.phoneNumberTv)).getText().toString());
        // A second call while the screen is open opens no other.
        call(app, "5550456");
        assertNull(shadowOf(app).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.editNote)).setText("call back about the lease");
        activity.findViewById(R.id.icSave).performClick();
        // The emptied field is the screen's visible sign of the save; the stored body is checked
        // after the screen closes.
        assertEquals("", ((EditText) activity.findViewById(R.id.editNote)).getText().toString());

        // The dial intent is built from the number the screen shows, so 5550123 becomes
        // tel:5550123 and not the second caller's 5550456.
        activity.findViewById(R.id.callPhoneIv).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550123"), dial.getData());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();

        // The note is in the main list.
        assertEquals("call back about the lease", Note.getAll().get(0).getBody());
        NoteMainActivity main = Robolectric.buildActivity(NoteMainActivity.class).setup().get();
        // Half a second of looper time lets the main screen's posted loading run before the item
        // count is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());

        // With the setting off, no screen follows a call.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        callNote = (CheckBoxPreference) fragment(settings).findPreference(app.getString(R.string.key_after_phone_call_message));
        click(settings, callNote);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(callNote.isChecked());
        settings.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();

        call(app, "5550199");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void phonePermissionGrantedOnTheMainScreenStartsWatchingCalls() {
        Application app = RuntimeEnvironment.getApplication();
        NoteMainActivity main = Robolectric.buildActivity(NoteMainActivity.class).setup().get();
        // A RequestPhoneStateEvent with type 1 on the default EventBus is what makes the main
        // screen ask for READ_PHONE_STATE, and the request is read back from the shadow.
        RequestPhoneStateEvent request = new RequestPhoneStateEvent();
        request.type = 1;
        EventBus.getDefault().post(request);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Before the grant no receiver matches ACTION_PHONE_STATE_CHANGED, so registration has to
        // come from the result callback below.
        assertFalse(shadowOf(app).hasReceiverForIntent(phoneState));

        // The shadow grant must come before the callback, and the callback reuses the recorded
        // request code and permissions so it answers the activity's own request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(app).hasReceiverForIntent(phoneState));
    }

    /** The phone rings for number and the call ends. */
    private static void call(Application app, String number) {
        // Both the shadow's call state and the broadcast extras carry the number, so a receiver
        // reading either source sees the same caller.
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling between the two broadcasts makes the ringing one be handled first, so the
        // receiver sees RINGING before IDLE, the order that counts here as an ended incoming call.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingsFragment fragment(ActivityController<SettingsActivity> settings) {
        // Expects SettingsActivity to hold a SettingsFragment in R.id.container through the
        // platform FragmentManager; any other fragment there fails the cast.
        return (SettingsFragment) settings.get().getFragmentManager().findFragmentById(R.id.container);
    }

    private static void click(ActivityController<SettingsActivity> settings, Preference pref) {
        PreferenceScreen screen = fragment(settings).getPreferenceScreen();
        // Preferences are found in the root adapter by object identity, and the matching index i
        // is what onItemClick receives.
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                screen.onItemClick(null, null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no adapter item is this preference object, so a preference missing from the
        // screen fails loudly instead of passing silently.
        throw new AssertionError("not shown: " + pref.getKey());
    }
}
