/*
 * Accepts broadcasts but has an empty onReceive, so receiving one has no effect.
 */
package minovex.daily.note.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PaperActiveReceiver extends BroadcastReceiver {

    public PaperActiveReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }


}
