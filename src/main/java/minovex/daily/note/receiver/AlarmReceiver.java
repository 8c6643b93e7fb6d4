/*
 * Handles a fired note reminder: it loads the note by the id in the intent, moves a repeating
 * reminder that is already in the past forward, stores it and asks AlarmService to schedule it
 * again, then posts a notification. showNotify builds a notification that opens NoteActivity with
 * a back stack and uses the note id both as the PendingIntent request code and as the notification
 * id. getNotificationBuilder supplies the builder and, on Android O and later, the channel it
 * posts to.
 */
package minovex.daily.note.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.List;

import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.bean.CheckItemBean;
import minovex.daily.note.model.Note;
import minovex.daily.note.service.AlarmService;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A missing "_id" extra defaults to 0. If no note is found, the method returns with no
        // notification and no rescheduling.
        long id = intent.getLongExtra("_id", 0);
        final Note note = Note.find(id);
        if (note == null) {
            return;
        }
        // The codes compared below are 1 daily, 2 weekly, 3 monthly and 4 yearly, and 0 or less
        // means one-off. A code above 4 passes the check but leaves the time unchanged, and that
        // time is still saved and rescheduled.
        int frequency = note.getRemindFrequency();
        Calendar rightNow = Calendar.getInstance();
        Calendar remindCalendar = Calendar.getInstance();
        remindCalendar.setTimeInMillis(note.getReminderTime());
        // Repeating reminder already passed: move it to the next occurrence
        if (remindCalendar.getTimeInMillis() < rightNow.getTimeInMillis() && frequency > 0) {
            if (frequency == 1) {
                // Whole elapsed days plus one. A reminder at 08:00 two days ago, with now at
                // 10:00, gives 2 + 1 = 3 days, which lands on tomorrow at 08:00.
                remindCalendar.add(Calendar.DAY_OF_MONTH,
                        (int) ((rightNow.getTimeInMillis()
                                - remindCalendar.getTimeInMillis()) / AlarmManager.INTERVAL_DAY) + 1);
            } else if (frequency == 2) {
                // Adds exactly one week, once, however far behind the reminder is.
                remindCalendar.add(Calendar.DAY_OF_MONTH, 7);
            } else if (frequency == 3) {
                remindCalendar.add(Calendar.MONTH, 1);
            } else if (frequency == 4) {
                remindCalendar.add(Calendar.YEAR, 1);
            }
            // The advanced time is set on the note and persisted before AlarmService is asked to
            // create the alarm for the same id.
            note.setRemindTime(remindCalendar.getTimeInMillis());
            note.updateReminder();
            AlarmService.execute("CREATE", id, false);
        }

        // Runs for every note that was found, including past one-off reminders that were not
        // rescheduled.
        showNotify(context, note);

    }

    public static void showNotify(Context context, Note note) {
        // Creates an explicit intent for an Activity in your app
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the back stack for the Intent (but not the Intent itself)

        Intent resultIntent = new Intent(context, NoteActivity.class);
        stackBuilder.addParentStack(NoteActivity.class);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The extras carry the note id, a marker that the launch came from a notification, and the
        // note type.
        resultIntent.putExtra("_id", note.id);
        resultIntent.putExtra("start_from", "notification");
        resultIntent.putExtra("_type", note.type);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Gets a PendingIntent containing the entire back stack

        PendingIntent resultPending =
                stackBuilder.getPendingIntent(
                        (int) note.id,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // The PendingIntent above uses the note id as its request code with FLAG_UPDATE_CURRENT.
        // Each note therefore gets its own PendingIntent, and a repeat for the same note refreshes
        // its extras.
        NotificationCompat.Builder mBuilder =
                getNotificationBuilder(context);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // The title and ticker default to the app_name string. The title is replaced just below
        // when the note has a non-empty title.
        mBuilder.setContentTitle(context.getResources().getString(com.wang.avi.R.string.app_name))
                .setSound(notification).setTicker(context.getResources().getString(com.wang.avi.R.string.app_name))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(resultPending)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true);

        if (!TextUtils.isEmpty(note.getTitle())) {
            mBuilder.setContentTitle(note.getTitle());
        }
        // Type 4 notes show the first checklist item's name. A null or empty item list leaves no
        // content text.
        if (note.type == 4) {
            List<CheckItemBean> checkItemBeans = note.getCheckItemBeans();
            if (checkItemBeans != null && !checkItemBeans.isEmpty()) {
                mBuilder.setContentText(checkItemBeans.get(0).getName());
            }
        } else {
            mBuilder.setContentText(note.getBody());
        }


        // If no NotificationManager is available, the method returns without posting.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }


        // Using the note id as the notification id means a later reminder for the same note
        // replaces the earlier notification rather than stacking with it, and setAutoCancel
        // dismisses it when tapped.
        notificationManager.notify((int) note.id, mBuilder.build());
    }


    private static NotificationCompat.Builder getNotificationBuilder(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the string "10". Creating a channel with an id that already exists
            // does not create a second one. Below O, channelId stays null and the compat builder
            // ignores it.
            NotificationChannel channel = new NotificationChannel(10 + "", "Notification", NotificationManager.IMPORTANCE_DEFAULT);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            channelId = channel.getId();
        }

        return new NotificationCompat.Builder(context, channelId);
    }

}
