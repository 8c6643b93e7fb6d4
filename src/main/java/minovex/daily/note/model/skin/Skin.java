/*
 * Holds one theme-store entry read from JSON, with unknown JSON keys ignored instead of causing a
 * failure. Fields are exposed through getters, and setters exist only for id, figure, the free
 * flag and the version number.
 */
package minovex.daily.note.model.skin;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Skin{

    /**
     * Display cap used by getName: a 16-character name is shown as its first 14 characters plus
     * "...".
     */
    public static final int NAME_MAX_LENGTH = 14;

    private String id;//id
    private String name;//皮肤名称
    private String packageName;//包名
    private String url;//下载地址
    private String thumbnail;//缩略图
    private int versionNum;//版本号
    private String figure;
    private boolean isFree;

    @JsonIgnore
    public String getName() {
        // name must be non-null; names of 14 characters or fewer are returned unchanged.
        return name.length() > NAME_MAX_LENGTH ? name.substring(0, NAME_MAX_LENGTH) + "..." : name;
    }

    @JsonIgnore
    public String getThumbnail() {
        return thumbnail;
    }

    @JsonIgnore
    public String getPackageName() {
        return packageName;
    }

    @JsonIgnore
    public String getUrl() {
        return url;
    }

    @JsonIgnore
    public String getId() {
        return id;
    }

    @JsonIgnore
    public void setId(String id) {
        this.id = id;
    }

    @JsonIgnore
    public String getFigure() {
        return figure;
    }

    @JsonIgnore
    public void setFigure(String figure) {
        this.figure = figure;
    }

    @JsonIgnore
    public boolean isFree() {
        return isFree;
    }

    @JsonIgnore
    public void setFree(boolean free) {
        isFree = free;
    }

    @JsonIgnore
    public int getVersionNum() {
        return versionNum;
    }

    @JsonIgnore
    public void setVersionNum(int versionNum) {
        this.versionNum = versionNum;
    }
}
