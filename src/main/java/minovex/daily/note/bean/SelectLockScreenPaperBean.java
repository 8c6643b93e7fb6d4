/*
 * A plain holder of two int keys with getters and setters; nothing is checked, so both stay 0
 * until a setter runs.
 */
package minovex.daily.note.bean;

/**
 * One lock-screen paper choice: the keys LockScreenPaperManager maps to the full-size image
 * (bigImg) and to the preview image (img).
 */
public class SelectLockScreenPaperBean {

    private int img;
    private int bigImg;

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public int getBigImg() {
        return bigImg;
    }

    public void setBigImg(int bigImg) {
        this.bigImg = bigImg;
    }
}
