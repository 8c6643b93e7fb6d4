/*
 * PIN lock screen. A custom on-screen keypad appends digits to a display field, and once four
 * characters are entered they are compared with the PIN saved in preferences. A match unlocks the
 * app, sets RESULT_FIRST_USER and closes; a mismatch shows a toast and shakes the field.
 * onKeyClick relies on initData having loaded the key labels from the keypad. Users who saved an
 * email can confirm it through a dialog and then set a new PIN without entering the old one.
 */
package minovex.daily.note.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.App;
import minovex.daily.note.password.PasswordManager;
import minovex.daily.note.utils.PinCodeDialogUtils;
import minovex.daily.note.widget.KeyboardAdapter;
import minovex.daily.note.widget.KeyboardView;
import minovex.daily.note.widget.ShowInputView;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class PasswordCheckActivity extends AppCompatActivity implements KeyboardAdapter
        .OnKeyboardClickListener {

    private KeyboardView mInputView;
    private ShowInputView mShowView;
    private TextView findPassword;
    private List<String> datas;
    private boolean activityStarted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_check);
        initView();
        initListener();
        initData();
    }


    private void initView() {
        mShowView = (ShowInputView) findViewById(R.id.show_input_view);
        mInputView = (KeyboardView) findViewById(R.id.input_view);
        findPassword = (TextView) findViewById(R.id.forgot_pin_code);
    }


    private void initListener() {
        // Keeps the system keyboard hidden because input comes only from the custom keypad.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Calls setShowSoftInputOnFocus(false) by reflection so focusing the display field does
        // not open the system keyboard. Any reflection error is printed and ignored, and the
        // window flag above still applies.
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus",
                    new Class[]{Boolean.TYPE});
            method.setAccessible(true);
            method.invoke(mShowView, new Object[]{Boolean.valueOf(false)});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        mInputView.addOnKeyBoardClickListener(this);

        // The forgot-PIN link appears only when an email has been saved, since recovery starts by
        // confirming that email.
        boolean hasMail = PasswordManager.hasEmail(this);
        findPassword.setVisibility(hasMail ? View.VISIBLE : View.GONE);

        findPassword.setOnClickListener(view -> passwordStep0());

    }

    private void initData() {
        datas = mInputView.getDatas();
    }

    /**
     * Compares the entered text with the PIN saved under the user_password preference key. A
     * missing saved PIN never matches, so every attempt is treated as wrong.
     */
    private void verifyPassword(String password) {
        String r_password = Preferences.getString(this.getString(R.string.user_password));
        if (r_password != null && r_password.equals(password)) {
            activityStarted = true;
            App.setLocked(false);
            App.pushDialogShowRequest();
            setResult(RESULT_FIRST_USER);
            finish();
        } else {
            AnalyzeUtil.sendEvent100Percent("_pin_code_error", "_in");
            // The 200 ms delay lets the fourth digit appear before the field shakes.
            mShowView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runTheInputWorryAnimation();
                }
            }, 200);
            Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Moves the field 125 px right, back, 125 px left and back over 500 ms; on start the last
     * character is turned into a dot.
     */
    private void runTheInputWorryAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mShowView, "translationX",
                0, 125, 0, -125, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mShowView.turnLasttexttocircle(true);
            }
        });
        animator.setDuration(500).start();
    }


    /**
     * First recovery step: only a confirmed email dialog continues to the PIN change dialog.
     */
    private void passwordStep0() {
        PinCodeDialogUtils.showInputEmailDialog(this, sure -> {
            if (sure) {
                passwordStep1();
            }
        });
    }


    /**
     * Reports cancellation so the caller knows the app was not unlocked.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * After a new PIN is saved, the display is cleared and refocused so the user can enter the new
     * PIN here.
     */
    private void passwordStep1() {
        PinCodeDialogUtils.showChangePinCodeWithoutVerifyDialog(this, () -> {
            mShowView.setText(null);
            mShowView.requestFocus();
        });
    }

    @Override
    public void onKeyClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Appends the label of the pressed key to the trimmed current text. For example, "123"
        // plus a key labelled "4" gives "1234", and reaching length 4 triggers verification.
        if (position != 9) { // key 9 closes the screen
            String old = mShowView.getText().toString().trim();
            String newShowString = old + datas.get(position);
            mShowView.setText(newShowString);
            mShowView.setSelection(mShowView.getText().length());

            if (mShowView.getText().length() == 4) {
                verifyPassword(mShowView.getText().toString().trim());
            }
        } else {
            // Leaves without setting a result, so the caller receives the default RESULT_CANCELED.
            finish();
        }
    }

    /**
     * Removes the last character; an empty field is left unchanged.
     */
    @Override
    public void onDeleteClick(View view, RecyclerView.ViewHolder holder, int position) {
        String text = mShowView.getText().toString().trim();
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
            mShowView.setText(text);
            mShowView.setSelection(mShowView.getText().length());
        }

    }
}
