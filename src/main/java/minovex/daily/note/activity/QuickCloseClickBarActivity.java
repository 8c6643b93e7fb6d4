/*
 * Handles the close tap on the quick-add bar without showing anything: it records the hidden
 * state, removes the notification and finishes.
 */
package minovex.daily.note.activity;

import android.app.Activity;
import android.os.Bundle;

import minovex.common.storage.Preferences;
import minovex.daily.note.notifications.QuickAddBar;

/**
 * Opened by the close button of the quick-add bar. Show type 1 keeps the bar hidden until the next
 * start of the app resets it to 0. Shows no UI of its own.
 */
public class QuickCloseClickBarActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences.setInt("key_quickbar_show_type", 1);
        QuickAddBar.getInstance().cancelNotification();
        // Calling finish inside onCreate closes the activity before it draws.
        finish();
    }
}
