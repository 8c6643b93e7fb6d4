package minovex.daily.note;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import minovex.daily.note.db.Controller;

/**
 * Runs a test inside the app started by Robolectric (App.onCreate has run). The database
 * controller is a process-wide singleton that App creates once; it is dropped after each test so
 * that the next test's App opens its own fresh database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void dropDatabaseController() throws Exception {
        Field instance = Controller.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
