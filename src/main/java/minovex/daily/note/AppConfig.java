/*
 * A singleton that shows and hides the soft keyboard, opens the device lock-screen settings, and
 * stores two integers used for the all-notes view. Every keyboard method gets the
 * InputMethodManager from App.mInstance, so App.onCreate must already have run in the main
 * process. The instance methods cache the manager in imm, while the static ones look it up on
 * every call. Show requests are posted to the view's queue rather than run at once.
 */
package minovex.daily.note;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.socks.library.KLog;

import minovex.common.storage.Preferences;

public class AppConfig {
    /**
     * Falls back to "\n" when the system property is missing.
     */
    public static String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    InputMethodManager imm;

    public void hideSoftInput(final View view) {
        // Whichever instance method runs first fills imm; the other then reuses it.
        if(imm==null){
            imm = (InputMethodManager) App.mInstance.getSystemService(App.INPUT_METHOD_SERVICE);
        }

        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftInput(final View view) {
        if(imm==null){
            imm = (InputMethodManager) App.mInstance.getSystemService(App.INPUT_METHOD_SERVICE);
        }

        if (imm != null && view!=null) {
            // Runs after a 100 ms delay and uses SHOW_FORCED; a null view skips the request
            // entirely.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(view,InputMethodManager.SHOW_FORCED);
                }
            },100);

        }
    }

    public static void showKeyboard(final EditText view) {
        if (view == null) {
            return;
        }

        view.post(new Runnable() {
            @Override
            public void run() {
                // Focus is requested before the implicit show request, inside the same posted
                // runnable.
                view.requestFocus();

                InputMethodManager imm = (InputMethodManager) App.mInstance.getSystemService(App.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    public static void hideKeyboard(@NonNull DialogInterface di) {
        // The cast throws ClassCastException unless di is a MaterialDialog.
        MaterialDialog dialog = (MaterialDialog) di;
        InputMethodManager imm = (InputMethodManager) App.mInstance.getSystemService(App.INPUT_METHOD_SERVICE);
        if (imm != null) {

            View currentFocus = dialog.getCurrentFocus();
            IBinder windowToken;
            // Uses the focused view's window token, falling back to the dialog's content view;
            // nothing happens when the token is null.
            if(currentFocus!=null){
                windowToken = currentFocus.getWindowToken();
            } else{
                windowToken = dialog.getView().getWindowToken();
            }
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken,0);
            }
        }
    }

    public boolean isPatternSet(Context context) {
        try {
            // Only the value 1 counts as set. A missing setting throws, is logged, and gives
            // false.
            int autolock = Settings.Secure.getInt(context.getContentResolver(), "lock_pattern_autolock");
            if (autolock == 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            KLog.e(e.getMessage());
            return false;
        }
    }

    private AppConfig() {
    }

    /**
     * Created eagerly when the class loads.
     */
    private static AppConfig mInstance = new AppConfig();

    public static AppConfig getInstance() {
        return mInstance;
    }

    //打开系统的密码设置
    public void onSettingSystemLocker(Context context) {
        try {
            // The brand check is a case-insensitive substring match, and matching devices are sent
            // to a different settings component.
            if (Build.BRAND.toLowerCase().contains("xiaomi")) {
                Intent intent = new Intent("/");
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
                intent.setComponent(cn);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent("/");
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric");
                intent.setComponent(cn);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // If the explicit component cannot be started, this falls back to the standard
            // security settings action, and that call is not guarded itself.
            context.startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
        }
    }

    public int getAllIndex() {
        // Defaults to 0 when nothing has been stored.
        return Preferences.getInt("allIndex", 0);
    }

    public void setAllIndex(int index) {
        Preferences.setInt("allIndex", index);
    }

    /**
     * 全部笔记默认类别
     */
    public int getAllLabelColor(){
        // Defaults to 1 when nothing has been stored.
        return Preferences.getInt("allLabelColor", 1);
    }

    /**
     * 设置全部笔记默认类别
     */
    public void setAllLabelColor(int labelColor){
        Preferences.setInt("allLabelColor", labelColor);
    }
}
