/*
 * Runs app-level start-up work on the shared executor: it marks the App initialized if it is not
 * already, and turns off double-back exit.
 */
package minovex.daily.note.preload;

import minovex.daily.note.App;
import minovex.daily.note.utils.ExecutorsUtils;

public final class AppPreLoad extends PreLoadTask<App> {

    public static void load(App app) {
        new AppPreLoad().executeOnExecutor(ExecutorsUtils.getExecutors(), app);
    }

    @Override
    void doTask(App[] objects) {
        // The App passed to load is the only element of the array.
        App app = objects[0];
        if (!App.isInitialized()) {
            App.setInitialize(true);
        }
        app.setDoubleBackExit(false);
    }
}
