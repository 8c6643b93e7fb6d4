/*
 * Runs a four-page onboarding pager that, from API 23 on, asks for READ_PHONE_STATE before moving
 * on to NoteMainActivity. The page button and the skip button both check that permission. When it
 * is missing, the page button requests it at once, while skip first shows a MaterialDialog; isSkip
 * records which path was taken so the analytics labels differ. EasyPermissions routes the system
 * result to onPermissionsGranted or onPermissionsDenied, which re-enter beginCallPhoneFunction or
 * show a denial notice. The guide's exits call the overridden finish(), which marks the guide as
 * shown, enables the phone receiver when the permission is held, and opens the main screen.
 */
package minovex.daily.note.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.convenientbanner.ConvenientBanner;

import java.util.ArrayList;
import java.util.List;

import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.receiver.PhoneReceiver;
import minovex.daily.note.view.LocalImageHolderView;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so that EasyPermissions, fed by onRequestPermissionsResult, can
 * report the outcome of request code 1000 back here.
 */
public class GuideActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private ConvenientBanner<Integer> banner;
    private View skip;

    /**
     * Read only by finish(), which enables the after-call feature when this is true. It is set up
     * front below API 23, where READ_PHONE_STATE needs no runtime request, and otherwise only
     * after hasPermissions confirms the grant.
     */
    boolean isHaveCallPhonePermissions = false;
    /**
     * Set true in onCreate below Android N, and by requestFloatWindow when drawing over other apps
     * is already allowed.
     */
    boolean isHaveFloatWindowPermissions = false;

    /**
     * One listener is shared by all guide pages, because the holder factory in onCreate hands this
     * same object to every LocalImageHolderView. When the permission is missing, isResume decides
     * between leaving at once and requesting it with code 1000. Setting isSkip to false labels the
     * later result as coming from the begin button.
     */
    LocalImageHolderView.ClickListener clickListener = new LocalImageHolderView.ClickListener() {
        @Override
        public void onClick(boolean isResume) {
            AnalyzeUtil.sendEvent100Percent("guide_1_2_4", "begin_click");
            if (!EasyPermissions.hasPermissions(GuideActivity.this, Manifest.permission.READ_PHONE_STATE)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isResume) {
                    finish();
                } else {
                    EasyPermissions.requestPermissions(GuideActivity.this, getString(R.string.request_phone_status_info), 1000, Manifest.permission.READ_PHONE_STATE);
                    isSkip = false;
                    AnalyzeUtil.sendEvent100Percent("guide_request_phone_state_show", "begin");
                }
            } else {
                AnalyzeUtil.sendEvent100Percent("guide_1_2_4_call_phone_have_permissions");
                isHaveCallPhonePermissions = true;
                finish();
            }
        }
    };



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are preset from the API level, so on old devices finish() treats the matching
        // permission as already held without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            isHaveFloatWindowPermissions = true;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isHaveCallPhonePermissions = true;
        }
        // The fullscreen flag is applied before setContentView, so the guide is laid out without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        skip = this.findViewById(R.id.skip);
        skip.setOnClickListener((v)-> {
            // The logged page index shows how far the user got before skipping.
            AnalyzeUtil.sendEvent100Percent("guide_1_2_4", "skip_click", "page_"+banner.getCurrentItem());
            skip();
        });
        banner = this.findViewById(R.id.guideViewPage);

        // The values are never read here. The list's size sets how many guide pages the banner
        // shows (four), and images.size() - 1 = 3 is the page on which the listener hides skip.
        List<Integer> images = new ArrayList<>(4);
        images.add(0);
        images.add(0);
        images.add(0);
        images.add(0);

        // With looping off, swiping stops at page 3 instead of wrapping back to page 0, so the
        // last-page check below stays meaningful.
        banner.setCanLoop(false);
        banner.setPages(()-> {
            LocalImageHolderView holderView = new LocalImageHolderView();
            holderView.setClickListener(clickListener);
            return holderView;
        }, images).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The skip button is hidden on the last guide page
                if (position == images.size() - 1) {
                    skip.setVisibility(View.GONE);
                } else {
                    skip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * On API 23+ without the permission, skip does not leave straight away. It sets isSkip and
     * shows the begin dialog first; otherwise it records the grant and finishes.
     */
    public void skip() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isSkip = true;
            AnalyzeUtil.sendEvent100Percent("guide_phone_state_show", "skip");
            showBeginDialog();
        } else {
            AnalyzeUtil.sendEvent100Percent("guide_1_2_4_call_phone_have_permissions");
            isHaveCallPhonePermissions = true;
            finish();
        }
    }

    /**
     * "Allow" leads into the permission request through beginCallPhoneFunction. "Not allow" goes
     * to showFloatDialog, which ends the guide.
     */
    private void showBeginDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.guide_dialog_call_phone_msg)
                .positiveText(R.string.guide_dialog_allow)
                .positiveColorRes(R.color.app_primary_color)
                .onPositive((materialDialog, dialogAction)->{
                    AnalyzeUtil.sendEvent100Percent("guide_phone_state_show", "skip", "ok");
                    beginCallPhoneFunction();
                })
                .negativeText(R.string.guide_dialog_not_allow)
                .negativeColorRes(R.color.black_alpha_20)
                .onNegative((dialog, which) -> {
                    AnalyzeUtil.sendEvent100Percent("guide_phone_state_show", "skip", "cancel");
                    showFloatDialog();
                })
                .build().show();
    }

    /**
     * Shown after a denial. Acknowledging it goes through showFloatDialog, so the guide still ends
     * and the main screen opens.
     */
    private void showCallPhoneDenied() {
        new MaterialDialog.Builder(this)
                .content(R.string.guide_dialog_call_phone_denied_msg)
                .positiveText(R.string.guide_dialog_i_know)
                .positiveColorRes(R.color.app_primary_color)
                .onPositive((dialog, which) -> {
                    showFloatDialog();
                })
                .build()
                .show();
    }

    /**
     * Only calls finish(), so every dialog branch routed here ends the guide.
     */
    private void showFloatDialog() {
        finish();
    }

    private void allowFloatWindow(DialogInterface dialogInterface, int which) {
        AnalyzeUtil.sendEvent100Percent("floating_window_guide_dialog_choose", "allow");
        requestFloatWindow();
    }

    private void denyFloatWindow(DialogInterface dialogInterface, int which) {
        AnalyzeUtil.sendEvent100Percent("floating_window_guide_dialog_choose", "not_allow");
        finish();
    }

    /**
     * Only on API 24 and above does this open the overlay settings screen for this package, with
     * request code 1002. If overlays are already allowed, or on older versions, it finishes
     * instead.
     */
    private void requestFloatWindow() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1002);
            } else {
                isHaveFloatWindowPermissions = true;
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * True when the request came from the skip dialog, false when it came from a page button. It
     * only changes the analytics labels on the permission result.
     */
    boolean isSkip = false;

    /**
     * Called both from the begin dialog and again after a grant. On the second pass hasPermissions
     * is true, so the flag is set and both branches end in finish().
     */
    public void beginCallPhoneFunction() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            isHaveCallPhonePermissions = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                finish();
            } else {
                showFloatDialog();
            }
        } else {
            if (isSkip) {
                AnalyzeUtil.sendEvent100Percent("guide_request_phone_state_show", "skip");
            }
            EasyPermissions.requestPermissions(this, getString(R.string.request_phone_status_info), 1000, Manifest.permission.READ_PHONE_STATE);
        }
    }

    /**
     * Reacts only to code 1000 containing READ_PHONE_STATE, and returns after the first match so
     * beginCallPhoneFunction runs once.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 1000) {
            for (String p: perms) {
                if (Manifest.permission.READ_PHONE_STATE.equals(p)) {
                    if (isSkip) {
                        AnalyzeUtil.sendEvent100Percent("guide_request_phone_state_cilck", "skip", "ok");
                    } else {
                        AnalyzeUtil.sendEvent100Percent("guide_request_phone_state_cilck", "begin", "ok");
                    }
                    beginCallPhoneFunction();
                    return;
                }
            }
        }
    }

    /**
     * The same single-match rule applies as for grants, but a denial leads to the explanatory
     * dialog rather than leaving immediately.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 1000) {
            for (String p: perms) {
                if (Manifest.permission.READ_PHONE_STATE.equals(p)) {
                    if (isSkip) {
                        AnalyzeUtil.sendEvent100Percent("guide_request_phone_state_cilck", "skip", "no");
                    } else {
                        AnalyzeUtil.sendEvent100Percent("guide_request_phone_state_cilck", "begin", "no");
                    }
                    showCallPhoneDenied();
                    return;
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, EasyPermissions would never invoke onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1002) {
            return;
        }
    }

    /**
     * Every exit passes through here. The phone receiver is registered only when the permission
     * flag is set, while key_guide_start is stored every time before NoteMainActivity is started.
     */
    @Override
    public void finish() {
        if (isHaveCallPhonePermissions) {
            Preferences.setBoolean("after_phone_call_message",true);
            PhoneReceiver.registerPhoneReceiver();
        }

        Preferences.setBoolean("key_guide_start", true);
        Intent intent = new Intent(this, NoteMainActivity.class);
        startActivity(intent);
        super.finish();
    }

    /**
     * Back is ignored, so the guide can only be left through the begin and skip flows.
     */
    @Override
    public void onBackPressed() {
    }
}
