/*
 * Window helper for the lock screen: adds the flag that lets a window appear above the keyguard.
 */
package minovex.daily.note.utils;

import android.view.Window;
import android.view.WindowManager;

public class LockUtils {

    /**
     * Lets the window show over the system lock screen.
     */
    public static void setLockWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
