/*
 * Reads and sets one-time guide flags, each false until its complete method or the guide itself
 * sets it, and shows the dialog that asks to turn off the system lock screen. Setting keys come
 * from string resources so that they match what the settings screen writes.
 */
package minovex.daily.note.manager;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import minovex.common.appbase.BaseApp;
import minovex.common.storage.Preferences;
import minovex.daily.note.AppConfig;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * First-use flags, kept in the default preferences.
 */
public class UserGuideManager {

    private static final String KEY_LOCK_SCREEN_BEGIN_GUIDE = "key_guide_lock_screen_begin";
    private static final String KEY_LOCK_SCREEN_ADD_TASK_GUIDE = "key_guide_lock_screen_add_task";
    private static final String KEY_CLOSE_SYSTEM_LOCK_SCREEN_GUIDE = "key_guide_close_system_lock_screen";

    /**
     * False on a fresh install, so the begin guide counts as pending until
     * completeFirstLockScreemBeginGuide stores true.
     */
    public static boolean isCompleteFirstLockScreemBeginGuide() {
        return Preferences.getBoolean(KEY_LOCK_SCREEN_BEGIN_GUIDE, false);
    }

    public static void completeFirstLockScreemBeginGuide() {
        Preferences.setBoolean(KEY_LOCK_SCREEN_BEGIN_GUIDE, true);
    }

    public static boolean isCompleteFirstLockScreenAddTaskGuide() {
        return Preferences.getBoolean(KEY_LOCK_SCREEN_ADD_TASK_GUIDE, false);
    }

    public static void completeFirstLockScreenAddTaskGuide() {
        Preferences.setBoolean(KEY_LOCK_SCREEN_ADD_TASK_GUIDE, true);
    }

    /**
     * The after-call setting of the settings screen.
     */
    public static boolean isPhoneCallMessagesEnabled() {
        return Preferences.getBoolean(BaseApp.mContext.getString(R.string.key_after_phone_call_message), false);
    }

    /**
     * With the lock screen on, asks once to turn the system lock screen off. Returns whether the
     * guide was shown now.
     */
    public static boolean guideCloseSystemLockScreen(Activity activity) {
        // Nothing is shown while the app's lock screen setting is off, or once this guide has been
        // shown.
        if (!Preferences.getBoolean(activity.getString(R.string.key_lock_screen_setting), false)
                || Preferences.getBoolean(KEY_CLOSE_SYSTEM_LOCK_SCREEN_GUIDE, false)) {
            return false;
        }
        // The flag is stored before the dialog appears, so closing it by either button or by back
        // still counts as shown.
        Preferences.setBoolean(KEY_CLOSE_SYSTEM_LOCK_SCREEN_GUIDE, true);
        // The positive button passes the activity to AppConfig.onSettingSystemLocker; the negative
        // button only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.locker_disable_warning_message)
                .setPositiveButton(R.string.disable_system_lockscreen,
                        (dialog, which) -> AppConfig.getInstance().onSettingSystemLocker(activity))
                .setNegativeButton(R.string.guide_dialog_i_know, null)
                .show();
        return true;
    }
}
