/*
 * Receives the widget broadcasts and hands them to NoteWidgetService. A broadcast carrying the
 * ACTION_UPDATE_ALL extra with the update action triggers a full refresh. An update broadcast with
 * a NOTE_ID and widget ids is forwarded straight to the service as ACTION_UPDATE. Anything else
 * goes to the base provider.
 */
package minovex.daily.note.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WidgetProvider extends AppWidgetService.AppWidgetProvider {

    @Override
    public Class<?> getAppWidgetService() {
        // Tells the base provider which service class performs the updates.
        return NoteWidgetService.class;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra(ACTION_UPDATE_ALL);

        if (ACTION_UPDATE_ALL.equals(action)) {
            String intentAction = intent.getAction();
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intentAction)) {
                updateAllWidget(context);
            }
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
                    // -1 is the default for a missing extra and means "not a note assignment", so
                    // ordinary update broadcasts go to the base handler.
                    long noteId = intent.getLongExtra("NOTE_ID", -1);
                    if (noteId != -1) {
                        int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                        if (appWidgetIds != null && appWidgetIds.length > 0) {
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            update(context, appWidgetManager, appWidgetIds, noteId);
                            // Returning here keeps the base handler from processing the same
                            // broadcast a second time.
                            return;
                        }
                    }
                }
            }

            super.onReceive(context, intent);
        }
    }

    public static void updateAllWidget(Context context) {
        Intent noteWidgetIntent = new Intent(context, NoteWidgetService.class);
        noteWidgetIntent.setAction(ACTION_UPDATE_ALL);
        context.startService(noteWidgetIntent);
        // The shared service instance is also called directly, so the refresh runs in addition to
        // the queued service start.
        AppWidgetService.getInstance().onStartCommand(noteWidgetIntent, 0, 0);
    }

    private void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, long noteId) {
        AppWidgetService.getInstance().onStartCommand(createIntent(context)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                .putExtra("NOTE_ID", noteId)
                .setAction(ACTION_UPDATE), 0, 0);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    }
}
