/*
 * Keeps the notes view mode, grid or list, in Preferences and tells registered observers when it
 * changes. init must run once with a Context before getInstance, which throws otherwise.
 * getViewMode rereads the stored value on each call, and setViewMode writes it first. nextViewMode
 * combines the two to cycle between the modes.
 */
package minovex.daily.note.manager;

import android.content.Context;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;

public class ViewModeStatusManager {
    private static ViewModeStatusManager instance;
    private int viewMode;
    private Set<ViewModeObserver> observers = new HashSet<>();
    private int[] viewModes = new int[]{MODE_GRID, MODE_LIST};
    public final static int MODE_GRID = 0;
    public final static int MODE_LIST = 1;
    private Context context;
    private final static String KEY_VIEW_MODE = "key_note_view_mode";

    @IntDef({MODE_GRID, MODE_LIST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewMode {
    }

    private ViewModeStatusManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        ViewModeStatusManager.instance = new ViewModeStatusManager(context);
    }

    public static ViewModeStatusManager getInstance() {
        if (instance == null) {
            throw new NullPointerException();
        }
        return instance;
    }

    /**
     * Any stored value other than MODE_LIST, including an absent key, yields MODE_GRID.
     */
    public @ViewMode
    int getViewMode() {
        int mode = MODE_LIST;
        int viewMode = Preferences.getInt(KEY_VIEW_MODE, MODE_GRID);
        if (mode != viewMode) {
            mode = MODE_GRID;
        }
        return mode;
    }

    public void setViewMode(int viewMode) {
        Preferences.setInt(KEY_VIEW_MODE, viewMode);
        this.viewMode = viewMode;
        // Only the two known modes send an analytics event; other values are still stored and
        // passed to observers.
        switch (viewMode) {
            default:
                break;
            case MODE_GRID:
                AnalyzeUtil.sendEvent100Percent("_view_mode_btn_click", "grid");
                break;
            case MODE_LIST:
                AnalyzeUtil.sendEvent100Percent("_view_mode_btn_click", "list");
                break;
        }
        // Observers are called synchronously and in no set order; the HashSet ignores a second add
        // of the same observer.
        if (!observers.isEmpty()) {
            for (ViewModeObserver observer : observers) {
                observer.onViewModeChanged(viewMode);
            }
        }
    }

    public void addObserver(ViewModeObserver observer) {
        if (observers != null) {
            observers.add(observer);
        }
    }

    public void removeObserver(ViewModeObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * Example: from grid, (0 + 1) % 2 = 1 gives list; from list, (1 + 1) % 2 = 0 gives grid.
     */
    public void nextViewMode() {
        setViewMode(viewModes[(getViewMode() + 1) % viewModes.length]);
    }

    public interface ViewModeObserver {
        void onViewModeChanged(int newMode);
    }
}
