/*
 * Keeps the recovery email in preferences and prompts for one when a password exists without it.
 * getEmail reads the stored value (null if unset); hasEmail and checkEmail build on it.
 * showSetEmailDialogIfNeed uses the static sIsShowing flag so only one prompt is open at a time.
 */
package minovex.daily.note.password;

import android.content.Context;
import android.text.TextUtils;

import minovex.common.storage.Preferences;
import com.minovex.library.base.TextUtil;
import minovex.daily.note.utils.PinCodeDialogUtils;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public final class PasswordManager {

    /**
     * Set before the dialog opens and cleared by the dialog's callback; while it is true, further
     * calls do nothing.
     */
    private static boolean sIsShowing = false;

    /**
     * 是否 设置了邮箱
     */
    public static boolean hasEmail(Context context) {
        return !TextUtils.isEmpty(getEmail(context));
    }

    /**
     * 获得邮箱
     * 没有 return null
     */
    public static String getEmail(Context context) {
        return Preferences.getString(context.getString(R.string.sp_key_email), null);
    }

    /**
     * 保存邮箱
     */
    public static void putEmail(Context context, String email) {
        Preferences.setString(context.getString(R.string.sp_key_email), email);
    }

    /**
     * 检查邮箱
     */
    public static boolean checkEmail(Context context, String email) {
        // The hasEmail check comes first so that equals is never called on a null stored email.
        return hasEmail(context) && getEmail(context).equals(email);
    }

    /**
     * 简单判断是否是邮箱
     */
    public static boolean checkEmailValidate(String email) {
        // Checks only for an "@": "a@b" passes, "ab" and null fail.
        return email != null && email.contains("@");
    }

    public static void showSetEmailDialogIfNeed(Context context) {
        // Prompts only when no prompt is open, no email is stored and the user_password preference
        // is non-empty.
        if (!sIsShowing && !hasEmail(context) && !TextUtil.isEmpty(Preferences.getString(context.getString(R.string.user_password)))) {
            sIsShowing = true;
            PinCodeDialogUtils.showSettingEmailCodeDialog(context, () -> sIsShowing = false);
        }
    }
}
