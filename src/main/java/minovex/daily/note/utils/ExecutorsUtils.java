/*
 * Holds one cached thread pool, created when the class loads, that starts threads on demand and
 * reuses idle ones.
 */
package minovex.daily.note.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorsUtils {

    private static Executor executors = Executors.newCachedThreadPool();

    public static Executor getExecutors(){
        return executors;
    }
}
