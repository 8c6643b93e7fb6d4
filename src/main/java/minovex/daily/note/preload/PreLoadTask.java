/*
 * Base for the start-up AsyncTasks: doInBackground times the subclass's doTask and logs the
 * elapsed milliseconds under the "PreLoad" tag.
 */
package minovex.daily.note.preload;

import android.os.AsyncTask;
import android.util.Log;

public abstract class PreLoadTask<Param> extends AsyncTask<Param, Void, Void> {

    private long mTime;

    @Override
    protected Void doInBackground(Param[] objects) {
        mTime = System.currentTimeMillis();
        doTask(objects);
        Log.v("PreLoad", "takes " + (System.currentTimeMillis() - mTime) + " MS");
        return null;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    abstract void doTask(Param[] objects);
}
