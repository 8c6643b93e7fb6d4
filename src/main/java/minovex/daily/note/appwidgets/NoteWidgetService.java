/*
 * Draws each home-screen note widget as a picture. It inflates a themed note view off-screen,
 * sizes it to the widget's reported dimensions, fills in the note's text, colours and paper skin,
 * renders it to a bitmap and sends that bitmap to the launcher as RemoteViews. Checklist notes
 * also bind a remote list adapter for their items. Per-widget state (size, chosen note, type) is
 * held in a static SparseArray keyed by widget id and written to a file after every update, delete
 * or resize. onCreate must run before any update, because it sets the data file and view context
 * and loads the saved entries.
 */
package minovex.daily.note.appwidgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import minovex.common.utils.LogUtils;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.common.constants.NoteColorTheme;
import minovex.daily.note.manager.ThemeManager;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.model.Note;
import minovex.daily.note.model.skin.SkinConfigEntity;
import minovex.daily.note.model.skin.SkinEntity;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class NoteWidgetService extends AppWidgetService {
    private static final String TAG = "NoteWidgetService";
    /**
     * Shared by every instance and guarded by synchronizing on itself in the lookup, load and save
     * paths; entries are removed only in onDeleted.
     */
    private static final SparseArray<NoteWidget> mWidgets = new SparseArray<>();
    /**
     * Set in onCreate; the load and save methods both depend on it being non-null.
     */
    private static File mNoteWidgetData;
    /**
     * Themed with the application's theme so the inflated note view looks the same as it does
     * inside the app.
     */
    private Context mViewContext;

    /**
     * 更新所有NoteWidget
     *
     * @param context 上下文
     */
    public static void updateAllWidget(Context context) {
        // Restricted to this package, so only this app's provider receives it; the provider
        // recognises the full refresh by the ACTION_UPDATE_ALL extra, not by the action.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(ACTION_UPDATE_ALL,
                ACTION_UPDATE_ALL).setPackage(context.getPackageName()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The state file sits in private app storage and is read right after the view context
        // exists, since entries restored from disk carry no view.
        mNoteWidgetData = new File(getContext().getFilesDir(), "notewidgetdata.serial");
        mViewContext = new ContextThemeWrapper(getContext(), getApplicationTheme(getContext()));
        loadWidgetsFromDisk();
    }

    private void onUpdate(int[] appWidgetIds, long noteId) {
        for (int id : appWidgetIds) {
            updateWidget(id, noteId);
        }
    }

    @Override
    protected void onUpdate(int[] appWidgetIds, Bundle extras) {
        // -1 means keep whatever note each widget already shows; a missing or zero NOTE_ID is
        // treated the same way.
        long noteId = -1;
        if (extras != null && extras.getLong("NOTE_ID") != 0) {
            noteId = extras.getLong("NOTE_ID");
        }
        onUpdate(appWidgetIds, noteId);
        // Saved after every widget is redrawn so sizes and note ids computed during the update
        // survive a restart.
        saveWidgetsToDisk();
    }

    @Override
    public void onDeleted(int[] appWidgetIds) {
        Log.w(TAG, "onDeleted: " + Arrays.toString(appWidgetIds));
        for (int id : appWidgetIds) {
            // SparseArray.remove on an unknown id does nothing, so repeated delete callbacks are
            // harmless.
            mWidgets.remove(id);
        }
        saveWidgetsToDisk();
    }

    @Override
    public void onOptionsChanged(int appWidgetId, Bundle newOptions) {
        newOptions.size();
        Log.w(TAG, "onOptionsChanged: " + appWidgetId + " " + newOptions.toString());
        // Size is recomputed before the redraw because the cached width and height would otherwise
        // keep the old dimensions.
        updateNoteWidgetSize(appWidgetId);
        updateWidget(appWidgetId, -1);
        saveWidgetsToDisk();
    }

    /**
     * 通过id 更新widget
     *
     * @param context  上下文
     * @param id       widgetId
     * @param note_Id 笔记id
     */
    public static void setNoteIdToWidget(Context context, int id, long note_Id) {
        // Targets one widget; WidgetProvider.onReceive sees a NOTE_ID other than -1 and forwards
        // these ids and the note id to the service.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(context.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id})
                .putExtra("SET_NOTE_ID", true)
                .putExtra("NOTE_ID", note_Id));
    }

    private NoteColorTheme.NoteColor getNoteColor(Note note) {
        // A missing note falls back to colour index 9 so a deleted note still gets a defined
        // colour.
        return note == null ? NoteColorTheme.getNoteColor(9) : NoteColorTheme.getNoteColor(note.color);
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    private void setNoteWidgetColor(View view, Note note) {
        View color = view.findViewById(R.id.color);
        View note_view = view.findViewById(R.id.note);
        View appwidget_checklist_head = view.findViewById(R.id.appwidget_checklist_head);
        NoteColorTheme.NoteColor noteColor = getNoteColor(note);
        int colorInt = getResources().getColor(noteColor.primaryColor);
        int textBgColor = getResources().getColor(noteColor.textBgColor);
        // Type 4 marks a checklist; only checklists show the coloured header strip.
        boolean isCheckList = note != null && note.type == 4;
        if (isCheckList) {
            appwidget_checklist_head.setVisibility(View.VISIBLE);
            appwidget_checklist_head.setBackgroundColor(colorInt);
        } else {
            appwidget_checklist_head.setVisibility(View.GONE);
        }
        color.setBackgroundColor(colorInt);
        note_view.setBackgroundColor(textBgColor);

        // With no note only the base colours apply; the paper skin steps below need a note.
        if (note == null)
            return;

        //还原书纸
        String paper = note.getPaper();
        SkinEntity skinEntity = ThemeManager.getInstance().getSkinEntity(paper);
        if (skinEntity == null)
            return;

        // Paid papers are skipped for non-VIP users, leaving the plain colour background already
        // set.
        if (!skinEntity.isFree() && !VIPManager.getInstance().isVIP()) {
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(skinEntity.getImg1());
        if (bitmap == null) {
            return;
        }

        // A bitmap with a nine-patch chunk is wrapped as a NinePatchDrawable so it stretches by
        // its patches instead of scaling as a whole picture.
        if (bitmap.getNinePatchChunk() != null) {
            NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(
                    getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
            note_view.setBackgroundDrawable(ninePatchDrawable);
        } else {
            note_view.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
        SkinConfigEntity themeConfig = skinEntity.getConfig();
        if (themeConfig == null) {
            return;
        }

        String text_color = themeConfig.getNote_text_color();
        // Text colour is applied only when the note view is an EditText; otherwise it keeps its
        // layout colour.
        if (!(note_view instanceof EditText)) {
            return;
        }

        try {
            int textColor = Color.parseColor(text_color);
            ((EditText) note_view).setTextColor(textColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("NewApi")
    private void updateWidget(int id, long noteId) {
        NoteWidget noteWidget = getNoteWidgetForId(id, noteId);
        // A zero width or height means the size was never computed, for example for a new widget;
        // getViewImage would return null at that size and nothing would be sent.
        if (noteWidget.width == 0 || noteWidget.height == 0) {
            updateNoteWidgetSize(id);
        }
        // Layout params carry the target pixel size; getViewImage reads them as exact measure
        // specs.
        ViewGroup.LayoutParams layoutParams = noteWidget.view.getLayoutParams();
        layoutParams.width = noteWidget.width;
        layoutParams.height = noteWidget.height;
        noteWidget.view.setLayoutParams(layoutParams);
        Note note = Note.find(noteWidget.noteId);
        String content;
        int widgetType;
        // Missing and trashed notes render as a plain note whose text is "Deleted".
        if (note != null && !note.isTrashed()) {
            content = note.getBody();
            widgetType = note.type;
        } else {
            content = "Deleted";
            widgetType = 1;
        }

        noteWidget.type = widgetType;
        if (widgetType == 4) {
            updateCheckListWidget(noteWidget, content, note, id);
        } else {
            // Any type other than 4 is drawn as a plain note, so the loaded note's type is set to
            // 1 before it reaches the colour code, which keeps the checklist header hidden.
            if (note != null) {
                note.type = 1;
            }
            updateNoteWidget(noteWidget, content, note, id);
        }
    }

    private void updateNoteWidget(NoteWidget noteWidget, String content, Note note, int id) {
        setNoteWidgetColor(noteWidget.view, note);
        applyNoteViewAttrs(getContext(), noteWidget.view, content);
        RemoteViews views = new RemoteViews(getContext().getPackageName(),
                R.layout.layout_appwidget_note);
        // The shared layout contains both forms; the checklist block is hidden for plain notes.
        views.setViewVisibility(R.id.appWidgetCheckListRootLL, View.GONE);
        Bitmap bitmap = getViewImage(noteWidget.view);
        // When the view measures to zero, no RemoteViews update is sent at all and the widget
        // keeps its previous picture.
        if (bitmap != null) {
            views.setImageViewBitmap(R.id.appwidget_note, bitmap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                views.setContentDescription(R.id.appwidget_note, content);
            }

            // Trashed or missing notes open the editor with id -1.
            long clickId = note == null || note.isTrashed() ? -1 : note.id;

            Intent noteIntent = new Intent(getContext(), NoteActivity.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                    .putExtra("_id", clickId);
            noteIntent.putExtra("start_from", "widget");

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());
            // The parent stack means Back from the opened note returns to the app's parent screen
            // instead of the launcher.
            stackBuilder.addParentStack(NoteActivity.class);
            stackBuilder.addNextIntent(noteIntent);
            // The note id doubles as the request code, so each note gets its own PendingIntent;
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same code.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent((int) clickId,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.appwidget_note, pendingIntent);

            getAppWidgetManager().updateAppWidget(id, views);
            // The bitmap is released once the update has been sent.
            bitmap.recycle();
        }
    }

    private void updateCheckListWidget(NoteWidget noteWidget, final String content, final Note note, int id) {
        setNoteWidgetColor(noteWidget.view, note);
        // The items are drawn by the list, so the background picture keeps no earlier text.
        applyNoteViewAttrs(getContext(), noteWidget.view, "");
        RemoteViews views = new RemoteViews(getContext().getPackageName(), R.layout.layout_appwidget_note);

        // Here the rendered picture serves as the background beneath the checklist list.
        views.setViewVisibility(R.id.appwidget_note, View.VISIBLE);
        views.setViewVisibility(R.id.appWidgetCheckListRootLL, View.VISIBLE);

        //设置标题
        views.setTextViewText(R.id.appwidget_checkList_title_tv, note.getTitle());
        views.setTextColor(R.id.appwidget_checkList_title_tv, Color.WHITE);

        //设置列表

        Intent serviceIntent = new Intent(getContext(), CheckListRemoteViewsService.class);
        // The id is passed both as an extra and inside the data URI: Intent.filterEquals ignores
        // extras, so without the URI every checklist widget would share one adapter intent.
        long check_list_id = note != null ? note.id : -1;
        serviceIntent.putExtra("key_check_list_id", check_list_id);
        serviceIntent.setData(Uri.fromParts(ContentResolver.SCHEME_CONTENT, String.valueOf(check_list_id), null));
        //绑定数据适配器方法
        views.setRemoteAdapter(R.id.appwidget_checkList, serviceIntent);

        // Item clicks from the list fill in this template, which is delivered as a broadcast with
        // a custom action.
        Intent clickIntentTemplate = new Intent();
        clickIntentTemplate.setAction("note.checklist.item.click.remote.widget.receiver");
        // Keyed by the checklist id so widgets for different lists keep separate templates.
        PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(getContext(),
                (int) check_list_id, clickIntentTemplate,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.appwidget_checkList, clickPendingIntentTemplate);

        Bitmap bitmap = getViewImage(noteWidget.view);
        if (bitmap != null) {
            views.setImageViewBitmap(R.id.appwidget_note, bitmap);

            long clickId = note == null || note.isTrashed() ? -1 : note.id;

            Intent noteIntent = new Intent(getContext(), NoteActivity.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                    .putExtra("_type", 4)
                    .putExtra("_id", clickId);
            noteIntent.putExtra("start_from", "widget");

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());
            stackBuilder.addParentStack(NoteActivity.class);
            stackBuilder.addNextIntent(noteIntent);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent((int) clickId,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.appwidget_note, pendingIntent);

            getAppWidgetManager().updateAppWidget(id, views);
            // Makes the list ask its factory for fresh items; updateAppWidget alone does not
            // reload adapter data.
            AppWidgetManager.getInstance(getContext()).
                    notifyAppWidgetViewDataChanged(id, R.id.appwidget_checkList);
            bitmap.recycle();
        }
    }

    @SuppressLint("NewApi")
    private void updateNoteWidgetSize(int id) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width, height;

        // App-widget options exist only from Jelly Bean on; older devices fall back to the
        // provider's minimum size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle options = getAppWidgetManager().getAppWidgetOptions(id);
            NoteWidget noteWidget = mWidgets.get(id);
            // An id with no stored entry is sized as a checklist.
            int type = 4;
            if (noteWidget != null) {
                type = noteWidget.type;
            }
            // Portrait: checklists take the maximum width, other notes the minimum, and height is
            // always the maximum. Landscape: width is always the maximum, while height is the
            // maximum for checklists and the minimum otherwise.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = type == 4 ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
                        : options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            } else {
                width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                height = type == 4 ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
                        : options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            }
        } else {
            AppWidgetProviderInfo widgetProviderInfo = getAppWidgetManager().getAppWidgetInfo(id);
            width = widgetProviderInfo.minWidth;
            height = widgetProviderInfo.minHeight;
        }

        NoteWidget noteWidget = getNoteWidgetForId(id);
        // Option values are in dp; for example 180 dp at density 2.0 becomes 360 px, the size the
        // bitmap is rendered at.
        noteWidget.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, metrics);
        noteWidget.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, metrics);

        Log.i(TAG, "width=" + width + "    height=" + height);
        Log.i(TAG, "noteWidget.width=" + noteWidget.width + "    noteWidget.height=" + noteWidget.height);
        DisplayMetrics metrics2 = getContext().getApplicationContext()
                .getResources().getDisplayMetrics();
        Log.i(TAG, "metrics2.widthPixels=" + metrics2.widthPixels + "    metrics2.heightPixels=" + metrics2.heightPixels);
    }

    @SuppressLint("InflateParams")
    private View createNoteView(int id) {
        LayoutInflater inflater = LayoutInflater.from(mViewContext);
        View noteView = inflater.inflate(R.layout.widget_note_view, null, false);
        // Inflating with no parent can leave layout params null, and the size and measure code
        // writes to and reads from them.
        if (noteView.getLayoutParams() == null) {
            noteView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }

        return noteView;
    }

    /**
     * Static so other code can apply the same text handling; the view must contain an EditText
     * with id note.
     */
    public static void applyNoteViewAttrs(Context context, final View view, CharSequence
            str) {
        EditText noteView = (EditText) view.findViewById(R.id.note);
        noteView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        noteView.setText(str);
        // Clears any selection so no cursor or highlight shows up in the captured bitmap.
        Selection.removeSelection(noteView.getText());
    }

    /**
     * Measures, lays out and draws the view at exactly its layout-param size into a new ARGB_8888
     * bitmap; returns null when either side measures zero, and the caller must recycle the result.
     */
    public Bitmap getViewImage(View v) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec
                .EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec
                .EXACTLY);
        v.measure(widthSpec, heightSpec);
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        if (width == 0 || height == 0)
            return null;

        Log.i(TAG, "getMeasuredWidth=" + width + "    getMeasuredHeight=" + height);
        v.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        v.draw(c);
        return bitmap;
    }

    /**
     * Saved state for one widget; width and height are in pixels and type mirrors the shown note's
     * type.
     */
    private static class NoteWidget implements Serializable {
        private static final long serialVersionUID = 1L;
        public final int id;
        /**
         * Transient because views cannot be serialized; entries loaded from disk start with a null
         * view.
         */
        public transient View view;
        public int width;
        public int height;
        public long noteId;
        public int type;

        public NoteWidget(int id) {
            this.id = id;
        }
    }

    /**
     * Creates the entry and its view when either is missing, which covers entries just loaded from
     * disk. A noteId of -1 leaves the stored note alone; a new entry starts with note id 0.
     */
    private NoteWidget getNoteWidgetForId(int id, long noteId) {
        synchronized (mWidgets) {
            NoteWidget noteWidget = mWidgets.get(id);
            if (noteWidget == null) {
                noteWidget = new NoteWidget(id);
                mWidgets.put(id, noteWidget);
            }

            if (noteWidget.view == null) {
                noteWidget.view = createNoteView(id);
            }

            if (noteId > -1) {
                noteWidget.noteId = noteId;
            }

            return noteWidget;
        }
    }

    /**
     * Used by the sizing code; it builds a view only for a brand-new entry and never changes the
     * note id.
     */
    private NoteWidget getNoteWidgetForId(int id) {
        synchronized (mWidgets) {
            NoteWidget noteWidget = mWidgets.get(id);
            if (noteWidget == null) {
                noteWidget = new NoteWidget(id);
                noteWidget.view = createNoteView(id);
                mWidgets.put(id, noteWidget);
            }

            return noteWidget;
        }
    }

    private static int getApplicationTheme(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationInfo(context.getPackageName(), 0).theme;
        } catch (PackageManager.NameNotFoundException e) {
            // Should not happen
        }
        // Used only when the package cannot be found.
        return android.R.style.Theme_Light;
    }

    private void loadWidgetsFromDisk() {
        LogUtils.e(TAG, "loadWidgetsFromDisk");
        // With no saved file the map starts empty and each widget is rebuilt on its first update.
        if (!mNoteWidgetData.exists()) {
            return;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(mNoteWidgetData);
            ois = new ObjectInputStream(fis);
            NoteWidget[] widgets = (NoteWidget[]) ois.readObject();
            synchronized (mWidgets) {
                // The file replaces any entries already in memory.
                mWidgets.clear();
                for (NoteWidget w : widgets) {
                    mWidgets.put(w.id, w);
                }
                LogUtils.e(TAG, "loadWidgetsFromDisk  ok:" + mWidgets.size());
            }
        } catch (ClassNotFoundException e) {
            // An unreadable or incompatible file is deleted so later starts do not fail on it
            // again.
            mNoteWidgetData.delete();
        } catch (IOException e) {
            mNoteWidgetData.delete();
        } finally {
            try {
                // Closing the object stream also closes the file stream beneath it, so only one is
                // closed.
                if (ois != null) ois.close();
                else if (fis != null) fis.close();
            } catch (IOException e) {
                mNoteWidgetData.delete();
            }
        }
    }

    private void saveWidgetsToDisk() {
        // An empty map deletes the file instead of writing an empty array, so a later load finds
        // nothing.
        if (mWidgets.size() == 0) {
            mNoteWidgetData.delete();
            return;
        }

        ObjectOutputStream oos = null;
        try {
            // FileOutputStream truncates the file, so each save fully replaces the earlier state.
            oos = new ObjectOutputStream(new FileOutputStream(mNoteWidgetData));
            synchronized (mWidgets) {
                int size = mWidgets.size();

                NoteWidget[] widgets = new NoteWidget[size];
                for (int i = 0; i < size; i++) {
                    widgets[i] = mWidgets.valueAt(i);
                }
                LogUtils.e(TAG, widgets.toString() + " note:" + widgets.length);
                oos.writeObject(widgets);
                LogUtils.e(TAG, "save:OK");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write deletes the partial file, so the next load starts empty.
            mNoteWidgetData.delete();
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
