/*
 * Shows or removes an ongoing quick-add notification as the app's activity count changes.
 * createInstance must run once before getInstance, or getInstance returns null. The
 * ActivityLifeCycleCallbacks observable then calls update: at a count of zero or below, with the
 * bar enabled and show type 0, getNotification builds the bar and it is posted under a fixed tag
 * and id. Otherwise the same tag and id are cancelled. Buttons on the custom layout open
 * NoteActivity as a text note (_type 1) or a checklist (_type 4), or open
 * QuickCloseClickBarActivity.
 */
package minovex.daily.note.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import java.util.Observable;
import java.util.Observer;

import minovex.common.notification.ActivityLifeCycleCallbacks;
import minovex.common.storage.Preferences;
import minovex.daily.note.App;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.activity.QuickCloseClickBarActivity;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class QuickAddBar implements Observer {

    /**
     * Kept for the life of the singleton and used for preferences, resources, the notification
     * service and every PendingIntent.
     */
    private Context context;

    private static QuickAddBar instance;

    private QuickAddBar(Context context) {
        this.context = context;
    }

    /**
     * Only the first call builds the instance; later calls keep the first context and ignore their
     * argument.
     */
    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new QuickAddBar(context);
        }
    }

    public static QuickAddBar getInstance() {
        return instance;
    }

    private static final String TAG = "quick_add_bar";
    private static final String QUICK_ADD_BAR_KEY = "key_quickbar_show_type";
    private static final int QUICK_ADD_BAR_ID = -65794;

    /**
     * Called by ActivityLifeCycleCallbacks, so o must be that type or the cast throws. A nonzero
     * show type returns early and neither shows nor cancels the bar.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (((ActivityLifeCycleCallbacks)o).getAppCount() <= 0 && isQuickAddBarEnabled()) {
            // Read from the key_quickbar_show_type preference, defaulting to 0 when unset; only 0
            // lets the bar be posted.
            int type = Preferences.getInt(QUICK_ADD_BAR_KEY, 0);
            if (type != 0) {
                return;
            }

            showNotification(TAG, QUICK_ADD_BAR_ID, getNotification());
        } else {
            cancelNotification(TAG, QUICK_ADD_BAR_ID);
        }
    }

    /**
     * Defaults to true, so the bar is enabled until the user turns the preference off.
     */
    private boolean isQuickAddBarEnabled() {
        return Preferences.getBoolean(context.getString(R.string.enable_quick_add_bar), true);
    }

    /**
     * Both note buttons start NoteActivity through a TaskStackBuilder, so its declared parent
     * stack sits under it and Back leads there instead of closing the task.
     */
    private Notification getNotification() {
        RemoteViews contentView = new RemoteViews(App.getAppPackageName(), R.layout.quick_add_bar);

        Intent resultIntent = new Intent(context, NoteActivity.class);
        resultIntent.putExtra("start_from", "quick_add_bar");
        resultIntent.putExtra("_type", 1);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(NoteActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(7777, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent = new Intent(context, QuickCloseClickBarActivity.class);
        PendingIntent pendIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From O on a notification is only shown on a created channel; the bar's tag names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(TAG, context.getString(R.string.add_a_note), NotificationManager.IMPORTANCE_MIN));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, TAG);
        builder.setColor(context.getResources().getColor(R.color.app_primary_color))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(resultPendingIntent)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPriority(Notification.PRIORITY_MIN)
                .setContentTitle(context.getResources().getString(R.string.add_a_note))
                .setCustomContentView(contentView)
                .setContentText(context.getResources().getString(R.string.write_your_colorful_life));

        // The title, tint and add_note views all share the text-note intent; only add_check and
        // the close button have intents of their own.
        contentView.setOnClickPendingIntent(com.facebook.login.R.id.title, resultPendingIntent);
        contentView.setOnClickPendingIntent(R.id.tint, resultPendingIntent);
        contentView.setOnClickPendingIntent(R.id.add_note, resultPendingIntent);
        contentView.setOnClickPendingIntent(R.id.add_check, getAddCheckListPendingIntent());
        contentView.setOnClickPendingIntent(R.id.closeQuickAddBar, pendIntent);

        Notification notification = builder.build();
        // The layout is also set as the content view on the built object itself, so both the
        // builder's custom view and contentView hold the same RemoteViews.
        notification.contentView = contentView;
        // Assignment replaces any flags the builder set, leaving only FLAG_ONGOING_EVENT, so the
        // bar stays until it is cancelled.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        return notification;
    }

    /**
     * Same as the text-note intent in getNotification, but start_from is quick_add_bar_check_list
     * and _type is 4, the value CheckListPresenter.getType returns.
     */
    public PendingIntent getAddCheckListPendingIntent() {
        Intent resultIntent = new Intent(context, NoteActivity.class);
        resultIntent.putExtra("start_from", "quick_add_bar_check_list");
        resultIntent.putExtra("_type", 4);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(NoteActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        return stackBuilder.getPendingIntent(66666, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification(String tag, int id, Notification notification) {
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag and id together name the notification, so posting again replaces the bar rather
        // than adding a second one.
        notificationManager.notify(tag, id, notification);
    }

    public void cancelNotification(String tag, int id) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(tag, id);
    }

    /**
     * Removes the bar from code outside update, using the same tag and id that update posts under.
     */
    public void cancelNotification() {
        cancelNotification(TAG, QUICK_ADD_BAR_ID);
    }


}
