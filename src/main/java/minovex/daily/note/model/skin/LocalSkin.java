/*
 * Describes one skin entry for a theme list, built in one of three ways: from bundled drawable
 * resource IDs, from a name, package name and update time alone, or around a SkinEntity.
 * isDownloadedSkin classifies the entry, and that result decides how getPreviewForGrid builds the
 * preview and what performClick does on a tap. compareTo orders entries newest first by
 * lastUpdateTime. The static lookups scan getLocalDefaultSkin, which here builds a new empty list
 * on every call, so DEFAULT_SKIN_COUNT is 0 and findLocalSkinByPkgName returns null for any
 * package name.
 */
package minovex.daily.note.model.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import minovex.common.utils.AnalyzeUtil;
import minovex.common.utils.skin.SkinUtil;
import minovex.daily.note.App;
import minovex.daily.note.eventbus.SkinChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class LocalSkin implements Comparable<LocalSkin>{

    public static final String LOCAL_SKIN_PREFIX = "com.horoscope.local.theme";
    public static final String LOCAL_SKIN_DEFAULT = LOCAL_SKIN_PREFIX + ".default";
    /**
     * Computed once when the class initializes, from a freshly built default list.
     */
    public static final int DEFAULT_SKIN_COUNT = getLocalDefaultSkin().size();

    private String packageName;
    private long lastUpdateTime;
    private int defaultBgId;
    /**
     * Drawable resource ID decoded for the grid preview; a value of 0 is what isDownloadedSkin
     * uses to mark an entry as downloaded.
     */
    private int defaultBgIdPreviewGrid;
    private String name;
    private int noteHeaderBg;
    private int noteContentBg;
    private int noteFooterBg;
    private int noteListBg;
    private int noteTextColor;
    private float[] paddings;
    private float[] margins;

    /**
     * Set only by the SkinEntity constructor or setter; while it is non-null the entry is never
     * treated as downloaded.
     */
    private SkinEntity skinEntity;

    public int getNoteTextColor() {
        return noteTextColor;
    }

    public LocalSkin(String name, String packageName, long lastUpdateTime) {
        this.name = name;
        this.packageName = packageName;
        this.lastUpdateTime = lastUpdateTime;
    }

    public LocalSkin(String name, String packageName, long lastUpdateTime, int defaultBgId, int defaultBgIdPreviewGrid) {
        this(name, packageName, lastUpdateTime);
        this.defaultBgId = defaultBgId;
        this.defaultBgIdPreviewGrid = defaultBgIdPreviewGrid;
    }


    /**
     * Parameter order differs from the field order: noteHeaderBg comes before defaultBgId, and
     * defaultBgIdPreviewGrid comes last.
     */
    public LocalSkin(String name, String packageName, long lastUpdateTime, int noteHeaderBg, int defaultBgId, int noteFooterBg, int noteListBg,int noteTextColor, float[] paddings ,float[] margins,int defaultBgIdPreviewGrid) {
        this(name, packageName, lastUpdateTime);
        this.defaultBgId = defaultBgId;
        this.defaultBgIdPreviewGrid = defaultBgIdPreviewGrid;
        this.noteHeaderBg = noteHeaderBg;
        // The content background reuses defaultBgId, so getNoteContentBg and getDefaultBgId return
        // the same ID for skins built here.
        this.noteContentBg = defaultBgId;
        this.noteFooterBg = noteFooterBg;
        this.noteListBg = noteListBg;
        this.noteTextColor = noteTextColor;
        this.paddings = paddings;
        this.margins = margins;
    }

    public LocalSkin(SkinEntity skinEntity) {
        this.skinEntity = skinEntity;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public SkinEntity getSkinEntity() {
        return skinEntity;
    }

    public void setSkinEntity(SkinEntity skinEntity) {
        this.skinEntity = skinEntity;
    }

    /**
     * Returns a new list on each call, so a caller can modify it without affecting later calls; as
     * written it has no entries.
     */
    public static List<LocalSkin> getLocalDefaultSkin() {
        return new ArrayList<>();
    }

    public String getName() {
        // Names longer than 14 characters are cut to the first 14 plus "...", so a 20-character
        // name becomes 17 characters. name must be non-null here, and only the first three
        // constructors set it.
        return name.length() > 14 ? name.substring(0, 14) + "..." : name;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public Drawable getPreviewForGrid() {
        // Downloaded skins supply their own preview: SkinUtil looks up the drawable named
        // ic_skin_preview_grid in the skin's package.
        if (isDownloadedSkin()) {
            return SkinUtil.getDrawableFromSkin(App.mContext, packageName, "ic_skin_preview_grid");
        }
        // Bundled skins decode defaultBgIdPreviewGrid from the app's own resources and wrap the
        // bitmap with those same resources.
        Resources resources = App.mContext.getResources();
        return new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, defaultBgIdPreviewGrid));
    }

    /**
     * 判断是否是下载的皮肤
     */
    public boolean isDownloadedSkin() {
        // An entry that wraps a SkinEntity counts as not downloaded, whatever its resource IDs
        // are.
        if(skinEntity != null){
            return false;
        }
        // Otherwise a grid-preview ID of 0, as the three-argument constructor leaves it, marks the
        // skin as downloaded.
        return defaultBgIdPreviewGrid == 0;
    }

    public int getDefaultBgId() {
        return defaultBgId;
    }

    /**
     * Reports the tap to analytics, then applies the skin; pos is used only in the analytics event
     * for non-downloaded skins.
     */
    public void performClick(Context context, int pos) {
        if (isDownloadedSkin()) {
            AnalyzeUtil.sendEvent100Percent("my_theme_list_click", "packageName", packageName);
            String currentSkin = SkinUtil.getCurrentSkin(context);
            // Tapping the downloaded skin already in use only posts a SkinChangedEvent; any other
            // downloaded skin is passed to SkinUtil.startIfInstalled by its package name.
            if (currentSkin.equals(packageName)) {
                EventBus.getDefault().post(new SkinChangedEvent());
            } else {
                SkinUtil.startIfInstalled(context, packageName);
            }
        } else {
            AnalyzeUtil.sendEvent100Percent("my_theme_list_click", "position", String.valueOf(pos));
            // Non-downloaded skins are applied by storing their package name as the current skin.
            SkinUtil.setCurrentSkin(context, packageName);
        }
    }

    /**
     * 通过包名寻找本地皮肤是否存在，找到即返回
     * @param packageName 皮肤包名
     * @return 本地皮肤
     */
    public static LocalSkin findLocalSkinByPkgName(String packageName){
        // Linear scan that compares package names with equals, so each entry's packageName must be
        // non-null; if names repeat, the first match is returned.
        List<LocalSkin> skins = getLocalDefaultSkin();
        for(LocalSkin skin:skins){
            if(skin.packageName.equals(packageName)){
                return skin;
            }
        }
        return null;
    }

    /**
     * 通过包名查看是不是本地皮肤
     * @param packageName 本地皮肤
     * @return 是否为本地皮肤
     */
    public static boolean isLocalSkin(String packageName){
        LocalSkin localSkin = findLocalSkinByPkgName(packageName);
        return localSkin != null;
    }

    @Override
    public int compareTo(LocalSkin o) {
        if(lastUpdateTime > o.lastUpdateTime){
            return -1;
        }
        else if(lastUpdateTime == o.lastUpdateTime){
            return 0;
        }
        return 1;
    }

    public int getNoteHeaderBg() {
        return noteHeaderBg;
    }

    public int getNoteContentBg() {
        return noteContentBg;
    }

    public int getNoteFooterBg() {
        return noteFooterBg;
    }

    public float[] getPaddings() {
        return paddings;
    }

    public float[] getMargins() {
        return margins;
    }

    public int getNoteListBg() {
        return noteListBg;
    }
}
