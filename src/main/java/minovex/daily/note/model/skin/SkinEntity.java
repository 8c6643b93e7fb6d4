/*
 * Describes one skin from the newer skin feed: image references for the list icon, large icon and
 * detail icon, plus a nested SkinConfigEntity. Free status, and by default the version code, are
 * read from that config rather than taken from this object's own fields.
 */
package minovex.daily.note.model.skin;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 新皮肤数据
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkinEntity  {

    private String id;
    private String img1;//列表预览切片icon list item icon
    private String bigImg;//大图icon skin icon
    private String thumbnailImag;//小图icon skin detail icon
    private SkinConfigEntity config;
    /**
     * 0 means unset, and getVersionCode then falls back to the config's version.
     */
    private int versionCode = 0;//为0时使用配置中的版本
    private boolean isFree;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonIgnore
    public String getImg1() {
        return img1;
    }

    @JsonIgnore
    public void setImg1(String img1) {
        this.img1 = img1;
    }

    @JsonIgnore
    public String getBigImg() {
        return bigImg;
    }

    @JsonIgnore
    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }

    @JsonIgnore
    public String getThumbnailImag() {
        return thumbnailImag;
    }

    @JsonIgnore
    public void setThumbnailImag(String thumbnailImag) {
        this.thumbnailImag = thumbnailImag;
    }

    @JsonIgnore
    public SkinConfigEntity getConfig() {
        return config;
    }

    @JsonIgnore
    public void setConfig(SkinConfigEntity config) {
        this.config = config;
    }

    @JsonIgnore
    public boolean isFree() {
        // Without a config the skin counts as not free; with one, the result is the config's flag,
        // which is true only for the value 1.
        return getConfig()==null?false:getConfig().getNote_skin_free();
    }

    @JsonIgnore
    public int getVersionCode() {
        // Example: versionCode 0 with a config version of 5 returns 5; versionCode 3 returns 3
        // whatever the config says; 0 with no config returns 0.
        if(versionCode == 0 && getConfig() != null){
            return getConfig().getNote_skin_version_code();
        }
        return versionCode;
    }

    @JsonIgnore
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @JsonIgnore
    public void setFree(boolean free) {
        isFree = free;
    }

    @JsonIgnore
    @Override
    public String toString() {
        return "SkinEntity{" +
                "img1='" + img1 + '\'' +
                ", bigImg='" + bigImg + '\'' +
                ", thumbnailImag='" + thumbnailImag + '\'' +
                ", config=" + config +
                '}';
    }
}
