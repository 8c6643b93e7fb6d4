/*
 * Reschedules stored reminders when its broadcast arrives. For each note from Note.allReminders, a
 * past one-off reminder is skipped, while a past repeating reminder is moved to its next time with
 * the same frequency rules AlarmReceiver uses and saved. Each note that is not skipped is then
 * sent to AlarmService with the "CREATE" action.
 */
package minovex.daily.note.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;

import minovex.daily.note.model.Note;
import minovex.daily.note.service.AlarmService;

public class AlarmSetter extends BroadcastReceiver {

    public AlarmSetter() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null or empty list does nothing.
        ArrayList<Note> noteArrayList = Note.allReminders();
        if (noteArrayList != null && !noteArrayList.isEmpty()) {
            // Taken once before the loop, so every note is compared with the same instant.
            Calendar rightNow = Calendar.getInstance();
            for (Note note : noteArrayList) {
                Calendar calendar = Calendar.getInstance();
                int frequency = note.getRemindFrequency();
                calendar.setTimeInMillis(note.getReminderTime());
                if (calendar.getTimeInMillis() < rightNow.getTimeInMillis()) {
                    // The continue also skips the CREATE below, so past one-off reminders get no
                    // alarm.
                    if (frequency <= 0) {
                        continue;
                    }
                    if (frequency == 1) {
                        // Whole elapsed days plus one, as AlarmReceiver adds. Monday 09:00 with now
                        // at Thursday 10:00 gives 3 + 1, landing on Friday 09:00.
                        calendar.add(Calendar.DAY_OF_MONTH,
                                (int) ((rightNow.getTimeInMillis() - calendar.getTimeInMillis()) / AlarmManager.INTERVAL_DAY) + 1);
                    } else if (frequency == 2) {
                        // Adds exactly one week, once, even if the reminder is further behind.
                        calendar.add(Calendar.DAY_OF_MONTH, 7);
                    } else if (frequency == 3) {
                        calendar.add(Calendar.MONTH, 1);
                    } else if (frequency == 4) {
                        calendar.add(Calendar.YEAR, 1);
                    }
                    // The advanced time is saved before the service is started.
                    note.setRemindTime(calendar.getTimeInMillis());
                    note.updateReminder();
                    Intent i = new Intent(context, AlarmService.class);
                    i.putExtra("_id", note.id);
                    i.setAction("CREATE");
                    context.startService(i);
                }

                // Every note not skipped reaches this line. A past repeating note therefore gets a
                // second CREATE start after the one above, while a future note gets one.
                Intent i = new Intent(context, AlarmService.class);
                i.setAction("CREATE");
                i.putExtra("_id", note.id);
                context.startService(i);
            }

        }
    }

}
