/*
 * Builds two backup prompts as alert dialogs. In each one, only the positive button calls
 * listener.onRightClick, and the negative button just dismisses the dialog. A "don't ask again"
 * choice is saved as a Preferences boolean, with a separate key for each dialog.
 */
package minovex.daily.note.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class BackupDialogUtils {
    public static void showBackupDialog(Context context, BackupDialogClickListener listener) {
        AnalyzeUtil.sendEvent100Percent("backup_show");
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.NotPrompt);
        builder.setTitle(R.string.back_up_to_google_drive);
        builder.setMessage(R.string.back_up_message);
        // Inflated with no parent, because the dialog supplies the container through setView.
        View view = LayoutInflater.from(context).inflate(R.layout.view_backup_dialog_check, null);
        final CheckBox notBackupCb = view.findViewById(R.id.notBackupPromptCb);
        // Tapping anywhere on the row toggles the checkbox.
        view.setOnClickListener(v -> notBackupCb.performClick());
        builder.setView(view);
        notBackupCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each toggle saves the current state, so unchecking clears the flag again; the event
            // is logged on both check and uncheck.
            Preferences.setBoolean("key_no_backup_dialog_prompt",isChecked);
            AnalyzeUtil.sendEvent100Percent("never_show_backup");
        });

        builder.setNegativeButton(R.string.later, (dialog, which) -> {

        });

        builder.setPositiveButton(R.string.backup_dialog, (dialog, which) -> {
            listener.onRightClick(dialog, which);
        });

        builder.create();
        // show() creates and displays the dialog itself, so the result of create() above is not
        // needed.
        builder.show();
    }

    public static void showBackupNotWifiDialog(Context context, BackupDialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.NotPrompt);
        builder.setTitle(R.string.no_wifi_info);
        // A single checkable item that starts unchecked.
        builder.setMultiChoiceItems(new String[]{context.getResources().getString(R.string.do_not_ask_me_again)}, new boolean[]{false},
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Saved on every toggle, so the stored value is whatever the box showed
                        // last.
                        Preferences.setBoolean("no_wifi_dialog_info",isChecked);
                    }
                });
        builder.setNegativeButton(R.string.not_now, (dialog, which) -> {

        });

        builder.setPositiveButton(com.minovex.library.ads.R.string.yes, (dialog, which) -> {
            listener.onRightClick(dialog, which);
        });

        builder.create();
        builder.show();
    }

    public interface BackupDialogClickListener {
        void onRightClick(DialogInterface dialog, int which);
    }
}
