/*
 * A mutable holder for one entry of the share-image sheet: every field is set and read through its
 * own accessor and nothing is validated, so a new bean has null strings and zero ints until the
 * code that builds the sheet fills it.
 */
package minovex.daily.note.bean;

/**
 * One background in the share-image sheet. status is a bit set: 4 free, 1 paid, 2 needs an
 * update, 8 downloaded (usable). A bundled background has imgRes; a paper has imgPath (local file
 * or remote thumbnail), its id and download url.
 */
public class ShareImgPreviewBean {

    private String id;
    private String name;
    private int imgRes;
    private String imgPath;
    private String skinDownloadUrl;
    /**
     * Bits combine, so a value such as 4 | 8 = 12 marks a free background that is already
     * downloaded; the default 0 has none of the bits set.
     */
    private int status;
    /**
     * Parameters carried with the entry; null until setBean is called.
     */
    private ShareImgParamsBean bean;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getSkinDownloadUrl() {
        return skinDownloadUrl;
    }

    public void setSkinDownloadUrl(String skinDownloadUrl) {
        this.skinDownloadUrl = skinDownloadUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ShareImgParamsBean getBean() {
        return bean;
    }

    public void setBean(ShareImgParamsBean bean) {
        this.bean = bean;
    }
}
