/*
 * Builds the app's settings screen from a preference XML resource and ties each entry to values
 * kept in Preferences: cloud backup and restore, the Wi-Fi-only backup choice, the quick-add bar,
 * the PIN code, the lock-screen entries, the after-call note and the floating note-list window.
 * Some entries are added to or removed from their category at runtime according to a stored flag,
 * and their init methods run again after a dialog or system screen changes that flag. The
 * phone-state permission goes through EasyPermissions with request code 5. The overlay and
 * app-details system screens report back through onActivityResult, which passes other request
 * codes on to the lazily created BackupManager.
 */
package minovex.daily.note.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import minovex.common.appbase.BaseApp;
import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;
import minovex.common.utils.NetWorkUtil;
import com.minovex.library.base.TextUtil;
import minovex.daily.note.AppConfig;
import minovex.daily.note.activity.SelectLockScreenPaperActivity;
import minovex.daily.note.eventbus.RequestPhoneStateEvent;
import minovex.daily.note.floatwindow.FloatWindowService;
import minovex.daily.note.manager.BackupManager;
import minovex.daily.note.receiver.PhoneReceiver;
import minovex.daily.note.utils.BackupDialogUtils;
import minovex.daily.note.utils.PinCodeDialogUtils;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that the READ_PHONE_STATE request started in
 * requestPhoneState comes back to onPermissionsGranted or onPermissionsDenied.
 */
public class SettingsFragment extends PreferenceFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Cached after-call checkbox, looked up in initCallNote. The dialog callback and
     * onActivityResult use it later; it stays null until initCallNote has run.
     */
    private CheckBoxPreference prefCallEndNote;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to run before any findPreference call below, because every lookup returns null until
        // the XML hierarchy is loaded.
        addPreferencesFromResource(R.xml.pref_settings);

        initPassWordPreference();

        Preference backupPreference = findPreference(getString(R.string.backup_key));
        backupPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AnalyzeUtil.sendEvent100Percent("backup_from_settings");
                // The stored flag is true when the user has agreed to back up without Wi-Fi. It is
                // read before the dialog so the callback can tell whether the dialog changed it.
                final boolean lastInfo = Preferences.getBoolean("no_wifi_dialog_info", false);
                // With the flag set, or on Wi-Fi, the backup starts at once without the warning
                // dialog.
                if (lastInfo || NetWorkUtil.isWifiConnected(getActivity())) {
                    // getBackupManager returns null when the fragment is detached, so the click is
                    // dropped.
                    if (getBackupManager() == null) {
                        return false;
                    }
                    getBackupManager().setBackup(true);
                    getBackupManager().getResultsFromApi();
                    return false;
                }

                // Off Wi-Fi with the flag clear, the backup starts from the dialog callback. That
                // callback does not look at which button was pressed.
                BackupDialogUtils.showBackupNotWifiDialog(getActivity(), (dialog, which) -> {
                    // If the dialog changed the stored flag, the Wi-Fi checkbox is rebuilt so its
                    // checked state matches the new value.
                    if (lastInfo != Preferences.getBoolean("no_wifi_dialog_info", false)) {
                        initNoWifiBackup();
                    }
                    if (getBackupManager() == null) {
                        return;
                    }

                    getBackupManager().setBackup(true);
                    getBackupManager().getResultsFromApi();
                });
                return false;
            }
        });
        Preference restorePreference = findPreference(getString(R.string.restore_backup_key));
        restorePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (getBackupManager() == null) {
                    return false;
                }

                // Restore uses the same getResultsFromApi call as backup; setBackup(false) chooses
                // the restore direction first.
                getBackupManager().setBackup(false);
                getBackupManager().getResultsFromApi();
                return false;
            }
        });

        CheckBoxPreference preQuickBar = (CheckBoxPreference) findPreference(getString(R.string.enable_quick_add_bar));
        if (preQuickBar != null) {
            // Show type 0 means the bar is shown, and only 0 ticks the box. The listener writes 0
            // or 2, so any other stored value also shows as unchecked until the next toggle.
            preQuickBar.setChecked(Preferences.getInt("key_quickbar_show_type", 0) == 0);
            preQuickBar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A CheckBoxPreference passes a Boolean, so equals(true) and equals(false)
                    // cover both toggle directions.
                    if (newValue.equals(true)) {
                        AnalyzeUtil.sendEvent100Percent("enable_quick_add_bar");
                        Preferences.setInt("key_quickbar_show_type", 0);
                    } else if (newValue.equals(false)) {
                        AnalyzeUtil.sendEvent100Percent("disable_quick_add_bar");
                        Preferences.setInt("key_quickbar_show_type", 2);
                    }
                    // Returning true accepts the change, so the checkbox also stores its own value
                    // under its key.
                    return true;
                }
            });

            Spannable spannable = new SpannableString(getString(R.string.enable_add_quick_bar_summary));
            // A colour span over the whole summary greys it out. The same pattern is used for the
            // other summaries in this screen.
            spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.black_alpha_30)), 0, spannable.length(), 0);
            preQuickBar.setSummary(spannable);
        }

        initLastTime();
        initNoWifiBackup();
        Preference preferenceLockScreen = findPreference(getString(R.string.key_lock_screen_setting));
        preferenceLockScreen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value is parsed from its string form. It decides whether the two
                // lock-screen sub-entries are shown or hidden in their category.
                initSelectLockScreenPaper(Boolean.parseBoolean(newValue.toString()));
                AnalyzeUtil.sendEvent100Percent("setting_lockscreen", newValue.equals(true) + "");
                return true;
            }
        });

        Spannable spannable = new SpannableString(getString(R.string.lock_screen_setting_summary));
        spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.black_alpha_30)), 0, spannable.length(), 0);
        preferenceLockScreen.setSummary(spannable);
        // Reads the same key the lock-screen checkbox writes, so the sub-entries match the stored
        // choice when the screen opens.
        initSelectLockScreenPaper(Preferences.getBoolean(getString(R.string.key_lock_screen_setting), false));
        initCallNote();
        initFloatWindow();
    }

    private BackupManager backupManager;

    /**
     * Created on first use and kept in the field, so the instance that started a backup also gets
     * onActivityResult and destroy. Nothing is created while the fragment is detached.
     */
    private BackupManager getBackupManager() {
        if (getActivity() == null) {
            return null;
        }

        if (backupManager == null) {
            backupManager = new BackupManager(getActivity());
        }
        return backupManager;
    }

    /**
     * Shows or hides the "disable system lock screen" and "select wallpaper" entries. Once
     * removed, the category lookup returns null and new Preference objects are built. For that
     * reason key, title and listeners are set again on every call instead of relying on XML.
     */
    private void initSelectLockScreenPaper(boolean isSet) {
        PreferenceCategory floatSettingCategory = (PreferenceCategory) findPreference(getString(R.string.key_quick_notes));
        // Both sub-entries live in the category with key key_quick_notes, not at the root of the
        // screen.
        Preference preferenceSelectSystem = floatSettingCategory.findPreference(getString(R.string.key_disable_system_lockscreen));

        if (preferenceSelectSystem == null) {
            preferenceSelectSystem = new Preference(getActivity());
        }

        preferenceSelectSystem.setKey(getString(R.string.key_disable_system_lockscreen));
        preferenceSelectSystem.setTitle(R.string.disable_system_lockscreen);
        preferenceSelectSystem.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AppConfig.getInstance().onSettingSystemLocker(getActivity());
                return true;
            }
        });

        Preference preferenceSelect = floatSettingCategory.findPreference(getString(R.string.key_lock_screen_select_paper));

        if (preferenceSelect == null) {
            preferenceSelect = new Preference(getActivity());
        }

        preferenceSelect.setKey(getString(R.string.key_lock_screen_select_paper));
        preferenceSelect.setTitle(R.string.select_lock_screen_wallpaper);

        if (isSet) {
            floatSettingCategory.addPreference(preferenceSelectSystem);
            floatSettingCategory.addPreference(preferenceSelect);
        } else {
            floatSettingCategory.removePreference(preferenceSelectSystem);
            floatSettingCategory.removePreference(preferenceSelect);
        }

        // Set after the add or remove step, on the same object either way, so a re-added entry
        // still opens the wallpaper picker.
        preferenceSelect.setOnPreferenceClickListener((preference) -> {
            startActivity(new Intent(getActivity(), SelectLockScreenPaperActivity.class));
            return true;
        });
    }

    /**
     * Looks the checkbox up only once. Later calls reuse the cached reference and just replace the
     * change listener.
     */
    private void initCallNote() {
        if (prefCallEndNote == null) {
            prefCallEndNote = (CheckBoxPreference) findPreference(getString(R.string.key_after_phone_call_message));
        }
        prefCallEndNote.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Unchecking is accepted right away (the method returns true) and a warning dialog
                // is then shown. The positive button, labelled cancel, ticks the box again; the
                // negative button, labelled yes, leaves it off.
                if (newValue.equals(false)) {
                    MaterialDialog callEndNoteDialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.warning)
                            .canceledOnTouchOutside(false)
                            .onPositive((materialDialog, dialogAction) -> {
                                AnalyzeUtil.sendEvent100Percent("call_note_cancel_dialog_choose", "no");
                                // setChecked(true) also stores the value again, which undoes the
                                // uncheck that was already accepted.
                                prefCallEndNote.setChecked(true);
                                materialDialog.dismiss();
                            })
                            .onNegative((materialDialog, dialogAction) -> {
                                AnalyzeUtil.sendEvent100Percent("call_note_cancel_dialog_choose", "yes");
                                materialDialog.dismiss();
                            })
                            .negativeText(android.R.string.yes)
                            .negativeColor(getResources().getColor(R.color.black_alpha_20))
                            .positiveText(android.R.string.cancel)
                            .content(R.string.disable_after_call_note_warning)
                            .build();
                    AnalyzeUtil.sendEvent100Percent("call_note_cancel_dialog_show");
                    callEndNoteDialog.show();
                } else {
                    // Ticking the box needs READ_PHONE_STATE. With it granted the receiver is
                    // registered at once; otherwise the permission request starts.
                    requestPhoneState();
                }
                return true;
            }
        });
    }

    private void initFloatWindow() {
        CheckBoxPreference preferenceFloatWindow = (CheckBoxPreference) findPreference(getString(R.string.enable_float_window_note_list));
        // The stored key is the preference's own key, so the box reflects the last saved state.
        preferenceFloatWindow.setChecked(Preferences.getBoolean(getString(R.string.enable_float_window_note_list), false));
        preferenceFloatWindow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The checkbox toggles and saves its new value before the click listener runs, so
                // this read returns the state the user just chose.
                if (Preferences.getBoolean(getString(R.string.enable_float_window_note_list), false)) {
                    AnalyzeUtil.sendEvent100Percent("floating_window_setting", "allow");
                    showFloatWindow();
                } else {
                    AnalyzeUtil.sendEvent100Percent("floating_window_setting", "not_allow");
                    FloatWindowService.stopService(getActivity());
                }
                return true;
            }
        });
    }

    /**
     * Up to API 23 the service starts directly. On newer versions it starts only if overlay
     * drawing is allowed; otherwise the user is sent to the overlay permission screen.
     */
    public void showFloatWindow() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            showFloat();
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getActivity())) {
                    // Before leaving for the system screen, the flag is cleared and the checkbox
                    // re-synced to unchecked. onActivityResult sets both again if the permission
                    // comes back granted.
                    Preferences.setBoolean(getString(R.string.enable_float_window_note_list), false);
                    initFloatWindow();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, REQUEST_SYSTEM_ALERT_WINDOW);
                } else {
                    showFloat();
                }
            }
        }
    }

    /**
     * Saves the enabled flag before starting FloatWindowService, so the stored state and the
     * running service agree.
     */
    private void showFloat() {
        Preferences.setBoolean(getString(R.string.enable_float_window_note_list), true);
        getActivity().startService(new Intent(getActivity(), FloatWindowService.class));
    }

    private void initPassWordPreference() {
        // A PIN counts as set when the stored password string is not empty. The value is captured
        // once, which is why every dialog callback below calls this method again to rebuild the
        // entries with the new state.
        final boolean isSetPwd = !TextUtil.isEmpty(Preferences.getString(getString(R.string.user_password)));
        CheckBoxPreference preferenceUserPwd = (CheckBoxPreference) findPreference(getString(R.string.user_is_set_password));
        preferenceUserPwd.setChecked(isSetPwd);

        PreferenceCategory childCategory = (PreferenceCategory) findPreference(getString(R.string.pin_code_category));
        Preference preferenceChange = childCategory.findPreference(getString(R.string.change_pin_code));

        if (preferenceChange == null) {
            preferenceChange = new Preference(getActivity());
        }

        preferenceChange.setKey(getString(R.string.change_pin_code));
        preferenceChange.setTitle(R.string.change_your_pin_code);

        // The "change PIN" entry appears only while a PIN exists. As with the lock-screen entries,
        // a removed entry is rebuilt from a new Preference on the next call.
        if (!isSetPwd) {
            childCategory.removePreference(preferenceChange);
        } else {
            childCategory.addPreference(preferenceChange);
        }

        preferenceChange.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PinCodeDialogUtils.showChangePinCodeDialog(getActivity(), () -> initPassWordPreference());
                return true;
            }
        });

        preferenceUserPwd.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The click chooses the dialog from the state captured at build time: setting a
                // PIN when none exists, cancelling it otherwise.
                if (!isSetPwd) {
                    PinCodeDialogUtils.showSettingPinCodeDialog(getActivity(), () -> initPassWordPreference());
                } else {
                    PinCodeDialogUtils.showCancelPinCodeDialog(getActivity(), () -> initPassWordPreference());
                }
                return true;
            }
        });
    }

    private void initLastTime() {
        Preference preference = findPreference(getString(R.string.last_backup_time));
        String summary;

        // 0 is the default and means no backup has been recorded yet.
        long time = Preferences.getLong("key_last_backup_time", 0L);
        // Disabled because the entry only shows information and is not meant to be clicked.
        preference.setEnabled(false);

        if (time == 0) {
            summary = getString(R.string.never_synced);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            // Formats in the default time zone, e.g. a timestamp that falls on 5 March 2021 in
            // that zone shows as 03/05/2021.
            summary = new SimpleDateFormat("MM/dd/yyyy").format(calendar.getTime());
        }

        Spannable spannable = new SpannableString(summary);
        spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.black_alpha_30)), 0, spannable.length(), 0);
        preference.setSummary(spannable);
    }

    private void initNoWifiBackup() {
        CheckBoxPreference preference = (CheckBoxPreference) findPreference(getString(R.string.not_wifi_backup));
        // The checkbox shows the inverse of the stored flag: checked means backups wait for Wi-Fi
        // (flag false).
        preference.setChecked(!Preferences.getBoolean("no_wifi_dialog_info", false));
        preference.setOnPreferenceClickListener(preference1 -> {
            final CheckBoxPreference pref = (CheckBoxPreference) preference1;
            // The checkbox has already toggled, so "not checked" means the user just turned
            // Wi-Fi-only off. The dialog confirms this: "no" restores the flag and the tick, "yes"
            // stores true and leaves it unticked.
            if (!pref.isChecked()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.no_wifi_info);
                builder.setNegativeButton(com.minovex.library.ads.R.string.no, (dialog, which) -> {
                    Preferences.setBoolean("no_wifi_dialog_info", false);
                    pref.setChecked(true);
                });
                builder.setPositiveButton(com.minovex.library.ads.R.string.yes, (dialog, which) -> {
                    Preferences.setBoolean("no_wifi_dialog_info", true);
                    pref.setChecked(false);
                });

                AlertDialog noWifiDialog = builder.create();
                // Taps outside the dialog do not close it, so one of the two buttons settles the
                // choice in the usual case.
                noWifiDialog.setCanceledOnTouchOutside(false);
                noWifiDialog.show();
            } else {
                // Ticking the box again needs no confirmation; the flag is simply cleared.
                Preferences.setBoolean("no_wifi_dialog_info", false);
            }
            return true;
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Event-bus handler delivered on the main thread. Only events with type 2 start the
     * phone-state flow; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestPhoneState(RequestPhoneStateEvent event) {
        if (event.type == 2) {
            requestPhoneState();
        }
    }

    private void requestPhoneState() {
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            PhoneReceiver.registerPhoneReceiver();
        } else {
            // Request code 5 is the value both permission callbacks check before acting.
            EasyPermissions.requestPermissions(this, getString(R.string.request_phone_status_info),
                    5, Manifest.permission.READ_PHONE_STATE);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Results for any other request code are ignored here.
        if (requestCode != 5) {
            return;
        }
        for (String permission : perms) {
            // Registering the receiver once is enough, so the loop stops at the first match.
            if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                PhoneReceiver.registerPhoneReceiver();
                break;
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode != 5) {
            return;
        }
        for (String permission : perms) {
            if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                // When the user has chosen never to be asked again, a snackbar offers a shortcut
                // to the app's system settings. In every denial case the after-call checkbox is
                // then unchecked, because the feature cannot work.
                if (EasyPermissions.permissionPermanentlyDenied(this, permission)) {
                    Spannable spannable = new SpannableString(getString(R.string.no_phone_state_permission));
                    spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.white)), 0, spannable.length(), 0);

                    Snackbar.make(getView(), spannable, Snackbar.LENGTH_LONG).setAction(R.string.to_setting, (view) -> {
                        toSetting();
                    }).show();
                }
                ((CheckBoxPreference) findPreference(getString(R.string.key_after_phone_call_message))).setChecked(false);
                break;
            }
        }
    }

    /**
     * Request code for the overlay permission screen, checked in onActivityResult.
     */
    private final static int REQUEST_SYSTEM_ALERT_WINDOW = 1004;

    /**
     * Request code for the app-details settings screen opened from the snackbar.
     */
    private final static int REQUEST_CODE_SETTING = 9999;

    public void toSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the system screen at this app's own details page.
        intent.setData(Uri.fromParts("package", BaseApp.mContext.getPackageName(), null));
        startActivityForResult(intent, REQUEST_CODE_SETTING);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not used. The overlay permission is queried again, and the flag,
        // checkbox and service are set to match what was actually granted.
        if (requestCode == REQUEST_SYSTEM_ALERT_WINDOW) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getContext())) {
                    Preferences.setBoolean(getString(R.string.enable_float_window_note_list), false);
                    initFloatWindow();
                } else {
                    Preferences.setBoolean(getString(R.string.enable_float_window_note_list), true);
                    initFloatWindow();
                    showFloat();
                }
            }
        } else if (requestCode == REQUEST_CODE_SETTING) {
            // Back from the app-details screen: if the permission was granted there, the receiver
            // is registered and the checkbox is ticked again.
            if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                PhoneReceiver.registerPhoneReceiver();

                if (prefCallEndNote != null) {
                    prefCallEndNote.setChecked(true);
                }
            }
        } else {
            // Remaining results belong to the backup sign-in / API flow
            if (backupManager != null) {
                // Forwarded only when a BackupManager already exists, which happens after a backup
                // or restore click while the fragment was attached.
                backupManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    /**
     * Releases the backup manager, if one was ever created, when the fragment is destroyed.
     */
    private void destroy() {
        if (backupManager != null) {
            backupManager.destroy();
        }
    }
}
