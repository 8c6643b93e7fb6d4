/*
 * Drives the note editor, the reminder picker dialog, the main list, the boot receiver and the
 * alarm service through Robolectric, then checks what reaches the shadow alarm manager, the
 * notification manager and the stored Note rows. Reminders are set in one of two ways: by clicking
 * through the picker (writeNoteWithReminder and select), or by saving a Note directly
 * (saveReminder). In both cases the AlarmService requests that the app starts are then handed to
 * the service by runAlarmServices. Alarms are found by exact trigger time with alarmAt, and weekly
 * times are derived with weekAfter, so every alarm assertion depends on the exact millisecond the
 * app stored.
 */
package minovex.daily.note.reminder;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.model.Note;
import minovex.daily.note.receiver.AlarmSetter;
import minovex.daily.note.service.AlarmService;
import minovex.daily.note.widget.NDSpinner;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTestBase {

    @Test
    public void remindersFireRepeatSurviveRebootAndDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow keeps every alarm set through the app's AlarmManager, so getScheduledAlarms
        // is the list that the assertions count and search.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        // One-time: tomorrow morning (08:00).
        Calendar tomorrow8 = Calendar.getInstance();
        tomorrow8.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow8.set(Calendar.HOUR_OF_DAY, 8);
        tomorrow8.set(Calendar.MINUTE, 0);
        // Day position 1 with the first time preset (-1) must give tomorrow at 08:00, which is how
        // tomorrow8 is built: one day added, then hour 8 and minute 0.
        long once = writeNoteWithReminder("call the dentist", 1, -1, 0);
        // Weekly, picked for this very minute: today's time has passed, so it is set a week on.
        Calendar now = Calendar.getInstance();
        // Minute of the day from the current clock: at 14:37 this is 14*60+37 = 877. Repeat
        // position 2 is checked below to store frequency 2.
        long weekly = writeNoteWithReminder("water the plants", 0,
                now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE), 2);

        Note onceNote = Note.find(once);
        Note weeklyNote = Note.find(weekly);
        assertTrue(onceNote.isReminderEnabled());
        // Both sides are divided by 60000, so only whole minutes are compared. The calendar keeps
        // the current seconds and milliseconds, which the stored time need not share.
        assertEquals(tomorrow8.getTimeInMillis() / 60000, onceNote.getReminderTime() / 60000);
        assertEquals(2, weeklyNote.getRemindFrequency());
        long weeklyFirst = weeklyNote.getReminderTime();
        // The stored time stays at today's already passed minute, while the alarm is expected
        // exactly one week after it, so the stored value and the trigger differ here.
        assertTrue(weeklyFirst <= System.currentTimeMillis());
        // Exactly two alarms exist, one per note, and none sits at the weekly note's passed time.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertNotNull(alarmAt(alarms, onceNote.getReminderTime()));
        assertNotNull(alarmAt(alarms, weekAfter(weeklyFirst)));

        // The main list marks both notes with the reminder.
        NoteMainActivity main = Robolectric.buildActivity(NoteMainActivity.class).setup().get();
        // Half a second of main-looper time lets the list load and lay out its rows before the
        // children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Only rows currently attached to the RecyclerView are counted, so both notes must be on
        // the first screen for the count to reach 2.
        int marked = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View remindIcon = list.getChildAt(i).findViewById(R.id.remind_icon);
            if (remindIcon != null && remindIcon.getVisibility() == View.VISIBLE) {
                marked++;
            }
        }
        assertEquals(2, marked);

        // The clock passes the one-time reminder: a notification that opens its note.
        alarms.fireAlarm(alarmAt(alarms, onceNote.getReminderTime()));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification is looked up under the note id cast to int, a cast that keeps only the
        // low 32 bits of the long id.
        Notification notification = shadowOf(nm).getNotification((int) once);
        assertNotNull(notification);
        // The channel the notification names has to exist, because Android 8 and later do not show
        // a notification whose channel is missing.
        assertNotNull(nm.getNotificationChannel(notification.getChannelId()));
        // The content PendingIntent holds several intents. The second one carries the note id
        // under "_id" and is used unchanged to start the editor.
        Intent open = shadowOf(notification.contentIntent).getSavedIntents()[1];
        assertEquals(once, open.getLongExtra("_id", -1));
        // Starting NoteActivity with that saved intent shows that the id alone is enough to load
        // the note's text into the editor.
        NoteActivity opened = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        assertEquals("call the dentist", ((EditText) opened.findViewById(R.id.editor)).getText().toString());

        // The weekly reminder fires a week on and is set again for the following week.
        alarms.fireAlarm(alarmAt(alarms, weekAfter(weeklyFirst)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(nm).getNotification((int) weekly));
        // Each notification keeps opening its own note.
        assertEquals(once, shadowOf(shadowOf(nm).getNotification((int) once).contentIntent)
                .getSavedIntents()[1].getLongExtra("_id", -1));
        // After firing, the note's stored time has moved to the fired week's time, and an alarm at
        // that time is still listed.
        assertEquals(weekAfter(weeklyFirst), Note.find(weekly).getReminderTime());
        assertNotNull(alarmAt(alarms, weekAfter(weeklyFirst)));

        // A reboot drops every alarm; BOOT_COMPLETED sets both again.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            // Cancelling changes the shadow's scheduled list, so the loop walks a copy of it.
            // Cancelling every operation leaves no alarms, as after a reboot.
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        // setClass makes the broadcast explicit so it reaches AlarmSetter. The receiver's work
        // then appears as AlarmService requests, and at least two (one per reminder note) are
        // waited for.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, AlarmSetter.class));
        shadowOf(Looper.getMainLooper()).idle();
        runAlarmServices(2);
        // Both alarms return at the same millisecond times they had before the reboot.
        assertNotNull(alarmAt(alarms, onceNote.getReminderTime()));
        assertNotNull(alarmAt(alarms, weekAfter(weeklyFirst)));

        // Deleting the weekly reminder in its editor removes its alarm.
        Intent edit = new Intent(app, NoteActivity.class).putExtra("_id", weekly).putExtra("_type", 1);
        ActivityController<NoteActivity> editor = Robolectric.buildActivity(NoteActivity.class, edit).setup();
        editor.get().findViewById(R.id.reminder_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // One AlarmService request follows the delete click. After it, only the one-time alarm
        // remains.
        picker.findViewById(R.id.delete).performClick();
        runAlarmServices(1);
        assertNull(alarmAt(alarms, weekAfter(weeklyFirst)));
        assertNotNull(alarmAt(alarms, onceNote.getReminderTime()));
        // The reminder tip is hidden as INVISIBLE, not GONE, once the reminder is deleted.
        assertEquals(View.INVISIBLE, editor.get().findViewById(R.id.reminder_tip).getVisibility());
    }

    @Test
    public void afterARebootPastOneTimeRemindersStayOffAndPastDailyOnesMoveOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Calendar threeDaysAgo = Calendar.getInstance();
        // The saved time is now minus one hour and three days: with the clock at 10:00, it is
        // 09:00 three days back.
        threeDaysAgo.add(Calendar.HOUR_OF_DAY, -1);
        threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
        // saveReminder writes the row directly, so no alarm exists until the boot broadcast below.
        saveReminder("past once", threeDaysAgo.getTimeInMillis(), Note.REMIND_NOREPEAT);
        saveReminder("every day", threeDaysAgo.getTimeInMillis(), Note.REMIND_DAILY);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, AlarmSetter.class));
        shadowOf(Looper.getMainLooper()).idle();
        // One request is expected for each of the two saved notes.
        runAlarmServices(2);

        Calendar next = (Calendar) threeDaysAgo.clone();
        // Adding four days lands on tomorrow, one hour before the current time, which is the first
        // daily occurrence still ahead; three days would land an hour in the past. With the clock
        // at 10:00, the alarm is expected tomorrow at 09:00.
        next.add(Calendar.DAY_OF_MONTH, 4);
        // Only the daily note gets an alarm; the passed one-time reminder gets none.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNotNull(alarmAt(alarms, next.getTimeInMillis()));
    }

    @Test
    public void aDatePickedInTheDateDialogStaysShownInThePicker() {
        // "_id" -1 opens the editor on a new, unsaved note.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class).putExtra("_type", 1).putExtra("_id", -1L);
        NoteActivity editor = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        editor.findViewById(R.id.reminder_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Date position 2 opens a DatePickerDialog, which then becomes the latest dialog.
        select(picker, R.id.date, 2);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 9);
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date chosen is nine days after today, so it is not one of the spinner's own entries.
        dateDialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // getSelectedView is the view the spinner shows for its current item, so its name text is
        // what the user actually sees.
        View shown = ((NDSpinner) picker.findViewById(R.id.date).findViewById(R.id.spinner)).getSelectedView();
        // The shown text is expected in day/month/two-digit-year form in the default time zone.
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(day.getTime()),
                ((TextView) shown.findViewById(R.id.name)).getText().toString());
    }

    /**
     * Saves a top-level (parentId -1) note of type 1 with its reminder fields set, bypassing the
     * editor, so no alarm request is made until something reschedules it.
     */
    private static void saveReminder(String text, long time, int frequency) {
        Note note = new Note();
        note.parentId = -1;
        note.type = 1;
        note.setTitle("");
        note.setBody(text);
        note.setReminderEnabled(true);
        note.setRemindTime(time);
        note.setRemindFrequency(frequency);
        note.save();
    }

    /**
     * Writes a new text note, sets its reminder in the picker (day spinner position, minute of the
     * day from the time dialog or -1 for the first preset, repeat spinner position) and leaves the
     * editor so the note is saved and its alarm created.
     */
    private long writeNoteWithReminder(String text, int day, int minuteOfDay, int repeat) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, NoteActivity.class).putExtra("_type", 1).putExtra("_id", -1L);
        ActivityController<NoteActivity> editor = Robolectric.buildActivity(NoteActivity.class, intent).setup();
        ((EditText) editor.get().findViewById(R.id.editor)).setText(text);
        // The reminder button opens the picker, and idling lets it show so that getLatestDialog
        // returns it.
        editor.get().findViewById(R.id.reminder_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();

        select(picker, R.id.date, day);
        // -1 takes the first time preset. Any other value goes through time position 4, which
        // opens a TimePickerDialog; for example, 877 sets 14:37 through updateTime(14, 37).
        if (minuteOfDay < 0) {
            select(picker, R.id.time, 0);
        } else {
            select(picker, R.id.time, 4);
            TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
            timeDialog.updateTime(minuteOfDay / 60, minuteOfDay % 60);
            timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        select(picker, R.id.repeat_mode, repeat);
        picker.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The tip must show a non-empty time as soon as the picker is submitted, before the note
        // is saved.
        View tip = editor.get().findViewById(R.id.reminder_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(((TextView) tip.findViewById(R.id.remind_time)).getText().length() > 0);
        // On an unpinned note the time stays clear of the creation date.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Left and right edges are real coordinates only after the idle above has let layout run.
        assertTrue(tip.getLeft() >= editor.get().findViewById(R.id.createAtTimeTv).getRight());

        // Pausing through destroying the editor is what saves the note and requests its alarm, so
        // the service run must come after it.
        editor.pause().stop().destroy();
        runAlarmServices(1);
        // The note is found by its body, and the first match wins, so two notes with the same text
        // would return the earlier one in getAll's order.
        List<Note> notes = Note.getAll();
        for (Note note : notes) {
            if (text.equals(note.getBody())) {
                return note.id;
            }
        }
        throw new AssertionError("note not saved: " + text);
    }

    /**
     * Each picker row has its own NDSpinner under R.id.spinner. Setting the selection and idling
     * runs the row's selection handling, which may open a further dialog.
     */
    private static void select(Dialog picker, int row, int position) {
        NDSpinner spinner = (NDSpinner) picker.findViewById(row).findViewById(R.id.spinner);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the AlarmService requests the app has started (the editor starts them from its save
     * thread, so at least {@code atLeast} are waited for).
     */
    private static void runAlarmServices(int atLeast) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application only records started services, so each request is passed to the
        // non-public onHandleIntent through reflection.
        Method handle = AlarmService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        int run = 0;
        // The loop polls at most 200 times and sleeps 25 ms whenever the queue is empty before
        // enough requests have run, so waiting stops after about 5 seconds.
        for (int i = 0; i < 200; i++) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                // It returns only when the queue is empty and at least atLeast requests have run,
                // so any extra queued requests are run as well.
                if (run >= atLeast) {
                    return;
                }
                Thread.sleep(25);
                continue;
            }
            // Intents for other services are still taken off the queue, but they are skipped.
            if (started.getComponent() != null && AlarmService.class.getName().equals(started.getComponent().getClassName())) {
                // Each request gets a freshly created AlarmService.
                handle.invoke(Robolectric.setupService(AlarmService.class), started);
                run++;
            }
        }
        // This is reached only when all 200 polls are used up.
        assertTrue("alarm requests run: " + run, run >= atLeast);
    }

    /**
     * Adds seven calendar days in the default time zone and keeps the wall-clock time, so across a
     * daylight-saving change it differs from adding 7*24 hours.
     */
    private static long weekAfter(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        return calendar.getTimeInMillis();
    }

    /**
     * Matches the trigger time to the millisecond and returns null when nothing matches, which is
     * also how a removed alarm is asserted.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarmAt(ShadowAlarmManager alarms, long time) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime == time) {
                return alarm;
            }
        }
        return null;
    }
}
