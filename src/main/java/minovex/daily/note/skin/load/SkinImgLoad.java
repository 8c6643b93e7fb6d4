/*
 * Sets image files as view backgrounds through a lazily created shared instance. A bitmap already
 * in the cache is applied at once. Otherwise the view is tagged with the path, the file is decoded
 * and cached on the ThreadPool worker, and the completion callback applies the result only if the
 * view is still tagged with that same path. Bitmaps that carry nine-patch data become stretchable
 * drawables.
 */
package minovex.daily.note.skin.load;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class SkinImgLoad {

    private Cache cache;
    private ThreadPool threadPool;
    private static SkinImgLoad skinImgLoad;


    public SkinImgLoad(Cache cache, ThreadPool threadPool) {
        this.cache = cache;
        this.threadPool = threadPool;
    }

    /**
     * Double-checked locking creates the single instance once, even when several threads call this
     * method at the same time.
     */
    public static SkinImgLoad get() {
        if (skinImgLoad == null) {
            synchronized (SkinImgLoad.class){
                if(skinImgLoad == null){
                    skinImgLoad = new SkinImgLoad(new Cache(),new ThreadPool());
                }
            }
        }
        return skinImgLoad;
    }


    public void loadImage(String url, final View view) {
        Bitmap bitmap = cache.getBitmap(url);
        if (bitmap != null) {
            // Recorded here too, so a decode still pending for an older url leaves this image.
            view.setTag(R.id.loadBitmap, url);
            setView(view, bitmap);
        } else {
            // Tagging before queueing lets a later call on the same view replace this request
            // before the decode finishes.
            view.setTag(R.id.loadBitmap,url);
            TaskBean taskBean = new TaskBean();
            taskBean.view = view;
            taskBean.url = url;
            threadPool.addTask(taskBean, new ThreadPool.Callback<TaskBean>() {
                @Override
                public void call(TaskBean taskBean) {
                    // The url is used as a file path; when decoding fails, the result is null and
                    // the completion callback skips the view.
                    Bitmap bt = BitmapFactory.decodeFile(taskBean.url);
                    taskBean.bitmap = bt;
                    cache.putBitmap(taskBean.url, bt);
                }
            }, new ThreadPool.ExecuteComplete<TaskBean>() {
                @Override
                public void onComplete(TaskBean taskBean) {
                    Object tag = taskBean.view.getTag(R.id.loadBitmap);
                    // only apply if the view still waits for this url
                    if(tag != null && tag == taskBean.url && taskBean.bitmap != null) {
                        setView(taskBean.view, taskBean.bitmap);
                    }
                }
            });
        }
    }

    private void setView(View view, Bitmap bitmap) {
        byte[] ninePatchChunk = bitmap.getNinePatchChunk();
        Drawable drawable;
        // A nine-patch chunk produces a stretchable drawable with empty padding; any other bitmap
        // is drawn as a plain BitmapDrawable.
        if(ninePatchChunk != null){
            drawable = new NinePatchDrawable(view.getContext().getResources(), bitmap, ninePatchChunk, new Rect(), null);
        }else{
            drawable = new BitmapDrawable(bitmap);
        }
        view.setBackgroundDrawable(drawable);
    }


    private static final class TaskBean {
        String url;
        Bitmap bitmap;
        View view;
    }
}
