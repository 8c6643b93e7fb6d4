/*
 * Shows a full-screen preview of one skin named by intent extras and lets the user download, unzip
 * and apply it. initStatus reads the extras, and for VIP users or free skins it uses ThemeManager
 * to decide whether the button should apply or download. A download click starts a FileDownloader
 * task whose listener feeds updateProgress, which unzips the archive at 100 and deletes it. The
 * isDownload flag is the shared state that decides whether the button downloads or applies.
 * EventBus registration lasts from onCreate to onDestroy, so a BuyCompleteEvent can reveal the
 * download row while the screen is open.
 */
package minovex.daily.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.socks.library.KLog;
import com.midalio.progressroundbutton.AnimButtonLayout;

import com.minovex.library.base.DateUtil;
import minovex.common.utils.DpPxUtil;
import minovex.common.utils.FileUtil;
import com.minovex.library.base.LocaleUtil;
import minovex.common.utils.LogUtils;
import minovex.common.utils.NetWorkUtil;
import minovex.daily.note.App;
import minovex.daily.note.eventbus.BuyCompleteEvent;
import minovex.daily.note.eventbus.PaperChangedEvent;
import minovex.daily.note.manager.ThemeManager;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.model.skin.SkinEntity;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import okhttp3.internal.Version;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SkinPreviewActivity extends BaseSkinPurchaseActivity {


    /**
     * Filled from the "skin_img", "skin_id" and "skin_url" extras in initStatus: the preview
     * image, the key used with ThemeManager and PaperChangedEvent, and the archive address for the
     * download.
     */
    private String skinImg, skinId, skinUrl;
    private ImageView skin_bg;
    private Button writeOnBtn;
    private AnimButtonLayout download_btn;
    private LinearLayout download_ll;

    /**
     * These three values go into the request headers built in setHeader.
     */
    private final String mPackageName = App.getAppPackageName();

    private final String mVersionName = App.getVersionName();

    /**
     * Empty string when reading the version code throws, so the "versionNum" header is then sent
     * empty.
     */
    private final String mVersionNumber = getVersionNumber();
    private ProgressBar progressBar;
    /**
     * The running download, kept so onDestroy can pause it and delete its file.
     */
    private BaseDownloadTask downloadTask;
    int i = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set this activity full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);

        setContentView(R.layout.activity_shkin_preview_layout);
        // initView must run before initStatus, because initStatus may call showApply and
        // buyComplete, which use the views found here.
        initView();
        initStatus();
        // Needed so onBuyCompleteEvent receives purchases; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        download_ll = (LinearLayout) findViewById(R.id.download_ll);
        writeOnBtn = (Button) findViewById(R.id.writeOnBtn);
        download_btn = (AnimButtonLayout) findViewById(R.id.download_anim_btn);
        // A 24 dp corner radius, converted to pixels for this screen's density.
        download_btn.setButtonRadius(DpPxUtil.dp2px(this, 24.0F));
        skin_bg = (ImageView) findViewById(R.id.skin_bg);
        // Progress runs 0 to 100, matching the values updateProgress passes. State 0 is the one
        // showApply and a failed unzip return to, while downloadClick sets 1 during a download.
        download_btn.setMaxProgress(100);
        download_btn.setState(0);
        download_btn.setCurrentText(getString(R.string.skin_preview_download_btn_txt));
        // Every tap goes through downloadClick, which picks download or apply from isDownload.
        download_btn.setOnClickListener(this::downloadClick);
        download_btn.setTextSize(getResources().getDimension(R.dimen.downLoadBtnTxtSize));
    }


    /**
     * 需要判断是否满足 试用，购买状态
     */
    private void initStatus() {
        skinImg = getIntent().getStringExtra("skin_img");
        skinId = getIntent().getStringExtra("skin_id");
        skinUrl = getIntent().getStringExtra("skin_url");
        // A missing extra counts as a paid skin.
        boolean isFree = getIntent().getBooleanExtra("skin_is_free", false);
        // Other users keep the layout's initial buttons until a BuyCompleteEvent calls
        // buyComplete.
        if (VIPManager.getInstance().isVIP() || isFree) {
            // A stored entity for this id means the skin is already unpacked, so the button
            // becomes apply straight away.
            SkinEntity entity = ThemeManager.getInstance().getSkinEntity(skinId);
            if (entity == null) {  //没有下载
                isDownload = false;
            } else { //已经下载
                isDownload = true;
                //来自main页面
                if ("from_main".equals(getIntent().getStringExtra("from"))) {
                    showApply(R.string.new_note);
                } else {
                    showApply();
                }
            }
            buyComplete();
        }
        // The preview loads whatever the purchase state is.
        loadImg(skinImg);
    }

    private void loadImg(String img) {
        // The spinner stays visible until Glide reports success or failure.
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(this).load(img).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false leaves Glide's default handling of the result in place.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).crossFade().into(skin_bg);
    }

    @Override
    public void onPurchaseSuccess() {
    }

    /**
     * True once the skin is on the device, either found by ThemeManager or unzipped after a
     * download.
     */
    boolean isDownload = false;

    public void downloadClick(View v) {
        if (isDownload) {
            applyClick(v);
        } else {
            // Without a connection only a toast is shown, and the button stays clickable and in
            // download mode.
            if (!NetWorkUtil.isNetWorkConnected(this)) {
                Toast.makeText(this, R.string.network_error_message, Toast.LENGTH_SHORT).show();
                return;
            }
            download_btn.setCurrentText(getString(R.string.skin_preview_downloading_btn_txt));
            download_btn.setState(1);
            // Blocks repeat taps from starting a second task. Only showApply or a failed unzip
            // make the button clickable again.
            download_btn.setClickable(false);
            runDownload();
        }
    }

    public void runDownload() {
        downloadTask = FileDownloader.getImpl().create(skinUrl)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400).setTag("hahaha")
                .setListener(getDownloadListener());
        // Headers are added before start so the request carries them.
        setHeader(downloadTask);
        downloadTask.start();
    }

    private void setHeader(BaseDownloadTask downloadTask) {
        // OkHttp's own agent string followed by "package/versionName".
        downloadTask.addHeader("User-Agent", Version.userAgent() + " " + mPackageName + "/" + mVersionName);
        downloadTask.addHeader("today", DateUtil.getCurrentString());
        downloadTask.addHeader("app", mPackageName);
        downloadTask.addHeader("version", mVersionName);
        downloadTask.addHeader("versionNum", mVersionNumber);
        downloadTask.addHeader("country", LocaleUtil.getCountry());
        downloadTask.addHeader("platform", "android");
        downloadTask.addHeader("language", LocaleUtil.getLanguage());
        downloadTask.addHeader("apiVersion", "1");
    }

    /**
     * Maps download callbacks onto updateProgress. progress is capped at 99, completed sends 100
     * with the file path, and error deletes the partial file and sends 100 with a null path. In
     * both end cases updateProgress reaches its unzip branch.
     */
    private FileDownloadSampleListener getDownloadListener() {
        return new FileDownloadSampleListener() {
            @Override
            protected void started(BaseDownloadTask task) {
                super.started(task);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // Percentage of bytes received, e.g. 512 of 2048 bytes gives 25.0, passed on as
                // 25. It stays below 100, so only completed or error ends the download.
                float progres = ((float) soFarBytes / (float) totalBytes) * 100;
                LogUtils.e("SkinPreviewActivity", "soFarBytes: " + (float) soFarBytes + " totalBytes: " + totalBytes + "  " + progres);
                updateProgress(Math.min((int) progres, 99), task.getPath());
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                updateProgress(100, task.getPath());
                LogUtils.e("SkinPreviewActivity", "---soFarBytes: " + "OKOKOKOKOKKOKOKOKO" + ":" + task.getPath());
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                FileUtil.deleteFile(task.getPath());
                updateProgress(100, null);
            }
        };
    }

    /**
     * Below 100 it only moves the bar, for example 40 sets 40 and keeps the downloading label. At
     * 100 it unzips path into skinId and deletes the archive. On failure it resets the button to
     * its download state and shows a dialog. On success it sets isDownload and switches to apply.
     */
    public void updateProgress(int progress, String path) {
        download_btn.setProgress(progress);
        // The label stays "downloading" even at 100 until showApply or the failure branch replaces
        // it.
        download_btn.setCurrentText(getString(R.string.skin_preview_downloading_btn_txt));
        if (progress >= 100) {
            boolean isSuccess = ThemeManager.getInstance().unZipFileSecurity(skinId, path);
            // The archive is deleted whether or not unzipping worked.
            FileUtil.deleteFile(path);
            if (!isSuccess) { //解压失败
                download_btn.setClickable(true);
                download_btn.setProgress(0.0F);
                download_btn.setCurrentText(getString(R.string.skin_preview_download_btn_txt));
                download_btn.setState(0);
                showDialogMsg(getString(R.string.buy_unzip_failed));
            } else { //解压成功
                isDownload = true;
                showApply();
            }
        }
    }

    private void showDialogMsg(String msg) {
        alertErr(msg);
    }

    /**
     * 0 asks for the default apply label.
     */
    private void showApply() {
        showApply(0);
    }

    /**
     * overwrite is a string resource id, and 0 is the marker for the default apply text. It also
     * resets the state and makes the button clickable again after a download.
     */
    private void showApply(int overwrite) {
        download_btn.setState(0);
        if (overwrite == 0) {
            overwrite = R.string.skin_preview_apply_btn_txt;
        }
        download_btn.setCurrentText(getString(overwrite));
        download_btn.setClickable(true);
    }

    /**
     * Posts PaperChangedEvent with skinId for any subscriber, then finishes in every case. When
     * opened from the main screen it first reuses its own intent, so its extras are kept,
     * retargeted to NoteActivity with this skin as "_theme".
     */
    public void applyClick(View v) {
        EventBus.getDefault().post(new PaperChangedEvent(skinId));
        if ("from_main".equals(getIntent().getStringExtra("from"))) {
            Intent intent = getIntent();
            intent.setClass(this, NoteActivity.class);
            // setFlags replaces the incoming flags, and FLAG_ACTIVITY_FORWARD_RESULT passes any
            // result on to this activity's caller.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.putExtra("start_from", getStartPath());
            intent.putExtra("_type", 1);
            intent.putExtra("position", 0);
            intent.putExtra("_id", -1L);
            // The parent comes from this screen's own extra and is -1 when it is absent.
            intent.putExtra("_parent", getIntent().getLongExtra("_parent", -1L));
            intent.putExtra("_color", 9);
            intent.putExtra("_theme", skinId);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Swaps the write-on button for the download row. It is reached from initStatus and from each
     * BuyCompleteEvent.
     */
    public void buyComplete() {
        writeOnBtn.setVisibility(View.GONE);
        download_ll.setVisibility(View.VISIBLE);
    }

    /**
     * Delivered on the main thread, so buyComplete can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyCompleteEvent(BuyCompleteEvent event) {
        buyComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Null when no download was started. Otherwise the task is paused and its file removed, so
        // no partial archive is left behind.
        if (downloadTask != null) {
            downloadTask.pause();
            FileUtil.deleteFile(downloadTask.getPath());
        }
        downloadTask = null;
    }


    /**
     * Only opens the purchase screen. The download row appears here only if a BuyCompleteEvent
     * arrives while this activity is registered.
     */
    public void writeOnClick(View v) {
        Intent intent = new Intent(this, BuyDetailsActivity.class);
        intent.putExtra("start_from", getStartPath());
        startActivity(intent);
    }

    public void close(View v) {
        finish();
    }

    /**
     * Returns the app version code as a decimal string, or "" if reading it throws.
     */
    private static String getVersionNumber() {
        String versionCode = "";
        try {
            versionCode = Integer.toString(App.getVersionCode());
        } catch (Exception e) {
            KLog.i(e);
        } catch (Throwable e) {

        }
        return versionCode;
    }

}
