/*
 * In-memory store of decoded images keyed by path, evicting the least recently used entries once
 * their total byte size passes an eighth of the heap limit.
 */
package minovex.daily.note.skin.load;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded skin images by file path, bounded to an eighth of the heap and sized by
 * bitmap bytes. Failed decodes (null) are not stored.
 */
public class Cache {

    private final LruCache<String, Bitmap> lruCache;

    public Cache() {
        // maxMemory is in bytes and sizeOf returns bytes, so both use one unit: a 256 MB heap
        // limit allows 32 MB of bitmaps.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        lruCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap getBitmap(String url) {
        return lruCache.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        // Null is skipped because LruCache throws on a null value.
        if (bitmap == null) {
            return;
        }
        lruCache.put(url, bitmap);
    }
}
