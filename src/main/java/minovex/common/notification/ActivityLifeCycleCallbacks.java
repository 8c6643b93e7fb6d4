/*
 * Tracks how many activities sit between onStart and onStop and broadcasts every change through
 * java.util.Observable. Only the start and stop callbacks do anything.
 */
package minovex.common.notification;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Observable;

/**
 * Counts started activities (the app is in the foreground while the count is above zero) and
 * notifies its observers whenever the count changes.
 */
public class ActivityLifeCycleCallbacks extends Observable implements Application.ActivityLifecycleCallbacks {

    private int mAppCount;

    public int getAppCount() {
        return mAppCount;
    }

    /**
     * Overwrites the count without notifying observers.
     */
    public void setAppCount(int appCount) {
        mAppCount = appCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mAppCount++;
        // Observable ignores notifyObservers unless the changed flag is set, so setChanged must
        // come first. Observers receive the activity as the argument.
        setChanged();
        notifyObservers(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Mirrors onActivityStarted, so a matching start and stop leave the count unchanged.
        mAppCount--;
        setChanged();
        notifyObservers(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
