/*
 * Schedules, cancels and deletes a note's reminder alarm. Intents reach onHandleIntent on the
 * IntentService worker thread, which forwards only CREATE, CANCEL and DELETE to the static
 * execute. execute can also be called directly, because it works from the application instance
 * rather than from the service. Every action builds the same broadcast PendingIntent for
 * AlarmReceiver, keyed by the note id, so the alarm set by CREATE is the one that CANCEL and
 * DELETE remove. A CREATE whose time has already passed is moved forward for repeating notes or
 * else dropped.
 */
package minovex.daily.note.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Calendar;

import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.App;
import minovex.daily.note.model.Note;
import minovex.daily.note.receiver.AlarmReceiver;

public class AlarmService extends IntentService {

    /**
     * Whitelist filled in the constructor; onHandleIntent ignores any other action.
     */
    private IntentFilter matcher = new IntentFilter();

    public AlarmService() {
        super("AlarmService");

        matcher.addAction("CREATE");
        matcher.addAction("CANCEL");
        matcher.addAction("DELETE");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        long id = intent.getLongExtra("_id", 0);
        boolean deletedFromMain = intent.getBooleanExtra("deletedFromMain", false);
        if (matcher.matchAction(action)) {
            execute(action, id, deletedFromMain);
        }
    }

    public static void execute(final String action, final long id, final boolean deletedFromMain) {
        Context appContext = App.mInstance;
        AlarmManager am = (AlarmManager) appContext.getSystemService(ALARM_SERVICE);
        // With no note for the id, nothing is scheduled, cancelled or broadcast, DELETE included.
        Note note = Note.find(id);
        if (note == null) {
            return;
        }

        Intent notifyIntent = new Intent(appContext, AlarmReceiver.class);
        notifyIntent.setAction("android.media.action.NOTE_REMINDER");
        notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notifyIntent.putExtra("_id", note.id);
        notifyIntent.putExtra("_title", note.getTitle());
        notifyIntent.putExtra("_body", note.getBody());
        notifyIntent.setPackage(appContext.getPackageName());

        // The note id narrowed to int serves as the PendingIntent request code and, for DELETE, as
        // the notification id that is cancelled. An id outside int range keeps only its low 32
        // bits.
        int requestId = (int) id;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // re-created reminder carries the current title and body.
        PendingIntent pi = PendingIntent.getBroadcast(appContext, requestId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long timeInMillis = note.getReminderTime();
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(timeInMillis);
        int remindFrequency = note.getRemindFrequency();
        if ("CREATE".equals(action)) {
            //提醒定时创建
            Calendar now = Calendar.getInstance();
            if (alarmTime.getTimeInMillis() < now.getTimeInMillis() && remindFrequency > 0) { //设置了周期提醒的
                if (remindFrequency == 1) { //每天提醒
                    // Whole days to add so the time lands after now. For an alarm at day 0 09:00
                    // and now at day 2 15:00, 2 whole days plus 1 gives 3, so it fires at day 3
                    // 09:00.
                    int dayCount = (int) ((now.getTimeInMillis() - alarmTime.getTimeInMillis()) / AlarmManager.INTERVAL_DAY) + 1;
                    alarmTime.add(Calendar.DATE, dayCount);
                } else if (remindFrequency == 2) { //每周提醒
                    // Weekly, and likewise monthly and yearly below, advance by one period only,
                    // so a reminder overdue by more than one period stays in the past and is
                    // dropped by the next check.
                    alarmTime.add(Calendar.DATE, 7);
                } else if (remindFrequency == 3) { //每月提醒
                    alarmTime.add(Calendar.MONTH, 1);
                } else if (remindFrequency == 4) {
                    alarmTime.add(Calendar.YEAR,1);
                }
            }
            // Past non-repeating reminders, and repeating ones still past after the step above,
            // are not scheduled.
            if (alarmTime.getTimeInMillis() < now.getTimeInMillis()) {
                return;
            }
            AnalyzeUtil.sendEvent100Percent("_create_reminder",false);
            // setExactAndAllowWhileIdle fires at the exact time even in Doze on M and later; older
            // releases use setExact or set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                am.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pi);
            }

        } else if ("DELETE".equals(action)) {
            // This PendingIntent matches the one registered by CREATE, so cancel removes that
            // alarm.
            am.cancel(pi);
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(requestId);
            AnalyzeUtil.sendEvent100Percent("_delete_reminder");
            // Tells the screen that issued the delete to update: REFRESH when the delete came from
            // the main list, DELETED otherwise.
            if (deletedFromMain) {
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("REFRESH"));
            } else {
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("DELETED"));
            }
        } else if ("CANCEL".equals(action)) {
            AnalyzeUtil.sendEvent100Percent("_cancel_reminder");
            am.cancel(pi);
        }
    }
}
