/*
 * Builds and shows modal dialogs that set, change, clear or recover a PIN code and its recovery
 * email, stored through Preferences and PasswordManager. Each public show method inflates a
 * layout, reveals only the TextInputLayouts it needs via setTextInputLayout, builds the dialog
 * through getDialog and shows it. It then replaces the positive button's click handler, so a
 * failed check leaves the dialog open. The check helpers report each failure by toast and return
 * false, and the dialog is dismissed only on success or cancel. Every dismissal calls the
 * PinCodeSettingListener and hides the soft keyboard.
 */
package minovex.daily.note.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.socks.library.KLog;

import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.password.PasswordManager;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class PinCodeDialogUtils {

    /**
     * The default counter length of 4 matches the 4-character minimum that checkPwdAndEmail
     * enforces for a new PIN.
     */
    private static void setTextInputLayout(View view, int id, String hint) {
        setTextInputLayout(view, id, hint, 4);
    }

    /**
     * Makes the field visible and sets its hint. A counterMaxLength of 0 turns the character
     * counter off, which the email fields use.
     */
    private static void setTextInputLayout(View view, int id, String hint, int counterMaxLength) {
        TextInputLayout layout = view.findViewById(id);
        layout.setVisibility(View.VISIBLE);
        layout.setHint(hint);
        layout.setCounterEnabled(counterMaxLength != 0);
        layout.setCounterMaxLength(counterMaxLength);
    }

    /**
     * Asks for the recovery email and reports through response whether it passes both the format
     * check and PasswordManager.checkEmail. The caller gets a result on every tap, false ones
     * included, and the dialog closes only on true. No listener is passed to getDialog, so
     * dismissal here only hides the keyboard.
     */
    public static void showInputEmailDialog(Context mContext, Action1 response) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_view_input_pin_code_new, null);
        setTextInputLayout(view, R.id.textInput2, mContext.getResources().getString(R.string.please_enter_your_email), 0);
        EditText inputEmail = view.findViewById(R.id.inputPinCode2);
        AlertDialog.Builder builder = getDialog(mContext, mContext.getResources().getString(R.string.text_forget_pin_code), mContext.getResources().getString(R.string.next), view, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        showSoftInput(mContext, inputEmail);

        // The handler is attached after show() because getButton returns null before the dialog is
        // shown. Replacing it also stops the builder's default dismiss-on-click, so the dialog
        // stays open when validation fails.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            String email = inputEmail.getText().toString();
            // Passing email twice makes checkEmailOnly's equality test always pass, so only its
            // format check matters here.
            boolean valid = checkEmailOnly(mContext, email, email) && PasswordManager.checkEmail(mContext, email);
            response.response(valid);
            if (valid) {
                dialog.dismiss();
            } else {
                // The invalid_email toast appears only when the format is fine, which means
                // PasswordManager.checkEmail rejected the address.
                if (checkEmailOnly(mContext, email, email)) {
                    Toast.makeText(mContext, mContext.getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sets a new PIN from two matching entries without asking for the current one. Only the PIN is
     * written; the stored email is left as it is.
     */
    public static void showChangePinCodeWithoutVerifyDialog(
        Context mContext, PinCodeSettingListener pinCodeSettingListener) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_view_input_pin_code, null);

        setTextInputLayout(view, R.id.textInput2, mContext.getResources().getString(R.string.please_enter_your_new_pin));
        setTextInputLayout(view, R.id.textInput3, mContext.getResources().getString(R.string.please_enter_your_new_pin_again));
        EditText inputPinCode2 = view.findViewById(R.id.inputPinCode2);
        EditText inputPinCode3 = view.findViewById(R.id.inputPinCode3);
        AlertDialog.Builder builder = getDialog(mContext, mContext.getResources().getString(R.string.text_forget_pin_code), view, pinCodeSettingListener);
        AlertDialog dialog = builder.create();
        dialog.show();
        showSoftInput(mContext, inputPinCode2);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            Preferences.getString(
                mContext.getResources().getString(R.string.user_password));
            // On a match the first entry is stored as the PIN. On failure checkPwd has already
            // shown a toast, and the dialog stays open.
            if (checkPwd(mContext, inputPinCode2.getText().toString(), inputPinCode3.getText().toString())) {
                Preferences.setString(mContext.getResources().getString(R.string.user_password),
                    inputPinCode2.getText().toString());
                Toast.makeText(mContext, R.string.change_succeed, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * First-time setup takes a PIN and an email typed twice. On success it stores the PIN under
     * the user_password key, then stores the email through PasswordManager, then dismisses.
     */
    public static void showSettingPinCodeDialog(Context mContext, PinCodeSettingListener pinCodeSettingListener) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_view_input_pin_code_new, null);
        setTextInputLayout(view, R.id.textInput1, mContext.getResources().getString(R.string.please_enter_your_pin_set_dialog));
        setTextInputLayout(view, R.id.textInput2, mContext.getResources().getString(R.string.please_enter_your_email), 0);
        setTextInputLayout(view, R.id.textInput3, mContext.getResources().getString(R.string.please_enter_your_email_again), 0);
        EditText inputPinCode = view.findViewById(R.id.inputPinCode);
        EditText inputPinCode2 = view.findViewById(R.id.inputPinCode2);
        EditText inputPinCode3 = view.findViewById(R.id.inputPinCode3);
        AlertDialog.Builder builder = getDialog(mContext, mContext.getResources().getString(R.string.set_user_password), view, pinCodeSettingListener);
        AlertDialog dialog = builder.create();
        dialog.show();
        showSoftInput(mContext, inputPinCode);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            String inputPassword = inputPinCode.getText().toString();
            String inputEmail = inputPinCode2.getText().toString();
            if (checkPwdAndEmail(
                mContext, inputPassword, inputEmail, inputPinCode3.getText().toString())) {
                Toast.makeText(mContext, R.string.set_pin_code_success, Toast.LENGTH_SHORT).show();
                AnalyzeUtil.sendEvent100Percent("_set_pin_code");
                Preferences.setString(mContext.getResources()
                    .getString(R.string.user_password), inputPassword);
                PasswordManager.putEmail(mContext, inputEmail);
                dialog.dismiss();
            }
        });
    }

    /**
     * Sets or replaces only the recovery email. Both entries must be valid and equal before the
     * address is saved.
     */
    public static void showSettingEmailCodeDialog(Context context, PinCodeSettingListener pinCodeSettingListener) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_view_input_pin_code_new, null);
        setTextInputLayout(view, R.id.textInput2, context.getResources().getString(R.string.please_enter_your_email), 0);
        setTextInputLayout(view, R.id.textInput3, context.getResources().getString(R.string.please_enter_your_email_again), 0);
        EditText inputEmail1 = view.findViewById(R.id.inputPinCode2);
        EditText inputEmail2 = view.findViewById(R.id.inputPinCode3);
        AlertDialog.Builder builder = getDialog(context, context.getResources().getString(R.string.set_user_email), view, pinCodeSettingListener);
        AlertDialog dialog = builder.create();
        dialog.show();
        showSoftInput(context, inputEmail1);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            String email1 = inputEmail1.getText().toString();
            String email2 = inputEmail2.getText().toString();
            if (checkEmailOnly(context, email1, email2)) {
                Toast.makeText(context, R.string.set_email_success, Toast.LENGTH_SHORT).show();
                PasswordManager.putEmail(context, email1);
                dialog.dismiss();
            }
        });
    }

    /**
     * Turns the PIN off once the current PIN is entered correctly, by storing an empty string as
     * the password. A wrong entry sends an analytics event and keeps the dialog open.
     */
    public static void showCancelPinCodeDialog(Context mContext, PinCodeSettingListener pinCodeSettingListener) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View inflate = inflater.inflate(R.layout.dialog_view_input_pin_code, null);
        setTextInputLayout(inflate, R.id.textInput1, mContext.getResources().getString(R.string.please_enter_your_pin_set_dialog));
        EditText inputPinCode = inflate.findViewById(R.id.inputPinCode);
        AlertDialog.Builder builder = getDialog(mContext, mContext.getResources().getString(R.string.cancel_pin_code_title), inflate, pinCodeSettingListener);
        AlertDialog dialog = builder.create();
        dialog.show();
        showSoftInput(mContext, inputPinCode);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String pwd = Preferences.getString(mContext.getResources().getString(R.string.user_password));
            // Calling equals on the input rather than on the stored value means a null stored
            // value simply fails the check instead of throwing.
            if (inputPinCode.getText().toString().equals(pwd)) {
                Toast.makeText(mContext, R.string.cancel_the_password, Toast.LENGTH_SHORT).show();
                Preferences.setString(mContext.getResources().getString(R.string.user_password), "");
                dialog.dismiss();
                AnalyzeUtil.sendEvent100Percent("_clear_pin_code");
            } else {
                AnalyzeUtil.sendEvent100Percent("_pin_code_error", "_cancel");
                Toast.makeText(mContext, R.string.pin_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requires the current PIN before accepting a new one. A wrong current PIN is reported before
     * the new entries are checked at all.
     */
    public static void showChangePinCodeDialog(Context context, PinCodeSettingListener pinCodeSettingListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_view_input_pin_code, null);

        setTextInputLayout(view, R.id.textInput1, context.getResources().getString(R.string.please_enter_your_curr_pin));
        setTextInputLayout(view, R.id.textInput2, context.getResources().getString(R.string.please_enter_your_new_pin));
        setTextInputLayout(view, R.id.textInput3, context.getResources().getString(R.string.please_enter_your_new_pin_again));
        EditText inputPinCode = view.findViewById(R.id.inputPinCode);
        EditText inputPinCode2 = view.findViewById(R.id.inputPinCode2);
        EditText inputPinCode3 = view.findViewById(R.id.inputPinCode3);
        AlertDialog.Builder builder = getDialog(context, context.getResources().getString(R.string.change_your_pin_code), view, pinCodeSettingListener);
        AlertDialog dialog = builder.create();
        dialog.show();
        showSoftInput(context, inputPinCode);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            String pwd = Preferences.getString(context.getResources().getString(R.string.user_password));
            if (inputPinCode.getText().toString().equals(pwd)) {
                if (checkPwd(context, inputPinCode2.getText().toString(), inputPinCode3.getText().toString())) {
                    Preferences.setString(context.getResources().getString(R.string.user_password), inputPinCode2.getText().toString());
                    Toast.makeText(context, R.string.change_succeed, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            } else {
                Toast.makeText(context, R.string.incorrect_pin_code, Toast.LENGTH_SHORT).show();
                AnalyzeUtil.sendEvent100Percent("_pin_code_error", "_modify");
            }
        });
    }

    /**
     * The request is posted with a 100 ms delay so it runs after show() has returned and the
     * dialog window exists. SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which
     * the dismiss listener in getDialog does.
     */
    private static void showSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    KLog.debug("[Dev.kay] show imm for " + editText.toString());
                }
            }, 100);
        }
    }

    /**
     * Uses the Activity's decor view window token to hide the keyboard. With a non-Activity
     * context nothing is hidden.
     */
    private static void hideSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && context instanceof Activity) {
            IBinder token = ((Activity) context).getWindow().getDecorView().getWindowToken();
            imm.hideSoftInputFromWindow(token, 0);
            KLog.debug("[Dev.kay] hidden imm with token " + token.toString());
        }
    }

    /**
     * Returns true only when the two entries are equal. Each failure shows its own toast, so
     * callers only need to branch on the result.
     */
    private static boolean checkPwd(Context context, String pwd1, String pwd2) {
        if (pwd1.length() < 4 && pwd2.length() < 4) {
            Toast.makeText(context, R.string.invalid_password_message, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!pwd1.equals(pwd2)) {
            Toast.makeText(context, R.string.pin_codes_different, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The PIN length is checked first, so a short PIN gives no email message. For example, "123"
     * fails here whatever the emails are.
     */
    private static boolean checkPwdAndEmail(
        Context context, String pwd, String email1, String email2) {
        if (pwd.length() < 4) {
            Toast.makeText(context, R.string.invalid_password_message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return checkEmailOnly(context, email1, email2);
    }

    /**
     * Both addresses must pass PasswordManager.checkEmailValidate before equality is tested. A
     * malformed address therefore gives the invalid-format toast even when both entries match.
     */
    private static boolean checkEmailOnly(Context context, String email1, String email2) {
        if (PasswordManager.checkEmailValidate(email1) && PasswordManager.checkEmailValidate(email2)) {
            if (!email1.equals(email2)) {
                Toast.makeText(context, R.string.email_different, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        } else {
            Toast.makeText(context, R.string.invalid_email_message, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * The positive button gets a null listener here so the caller can attach its own after show().
     * The negative button's empty handler relies on the dialog's default dismiss. The title is
     * tinted black_alpha_87 across its full length.
     */
    private static AlertDialog.Builder getDialog(
        Context context, String title, String positiveText, View v,
        final PinCodeSettingListener pinCodeSettingListener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        Spannable titleSpan = new SpannableString(title);
        titleSpan.setSpan(
            new ForegroundColorSpan(context.getResources().getColor(R.color.black_alpha_87)), 0,
            titleSpan.length(), 0);
        alertDialog.setTitle(titleSpan);
        alertDialog.setView(v);
        alertDialog.setPositiveButton(positiveText, null);
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // Runs on every dismissal: success, the cancel button, or back press. onComplete therefore
        // fires even when nothing was saved, so listeners cannot treat it as success.
        alertDialog.setOnDismissListener(dialogInterface -> {

            if (pinCodeSettingListener != null) {
                pinCodeSettingListener.onComplete();
            }
            hideSoftInput(context);
        });
        return alertDialog;
    }

    /**
     * Builds the same dialog with the standard OK label on the positive button.
     */
    private static AlertDialog.Builder getDialog(
        Context context, String title, View v,
        final PinCodeSettingListener pinCodeSettingListener) {
        return getDialog(context, title, context.getString(R.string.ok), v, pinCodeSettingListener);
    }

    /**
     * Notified once the dialog has closed, whatever closed it.
     */
    public interface PinCodeSettingListener {
        void onComplete();
    }


    /**
     * Receives the result of each email check made in showInputEmailDialog.
     */
    public interface Action1 {

        void response(boolean result);
    }
}
