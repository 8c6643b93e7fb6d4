package minovex.daily.note.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import minovex.common.utils.LogUtils;
import minovex.daily.note.App;

public class ImageGenerator {

    public final String TAG = "ImageGenerator";

    /**
     * Renders a measured view into a PNG file, written to the external storage root when
     * sharedOption is 1 and to the app cache otherwise. Returns null for a zero-size view, when
     * the bitmap would not fit in the heap, or when the file cannot be written.
     */
    public File createSharedFile(View view, int sharedOption) {
        String fileName = "notes_";
        SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        File file;
        if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
            LogUtils.e(TAG, "Width or height is zero in creating share file");
            return null;
        }
        //缓存图片大小，防止OOM
        long useMemory;
        Runtime rt = Runtime.getRuntime();
        useMemory = rt.totalMemory() - rt.freeMemory();
        // ARGB_8888 takes 4 bytes per pixel, e.g. 1080×1920 needs 8,294,400 bytes.
        useMemory += view.getMeasuredHeight() * view.getMeasuredWidth() * 4;
        if (useMemory > rt.maxMemory()) {
            LogUtils.e(TAG, "img use memory ："+ view.getMeasuredHeight() * view.getMeasuredWidth() * 4+" total useMemory:"+useMemory+" max memory:"+rt.maxMemory());
            return null;
        }

        //创建bitmap
        Bitmap saveBmp;
        // Width and height are read from the measured size, so the view must already have been
        // measured.
        saveBmp = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(saveBmp);

        canvas.save();
        view.draw(canvas);
        canvas.restore();
        if (sharedOption == 1) {
            file = new File(Environment.getExternalStorageDirectory().getPath(), fileName + fileNameFormat.format(new Date()) + ".png");
        } else {
            file = new File(App.mInstance.getCacheDir(), fileName + fileNameFormat.format(new Date()) + ".png");
        }
        file = compressBitmapToImage(saveBmp, file, Bitmap.CompressFormat.PNG, 100);
        if (saveBmp != null) {
            // Recycled only after compress has finished writing the pixels.
            saveBmp.recycle();
        }
        System.gc();
        return file;
    }


    /**
     * 压缩bitmap大小并保存成文件
     * <br/>
     * format 和 原格式没有关系
     *
     * @param format    保存成的格式
     * @param quality   图片的质量
     */
    private File compressBitmapToImage(Bitmap bitmap, File imageFile, Bitmap.CompressFormat format, int quality) {
        // With a null file nothing is written and null is returned, as it is when writing fails.
        if (null != imageFile) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);
                if (!bitmap.compress(format, quality, fos)) {
                    throw new IOException("compress failed");
                }
                fos.flush();
                fos.close();
            } catch (Exception e) {
                imageFile = null;
                e.printStackTrace();
                LogUtils.e(TAG, "FileToShare:  compressBitmapToImage error  " + e.getLocalizedMessage());
            } finally {
                // The finally block also covers the path where compress or flush threw before
                // close. Closing an already closed FileOutputStream has no effect.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ee) {
                        ee.printStackTrace();
                        LogUtils.e(TAG, "FileToShare:  compressBitmapToImage out error  " + ee.getLocalizedMessage());
                    }
                }
            }
        }
        return imageFile;
    }
}
