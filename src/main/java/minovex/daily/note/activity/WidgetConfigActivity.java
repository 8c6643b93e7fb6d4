/*
 * Configuration screen for an app widget that lists every note in a two-column grid. Tapping a
 * note records its id, returns RESULT_OK with the widget id and closes. Notes load on a worker
 * thread and are shown on the UI thread, and the list reloads after any NoteActivity launched here
 * returns. Each finish with a valid widget id stores noteId for that widget, even when no note was
 * picked and noteId is still 0.
 */
package minovex.daily.note.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import minovex.common.utils.AnalyzeUtil;
import minovex.common.utils.LogUtils;
import minovex.daily.note.adapter.NoteAdapter;
import minovex.daily.note.adapter.template.ModelAdapter;
import minovex.daily.note.appwidgets.NoteWidgetService;
import minovex.daily.note.model.DatabaseModel;
import minovex.daily.note.model.Note;
import minovex.daily.note.widget.NoteGridItemDecoration;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class WidgetConfigActivity extends BaseToolbarActivity implements ModelAdapter.ClickListener {
    private static final String TAG = WidgetConfigActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private View empty;
    private View fabNote;
    private View fabCheckList;
    private ArrayList<Note> items;
    /**
     * Taken from the launch intent. INVALID_APPWIDGET_ID makes onCreate finish at once, and finish
     * then skips the widget write.
     */
    private int mAppWidgetId;
    /**
     * Set only by onClick; until then noteId is 0 and type is 0.
     */
    private long noteId;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_config);
        setToolBar(this);
        setToolBarTitle(R.string.select_note);
        recyclerView = (RecyclerView) findViewById(R.id.rv_notelist);
        recyclerView.addItemDecoration(new NoteGridItemDecoration((int) getResources().getDimension(R.dimen.note_item_decoration)));
        empty = findViewById(R.id.empty);

        mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            LogUtils.e(TAG, "Bad AppWidgetId");
            finish();
            return;
        }
        // New notes
        fabNote = findViewById(R.id.fab_note);
        // Type 1 opens a new note; the checklist button below uses 4, the value setResultAndFinish
        // reports as a checklist.
        fabNote.setOnClickListener(view -> startNoteActivity(1, -1L, 0));

        // New check list
        fabCheckList = findViewById(R.id.fab_checklist);
        fabCheckList.setOnClickListener(view -> startNoteActivity(4, -1L, 0));
        loadNotes();
    }


    /**
     * Same launch with the default colour 9.
     */
    private void startNoteActivity(final int type, final long id, final int position) {
        startNoteActivity(type, id, 9, position);
    }

    /**
     * Waits 150 ms on a background thread, then starts NoteActivity from the UI thread with
     * request code 2. An interrupt during the wait is ignored and the launch still happens.
     */
    private void startNoteActivity(final int type, final long id, final int color,
                                   final int position) {

        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(150);
                } catch (InterruptedException e) {
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(WidgetConfigActivity.this, NoteActivity.class);
                        i.putExtra("start_from", getStartPath());
                        i.putExtra("_type", type);
                        i.putExtra("position", position);
                        i.putExtra("_id", id);
                        i.putExtra("_parent", -1L);
                        i.putExtra("_color", color);
                        startActivityForResult(i, 2);
                    }
                });
                interrupt();
            }
        }.start();
    }

    private void loadNotes() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // items is written on this worker thread and read in the UI runnable. When it is
                // null no adapter is set, and toggleEmpty shows the empty view.
                items = Note.allNotes();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (items != null) {
                            // This activity is passed as the adapter's click listener, so a tapped
                            // note reaches onClick.
                            NoteAdapter adapter = new NoteAdapter(items, new ArrayList<>(), WidgetConfigActivity.this, R.layout.item_note_grid_new);
                            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(WidgetConfigActivity.this, 2);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                        }
                        toggleEmpty();

                    }
                });
                Thread.interrupted();
            }
        });

        thread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from NoteActivity reloads the list, so a note just created appears.
        loadNotes();

    }

    private void setResultAndFinish() {


        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The host expects the same widget id back in the result.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);

        // Type 4 is counted as a checklist widget and any other type as a note widget.
        if (type == 4) {
            AnalyzeUtil.sendEvent100Percent("_create_checkList_widget");
        } else {
            AnalyzeUtil.sendEvent100Percent("_create_note_widget");
        }
        finish();
    }

    @Override
    public void finish() {
        // Runs on every finish, including cancels, so the widget gets noteId 0 when nothing was
        // chosen.
        if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            NoteWidgetService.setNoteIdToWidget(getApplicationContext(), mAppWidgetId, noteId);
        }

        super.finish();
    }

    @Override
    public void onCountSelection(int count) {

    }

    @Override
    public void onChangeSelection(boolean inSelection) {

    }

    @Override
    public void onClick(DatabaseModel item, int pos) {
        // The id and type are copied before finishing, because finish and setResultAndFinish read
        // them.
        noteId = item.id;
        type = item.type;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResultAndFinish();
            }
        });

    }

    /**
     * The empty view shows when the list is null or has no notes, and the grid shows otherwise.
     */
    public void toggleEmpty() {

        if (items == null || items.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }
}
