/*
 * Starts one file download from a given URL through the FileDownloader library. Each request
 * carries headers naming the app, its version, the device locale and the current date. runDownload
 * builds the task, adds the headers and starts it, and the caller's listener gets progress and the
 * result.
 */
package minovex.daily.note.manager;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.socks.library.KLog;

import com.minovex.library.base.DateUtil;
import minovex.common.utils.FileUtil;
import com.minovex.library.base.LocaleUtil;
import minovex.common.utils.LogUtils;
import minovex.daily.note.App;

import okhttp3.internal.Version;

public class DownloadManager {

    private String url;
    private final String mPackageName = App.getAppPackageName();
    private final String mVersionName = App.getVersionName();
    /**
     * Computed once, when the object is created. It is an empty string if the version code cannot
     * be read.
     */
    private final String mVersionNumber = getVersionNumber();

    private BaseDownloadTask downloadTask;

    public DownloadManager(String url) {
        this.url = url;
    }


    public void runDownload(FileDownloadSampleListener listener){

         // Progress callbacks are capped at 300 per download. The URL is used as the task tag.
         downloadTask =  FileDownloader.getImpl().create(url)
                            .setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400)
                            .setTag(url)
                            .setListener(listener);
        setHeader(downloadTask);
        downloadTask.start();

    }

    /**
     * Logs progress as a percentage. For example, 250 of 1000 bytes logs 25.0.
     */
    FileDownloadSampleListener listener = new FileDownloadSampleListener() {

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            LogUtils.e("SkinPreviewActivity","soFarBytes: "+(float) soFarBytes+" totalBytes: "+totalBytes+ "  " + soFarBytes / (float) totalBytes * 100);

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            LogUtils.e("SkinPreviewActivity","---soFarBytes: OKOKOKOKOKKOKOKOKO:" + task.getPath());

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            // Deletes whatever part of the file reached the task's path before the error.
            FileUtil.deleteFile(task.getPath());

        }

    };

    /**
     * Adds nine headers. The User-Agent joins the HTTP library's agent string with
     * "package/versionName".
     */
    private void setHeader(BaseDownloadTask task) {
        task.addHeader("User-Agent", Version.userAgent() + " " + mPackageName + "/" + mVersionName);
        task.addHeader("today", DateUtil.getCurrentString());
        task.addHeader("app", mPackageName);
        task.addHeader("version", mVersionName);
        task.addHeader("versionNum", mVersionNumber);
        task.addHeader("country", LocaleUtil.getCountry());
        task.addHeader("platform", "android");
        task.addHeader("language", LocaleUtil.getLanguage());
        task.addHeader("apiVersion", "1");
    }


    /**
     * Both Exception and any other Throwable are caught, so creating the object never fails here.
     */
    private static String getVersionNumber() {

        try {
            return Integer.toString(App.getVersionCode());
        }catch (Exception e) {
            KLog.i(e);
        } catch (Throwable throwable){
        }

        return "";
    }

}
