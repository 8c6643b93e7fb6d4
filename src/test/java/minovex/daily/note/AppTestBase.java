/*
 * Base for Robolectric tests that run one after another in a single process. Each test starts by
 * printing uncaught exceptions and ends by clearing, through reflection, the Controller singleton
 * field and LeakCanary's installed watcher. idle moves only the main looper's clock. waitUntil
 * mixes looper idling with real sleeps for work on other threads. withDatabaseBusy keeps a
 * transaction open while a step runs.
 */
package minovex.daily.note;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import minovex.daily.note.db.Controller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test inside the app started by Robolectric (App.onCreate has run). The database
 * controller and LeakCanary's installed watcher are process-wide singletons that App sets up once;
 * they are dropped after each test so that the next test's App starts as on a fresh launch.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Bugly, which App sets up, ends the process on an uncaught exception. A background thread left
     * over from an earlier test (its database controller already dropped) would end the whole run, so
     * the exception is printed instead.
     */
    @Before
    public void printUncaughtExceptions() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @After
    public void dropDatabaseController() throws Exception {
        // Reflection on Controller's private static field named instance: renaming that field
        // breaks every test at teardown.
        Field instance = Controller.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LeakCanaryInternals.installedRefWatcher = null;
    }

    /**
     * Runs the step while the database is held, as a long write would hold it: worker threads that
     * the step starts wait in their database work until it ends. Then lets the workers of the
     * fragments finish and returns what any thread threw meanwhile.
     */
    protected static List<Throwable> withDatabaseBusy(Runnable step) throws Exception {
        Field helper = Controller.class.getDeclaredField("helper");
        helper.setAccessible(true);
        // Reaches the writable database through Controller's private helper field.
        SQLiteDatabase db = ((SQLiteOpenHelper) helper.get(Controller.getInstance())).getWritableDatabase();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Replaces the printing handler for the rest of the test, so exceptions from here on are
        // collected. The list is copy-on-write because worker threads add to it while the test
        // thread reads it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        // The transaction is never marked successful, so endTransaction rolls it back. It serves
        // only to hold the database while the step runs.
        db.beginTransaction();
        try {
            step.run();
        } finally {
            db.endTransaction();
        }
        // Threads are matched by the class name of their Thread subclass. Each gets up to five
        // seconds, and one still running after that is left alone.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("minovex.daily.note.fragment.")) {
                thread.join(5000);
            }
        }
        return thrown;
    }

    /** Runs what is due on the main looper within the next {@code millis} of its clock. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles the main looper, letting its clock move on with real time, until the condition holds:
     * the note list, downloads and uploads run on threads of their own. Fails after ten seconds.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // At most 500 rounds of 20 ms idle plus 20 ms sleep, which moves the looper clock 10
        // seconds and takes at least as long in real time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs what the finishing work posted before the condition is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
