/*
 * Holds lock screen background images as a singleton map from small integer keys to drawable
 * resources, and stores the chosen keys in preferences.
 */
package minovex.daily.note.manager;

import android.util.SparseArray;

import minovex.common.storage.Preferences;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class LockScreenPaperManager {



    /**
     * Falls back to key 31 when nothing has been saved.
     */
    public int getDefalutBigImgRes() {
        int key = Preferences.getInt("defalutBigImg", 31);
        return sparseArray.get(key);
    }
    /**
     * The key must be one of the eight registered keys, because a missing entry cannot be unboxed
     * to int.
     */
    public int getImgRes(int key) {
        return sparseArray.get(key);
    }

    public void setDefalutBigImg(int resKey) {
        Preferences.setInt("defalutBigImg", resKey);
    }

    public void setDefalutImg(int resKey) {
        Preferences.setInt("defalutImg", resKey);
    }

    private static LockScreenPaperManager manager = new LockScreenPaperManager();
    private SparseArray<Integer> sparseArray = new SparseArray<>();
    public static LockScreenPaperManager getManager() {
        return manager;
    }
    private LockScreenPaperManager() {
        // Keys ending in 1 map to the big images.
        sparseArray.put(11, R.drawable.bg_default_big_img1);
        sparseArray.put(21, R.drawable.bg_default_big_img2);
        sparseArray.put(31, R.drawable.bg_default_big_img3);
        sparseArray.put(41, R.drawable.bg_default_big_img4);

        // Keys ending in 2 map to the regular images.
        sparseArray.put(12, R.drawable.bg_default_img1);
        sparseArray.put(22, R.drawable.bg_default_img2);
        sparseArray.put(32, R.drawable.bg_default_img3);
        sparseArray.put(42, R.drawable.bg_default_img4);


    }

}
