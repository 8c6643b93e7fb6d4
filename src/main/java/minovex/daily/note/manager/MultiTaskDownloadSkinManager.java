/*
 * Downloads a batch of skin archives keyed by skin id, one download per entry, and tallies how
 * each one ends. A finished download is unpacked through ThemeManager under its skin id, and then
 * its archive file is deleted. A failed unpack or a download error counts as a failure. Both paths
 * meet in the synchronized downCompleted, which reports the totals once the number of ended
 * downloads reaches the map size. The listener has to be set before runTask, because without it
 * neither the empty-map report nor the final report is made.
 */
package minovex.daily.note.manager;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;

import java.util.HashMap;
import java.util.Map;

import minovex.common.utils.FileUtil;
import minovex.common.utils.LogUtils;

public class MultiTaskDownloadSkinManager {

    String TAG = "MultiTaskDownloadSkinManager";
    private Map<String, String> urlMap = new HashMap<>();
    /**
     * Counts downloads that have started; the count is only written to the log.
     */
    private int start;
    int completedCount;
    int failCount; // 失败个数
    OnCompletedListener onCompletedListener;

    public MultiTaskDownloadSkinManager(Map<String, String> urlMap) {
        this.urlMap = urlMap;

    }

    public synchronized void add() {
        start++;
        LogUtils.e(TAG, "begin:" + start);
    }

    public void runTask() {
        // Starts one download per skin id. With an empty map nothing starts, so the end (0, 0) is
        // reported at once, from the main looper as the downloads' ends are.
        if (urlMap.isEmpty() && onCompletedListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> onCompletedListener.onCompleted(0, 0));
        }
        for (final String skinId : urlMap.keySet()) {
            final String url = urlMap.get(skinId);
            new DownloadManager(url).runDownload(new FileDownloadSampleListener() {

                @Override
                protected void started(BaseDownloadTask task) {
                    super.started(task);
                    add();
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    super.completed(task);
                    LogUtils.e(TAG, "id:ok" + skinId);
                    boolean unzipped = ThemeManager.getInstance().unZipFileSecurity(skinId,
                            task.getPath());
                    // The archive is removed whether or not unpacking succeeded.
                    FileUtil.deleteFile(task.getPath());
                    downCompleted(unzipped);
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    super.error(task, e);
                    e.printStackTrace();
                    LogUtils.e(TAG, "url:error" + skinId);
                    downCompleted(false);
                }
            });
        }
    }

    /**
     * Records one ended download. Example: with three entries, two successes and one error give 2
     * + 1 >= 3, which reports (2, 1). With no listener the counts still grow, but nothing is
     * reported.
     */
    private synchronized void downCompleted(boolean isSuccess) {
        if (isSuccess) {
            completedCount++;
        } else {
            failCount++;
        }
        if (onCompletedListener == null) {
            return;
        }
        if (completedCount + failCount >= urlMap.size()) {
            onCompletedListener.onCompleted(completedCount, failCount);
        }
        LogUtils.e("", "downCompleted: " + completedCount + "  error:" + failCount);
    }

    public void setOnCompletedListener(OnCompletedListener onCompletedListener) {
        this.onCompletedListener = onCompletedListener;
    }

    public interface OnCompletedListener {
        void onCompleted(int completedCount, int errorCount);
    }
}
