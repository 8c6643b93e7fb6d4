/*
 * Renders a note as a styled image that can be shared or saved. The public methods fill the
 * content views with a plain note or a checklist and apply a ShareImgParamsBean's backgrounds,
 * paddings, colours and label rules. The share and save menu items set action to 2 or 1 and call
 * generateBitmapView. That method first makes sure write-storage permission is granted, then
 * renders shareContentRl to a file off the main thread. Share mode sends the file through a
 * FileProvider chooser and deletes it in onActivityResult, where a rate prompt may also appear.
 * Save mode asks the media scanner to index the file.
 */
package minovex.daily.note.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;
import com.minovex.library.base.DevicesUtil;
import minovex.common.utils.DpPxUtil;
import com.minovex.library.base.TextUtil;
import minovex.daily.note.adapter.ShareImgPreviewAdapter;
import minovex.daily.note.bean.ShareImgParamsBean;
import minovex.daily.note.databinding.ActivityShareImgBinding;
import minovex.daily.note.databinding.DialogShareImgBottomSheetBinding;
import minovex.daily.note.model.Note;
import minovex.daily.note.presenter.ShareImgPresenter;
import minovex.daily.note.utils.ImageGenerator;
import minovex.daily.note.utils.ShareUtils;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import pub.devrel.easypermissions.EasyPermissions;

public class ShareImgActivity extends BaseActivity<ShareImgPresenter>
    implements EasyPermissions.PermissionCallbacks{
    private ActivityShareImgBinding binding;
    /**
     * Used only as an analytics label. It keeps this default until setShareImgParams receives a
     * non-null bean.
     */
    private String currentBackgroundName = "brown paper";
    /**
     * 2 means share and 1 means save. Only the menu handlers change it, and generateBitmapView
     * reads it when each render starts.
     */
    private int action = 2;
    /**
     * Holds the last file rendered in share mode, so onActivityResult for request 1001 can delete
     * it once the share screen returns.
     */
    private File sharedFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding =
            DataBindingUtil.setContentView(this, R.layout.activity_share_img);
        initTitle();
        initView();
        // Comes after setContentView and the toolbar setup, because the public view methods below
        // dereference binding.
        getPresenter().init(getIntent());
    }

    private void initTitle() {
        binding.fabMoreImg.setOnClickListener(view -> {
            showMoreImg();
        });

        // The cast assumes ic_back is a BitmapDrawable, and any other drawable type throws
        // ClassCastException. The bitmap is rescaled to 28dp on each side to form the navigation
        // icon.
        Bitmap back =
            ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_back))
                .getBitmap();
        BitmapDrawable backBtn = new BitmapDrawable(getResources(),
            Bitmap.createScaledBitmap(back, DpPxUtil.dp2px(this, 28),
                DpPxUtil.dp2px(this, 28), true));

        binding.shareImgToolBar.setNavigationIcon(backBtn);
        // The title is blanked so the toolbar shows only icons. setSupportActionBar then lets it
        // host the menu built in onCreateOptionsMenu.
        binding.shareImgToolBar.setTitle("");
        setSupportActionBar(binding.shareImgToolBar);
        binding.shareImgToolBar.setNavigationOnClickListener(view -> finish());
    }

    private void initView() {
    }

    /**
     * ShareUtils formats the checklist body before display. The title view is made visible and
     * then hidden again if the title is empty, so an earlier hide from generateNoteView is undone.
     */
    public void generateCheckListView(Note note) {
        String body = ShareUtils.checkListShareBody(note.getBody());
        binding.shareTextTv.setText(body);
        binding.shareCheckListTitleTv.setVisibility(View.VISIBLE);
        if (TextUtil.isEmpty(note.getTitle()))
            binding.shareCheckListTitleTv.setVisibility(View.GONE);
        binding.shareCheckListTitleTv.setText(note.getTitle());
    }

    public void generateNoteView(Note note) {
        binding.shareTextTv.setText(note.getBody());
        binding.shareCheckListTitleTv.setVisibility(View.GONE);
    }

    /**
     * A null bean leaves the current styling and background name unchanged. Every padding value is
     * in dp and is converted to pixels by setPadding.
     */
    public void setShareImgParams(ShareImgParamsBean bean) {
        if (bean == null)
            return;
        currentBackgroundName = bean.getName();
        // 背景图
        float paddingLeft, paddingTop, paddingRight, paddingBottom;
        {
            paddingLeft = bean.getBackgroundLeftPadding();
            paddingTop = bean.getBackgroundTopPadding();
            paddingRight = bean.getBackgroundRightPadding();
            paddingBottom = bean.getBackgroundBottomPadding();
            setPadding(binding.shareContentRl, paddingLeft, paddingTop,
                paddingRight, paddingBottom);
            binding.shareContentRl.setBackgroundDrawable(bean.getBackground());
        }

        // 便签
        {
            paddingLeft = bean.getInnerLayerLeftPadding();
            paddingTop = bean.getInnerLayerTopPadding();
            paddingRight = bean.getInnerLayerRightPadding();
            paddingBottom = bean.getInnerLayerBottomPadding();
            setPadding(binding.contentLL, paddingLeft, paddingTop, paddingRight,
                paddingBottom);
            binding.contentLL
                .setBackgroundDrawable(bean.getInnerLayerBackground());
        }

        // Label
        binding.labelTv.setTextColor(bean.getLabelTxtColor());
        binding.shareTextTv.setTextColor(bean.getContentTxtColor());
        {
            RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams)binding.labelRootRl
                    .getLayoutParams();
            // labelTop is in dp, so 10 becomes 10 × the density in pixels (for example 30px at
            // density 3).
            layoutParams.topMargin = DpPxUtil.dp2px(this, bean.getLabelTop());
            binding.labelRootRl.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams labelParams =
                (RelativeLayout.LayoutParams)binding.labelTv.getLayoutParams();

            // RelativeLayout.addRule replaces the rule for the same verb but keeps the rules for
            // other verbs. Rules from an earlier bean therefore stay unless this bean sets the
            // same verbs again.
            for (ShareImgParamsBean.LabelRule labelRule : bean
                .getLabelRule()) {
                labelParams.addRule(labelRule.rule, labelRule.subject);
            }

            binding.labelTv.setLayoutParams(labelParams);
        }

        //label line
        {
            binding.labelLine.setVisibility(bean.getLabelLineVisible());
            binding.labelLine.setBackgroundColor(bean.getLabelLineColor());
        }

        //content TextView
        {
            // Checklists and plain notes take different gravity values from the bean, chosen by
            // asking the presenter which kind is shown.
            if (getPresenter().isCheckList())
                binding.shareTextTv
                    .setGravity(bean.getCheckListContentTxtGravity());
            else
                binding.shareTextTv.setGravity(bean.getContentTxtGravity());
        }

        binding.shareCheckListTitleTv.setTextColor(bean.getTitleTxtColor());
    }

    /**
     * Converts each dp value to pixels on its own before applying all four as padding.
     */
    private void setPadding(View view, float dpLeft, float dpTop,
        float dpRight, float dpBottom) {
        view.setPadding(DpPxUtil.dp2px(this, dpLeft),
            DpPxUtil.dp2px(this, dpTop), DpPxUtil.dp2px(this, dpRight),
            DpPxUtil.dp2px(this, dpBottom));
    }

    /**
     * Created lazily on the first showMoreImg call and reused afterwards, so the bottom-sheet
     * adapter is fetched from the presenter only once.
     */
    BottomSheetDialog dialog;
    DialogShareImgBottomSheetBinding bottomSheetBinding;

    private void showMoreImg() {
        // On reuse, the sheet is reset to collapsed before it is shown again. The root's parent is
        // the bottom-sheet container that the dialog wrapped the content in.
        if (dialog != null) {
            BottomSheetBehavior.from(
                (View)bottomSheetBinding.getRoot().getParent())
                .setState(BottomSheetBehavior.STATE_COLLAPSED);
            dialog.show();
            return;
        }

        dialog = new BottomSheetDialog(this);
        bottomSheetBinding =
            DataBindingUtil.inflate(LayoutInflater.from(this),
                R.layout.dialog_share_img_bottom_sheet, null,
                false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ShareImgPreviewAdapter adapter =
            getPresenter().getBottomSheetAdapter();
        bottomSheetBinding.recyclerView.setAdapter(adapter);
        bottomSheetBinding.recyclerView.setLayoutManager(manager);
        dialog.setContentView(bottomSheetBinding.getRoot());
        dialog.show();
    }

    /**
     * hide keeps the dialog instance alive, so showMoreImg can show it again instead of rebuilding
     * it.
     */
    public void hideMoreImgDialog() {
        if (dialog == null)
            return;
        dialog.hide();
    }

    /**
     * Both buttons log under the same event name as the show event, with "ok" or "cancel" as the
     * value. Only the positive button starts downloadSkin(null).
     */
    public void showUpdatePrompt() {
        AnalyzeUtil.sendEvent100Percent("Update_papershare_dialog_show");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.share_update_skin_info);
        builder.setPositiveButton(com.minovex.library.ads.R.string.yes,
            (dialogInterface, i) -> {
                AnalyzeUtil.sendEvent100Percent("Update_papershare_dialog_show",
                    "ok");
                dialogInterface.dismiss();
                getPresenter().downloadSkin(null);
            });

        builder.setNegativeButton(R.string.next_time,
            (dialogInterface, i) -> {
                AnalyzeUtil.sendEvent100Percent("Update_papershare_dialog_show",
                    "cancel");
                dialogInterface.dismiss();
            });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * This field is separate from the local dialog that generateBitmapView creates for rendering.
     * onDestroy dismisses only this field.
     */
    ProgressDialog progressDialog;

    /**
     * The dialog is built once and cannot be cancelled by touch or back, so it stays up until
     * hideProgress or onDestroy.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null)
            progressDialog.hide();
    }

    /**
     * Forwards results to EasyPermissions, which routes them to onPermissionsGranted or
     * onPermissionsDenied below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
        @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
            grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
            grantResults, this);
    }

    private void generateBitmapView() {
        // Without permission this requests it with code 1000 and returns. onPermissionsGranted
        // then calls this method again.
        if (!EasyPermissions.hasPermissions(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this,
                getString(R.string.storage_permission), 1000,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }

        ImageGenerator converter = new ImageGenerator();
        final int taskAction = action;
        // Shown in onPreExecute and dismissed in onCancelled or onPostExecute.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                // Uses the action value taken when the task was started. onPostExecute reads the
                // same value to pick share or save.
                return converter.createSharedFile(binding.shareContentRl,
                    taskAction);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                progressDialog.dismiss();
            }

            @Override
            protected void onPostExecute(File file) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                // If the activity is finishing, the result is dropped and no toast, share or
                // broadcast follows.
                if (ShareImgActivity.this.isFinishing())
                    return;

                // Logs the height bucket of the rendered area relative to the screen, as computed
                // by getBitmapHeightType.
                AnalyzeUtil.sendEvent100Percent("image_share", "length",
                    getBitmapHeightType());

                if (taskAction == 2) {
                    AnalyzeUtil.sendEvent100Percent("image_share", "send",
                        ShareImgActivity.this.currentBackgroundName);
                    // Stored before the null check, so a failed render clears any earlier file
                    // reference as well.
                    sharedFile = file;
                    if (sharedFile == null || !sharedFile.exists()) {
                        Toast.makeText(ShareImgActivity.this,
                            R.string.image_generation_failed,
                            Toast.LENGTH_SHORT).show();
                    } else {
                        share(sharedFile);
                    }
                    return;
                }

                AnalyzeUtil.sendEvent100Percent("image_share", "download",
                    ShareImgActivity.this.currentBackgroundName);
                // In save mode an existing file is reported to the user, and the media-scanner
                // broadcast lets gallery apps index it.
                if (file != null && file.exists()) {
                    Toast.makeText(ShareImgActivity.this,
                        R.string.save_to_gallery,
                        Toast.LENGTH_SHORT).show();

                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    sendBroadcast(intent);
                    return;
                }

                // Reached in save mode when the file is null or was not written.
                Toast.makeText(ShareImgActivity.this,
                    R.string.image_generation_failed, Toast.LENGTH_SHORT).show();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void onPermissionsGranted(int requestCode,
        List<String> perms) {
        // Reacts only to request 1000, and only when write storage is among the granted
        // permissions. It then retries generation with the current action.
        switch (requestCode) {
            case 1000:
                for (String p : perms) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p)) {
                        generateBitmapView();
                        return;
                    }
                }

                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode,
        List<String> perms) {
        // A snackbar linking to the app's settings appears only when the denial is permanent. An
        // ordinary denial returns silently.
        switch (requestCode) {
            case 1000:
                for (String p : perms) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p)) {
                        if (EasyPermissions
                            .permissionPermanentlyDenied(this, p)) {
                            Spannable spannable = new SpannableString(
                                getString(R.string.setting_storage_permission_info));
                            ForegroundColorSpan foregroundColorSpan =
                                new ForegroundColorSpan(
                                    getResources().getColor(R.color.white));
                            spannable.setSpan(foregroundColorSpan, 0,
                                spannable.length(), 0);
                            Snackbar.make(binding.contentLL, spannable,
                                Snackbar.LENGTH_LONG)
                                .setAction(R.string.to_setting,
                                    view -> toSetting())
                                .show();
                        }
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Opens this app's details page with request 9999. onActivityResult checks the permission
     * again when the user comes back.
     */
    public void toSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 9999);
    }

    /**
     * 获取分享图的高相对屏幕高的比例区间
     * @return 比例区间的描述
     */
    private String getBitmapHeightType() {
        // Example: a measured height of 1600 on a 1920 screen gives 0.83, so the bucket is "[0.5 ~
        // 1)". A negative height gives "-2". If both heights are 0, the ratio is NaN, every
        // comparison fails, and the result is "-1".
        int bitmapHeight = binding.shareContentRl.getMeasuredHeight();
        int screenHeight = DevicesUtil.getScreenHeight(this);
        if (bitmapHeight < 0) {
            return "-2";
        }
        float result = bitmapHeight / (float)screenHeight;
        if (result < 0.5) {
            return "< 0.5";
        }

        if (result >= 0.5 && result < 1) {
            return "[0.5 ~ 1)";
        }

        if (result >= 1 && result < 1.5) {
            return "[1 ~ 1.5)";
        }

        if (result >= 1.5 && result < 2) {
            return "[1.5 ~ 2)";
        }

        if (result >= 2) {
            return ">= 2";
        }

        return "-1";
    }

    /**
     * The authority is the package name plus ".provider.fileprovider" and has to match a
     * FileProvider declared for the app. Otherwise getUriForFile throws. The read grant lets the
     * receiving app open the content URI.
     */
    private void share(File file) {
        Uri uri = FileProvider.getUriForFile(this,
            getApplicationContext().getPackageName() + ".provider.fileprovider",
            file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(shareIntent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9999 returns from the settings screen and retries only if permission is now granted.
        // 1001 returns from the share chooser.
        if (requestCode == 9999) {
            if (EasyPermissions.hasPermissions(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                generateBitmapView();
            }
        } else if (requestCode == 1001) {
            // 判断是否已经评论
            if (sharedFile == null)
                return;
            if (!sharedFile.exists())
                return;
            // The shared file is deleted whatever resultCode the share screen returned.
            sharedFile.delete();
            // The rate prompt is skipped once the general counter reaches 3 or this screen's
            // counter reaches 1. The counter is set only when realShowRateUs returns true, so a
            // prompt that was not shown allows a later try.
            if (Preferences.getInt("key_rate_show_count", 0) >= 3)
                return;
            if (Preferences.getInt("key_share_img_rate_show_count",
                0) >= 1)
                return;
            if (NoteMainActivity.realShowRateUs(this))
                Preferences.setInt("key_share_img_rate_show_count",
                    1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_img, menu);

        // Each item sets action before starting generation, so the render task captures the mode
        // that matches the item tapped.
        menu.findItem(R.id.share_action).setOnMenuItemClickListener(menuItem -> {
            action = 2;
            generateBitmapView();
            return true;
        });

        menu.findItem(R.id.save_action).setOnMenuItemClickListener(menuItem -> {
            action = 1;
            generateBitmapView();
            return true;
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Passes only the note id as the "note_id" extra. The presenter receives this intent through
     * init in onCreate.
     */
    public static void startActivity(Context context, long id) {
        Intent intent = new Intent(context, ShareImgActivity.class);
        intent.putExtra("note_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps its window from outliving the destroyed activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
