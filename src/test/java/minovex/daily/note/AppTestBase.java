package minovex.daily.note;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import minovex.daily.note.db.Controller;

/**
 * Runs a test inside the app started by Robolectric (App.onCreate has run). The database
 * controller and LeakCanary's installed watcher are process-wide singletons that App sets up once;
 * they are dropped after each test so that the next test's App starts as on a fresh launch.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void dropDatabaseController() throws Exception {
        Field instance = Controller.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LeakCanaryInternals.installedRefWatcher = null;
    }
}
