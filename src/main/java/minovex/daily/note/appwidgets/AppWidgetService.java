/*
 * When a provider subclass is constructed, it records its own class and its service class in
 * static fields. getInstance then returns the running service, or builds one in process on
 * BaseApp.mContext, so provider callbacks are handled without a startService round trip. Updates
 * go through onStartCommand, which resolves widget ids from the action and calls onUpdate only
 * with a non-empty array. Deletions and option changes go straight to the abstract handlers.
 */
package minovex.daily.note.appwidgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import minovex.common.appbase.BaseApp;

/**
 * Base of a widget service: its AppWidgetProvider hands widget updates, deletions and option
 * changes to the current instance, which redraws the widgets in onUpdate.
 */
public abstract class AppWidgetService extends Service {
    /**
     * Updates every widget of the provider.
     */
    public static final String ACTION_UPDATE_ALL = "minovex.daily.note.appwidgets.ACTION_UPDATE_ALL";
    /**
     * Updates the widgets in EXTRA_APPWIDGET_IDS; the other extras go to onUpdate.
     */
    public static final String ACTION_UPDATE = "minovex.daily.note.appwidgets.ACTION_UPDATE";

    /**
     * Set in onCreate, and cleared in onDestroy only while it still refers to that same object, so
     * an older instance's destroy never clears a newer one.
     */
    private static AppWidgetService sInstance;
    /**
     * Set by the provider, so the service can be made here and can find the provider's widgets.
     */
    private static Class<?> sServiceClass;
    /**
     * Used by getAllAppWidgetIds; it stays null until a provider is constructed.
     */
    private static Class<?> sProviderClass;

    /**
     * The running service, or, before the system has started it, one created in-process on the
     * application context.
     */
    public static AppWidgetService getInstance() {
        // Before any provider has been constructed, sServiceClass is null and this returns null.
        if (sInstance == null && sServiceClass != null) {
            try {
                // newInstance needs an accessible no-arg constructor on the subclass; if it fails,
                // the error is rethrown as an unchecked exception.
                AppWidgetService service = (AppWidgetService) sServiceClass.newInstance();
                // Attaching a base context lets getApplicationContext work, even though the system
                // never started this instance.
                service.attachBaseContext(BaseApp.mContext);
                // onCreate makes it the current instance.
                service.onCreate();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // Any other action leaves the ids null, so nothing is updated.
        int[] appWidgetIds = null;
        if (ACTION_UPDATE_ALL.equals(intent.getAction())) {
            appWidgetIds = getAllAppWidgetIds();
        } else if (ACTION_UPDATE.equals(intent.getAction())) {
            appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        }
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            // The whole extras bundle is passed on, including EXTRA_APPWIDGET_IDS.
            onUpdate(appWidgetIds, intent.getExtras());
        }
        // START_NOT_STICKY means the system does not recreate the service after it has been
        // killed.
        return START_NOT_STICKY;
    }

    private int[] getAllAppWidgetIds() {
        if (sProviderClass == null) {
            return null;
        }
        // Asks the widget manager for every placed widget of the recorded provider class.
        return getAppWidgetManager().getAppWidgetIds(new ComponentName(getContext(), sProviderClass));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sInstance == this) {
            sInstance = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onUpdate(int[] appWidgetIds, Bundle extras);

    public abstract void onDeleted(int[] appWidgetIds);

    public abstract void onOptionsChanged(int appWidgetId, Bundle newOptions);

    public Context getContext() {
        return getApplicationContext();
    }

    public AppWidgetManager getAppWidgetManager() {
        return AppWidgetManager.getInstance(getContext());
    }

    /**
     * Widget provider that passes its callbacks to the service named by getAppWidgetService.
     */
    public abstract static class AppWidgetProvider extends android.appwidget.AppWidgetProvider {
        public static final String ACTION_UPDATE_ALL = AppWidgetService.ACTION_UPDATE_ALL;
        public static final String ACTION_UPDATE = AppWidgetService.ACTION_UPDATE;

        public AppWidgetProvider() {
            // Each provider construction overwrites both statics, so with several provider
            // subclasses the one constructed last wins.
            sServiceClass = getAppWidgetService();
            sProviderClass = getClass();
        }

        public abstract Class<?> getAppWidgetService();

        protected Intent createIntent(Context context) {
            return new Intent(context, getAppWidgetService());
        }

        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            // Calls onStartCommand directly on the instance instead of going through startService,
            // with flags and startId set to 0.
            AppWidgetService.getInstance().onStartCommand(createIntent(context)
                    .setAction(ACTION_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds), 0, 0);
        }

        @Override
        public void onDeleted(Context context, int[] appWidgetIds) {
            AppWidgetService.getInstance().onDeleted(appWidgetIds);
        }

        @Override
        public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                              int appWidgetId, Bundle newOptions) {
            AppWidgetService.getInstance().onOptionsChanged(appWidgetId, newOptions);
        }
    }
}
