/*
 * Robolectric tests that add home-screen widgets through ShadowAppWidgetManager and
 * WidgetConfigActivity and check what WidgetProvider draws for a text note and a checklist note.
 * They also check that edits, ticks and trashing done in NoteActivity or in the widget reach both
 * the database and the widget. addWidgetPicking() creates, sizes and configures a widget as a
 * launcher would, and hostRows() fills a checklist widget's list from CheckListRemoteViewsService
 * through its binder. idle() runs posted work and gives loading threads time between steps.
 * AppWidgetService is a single shared instance, so it is destroyed before and after every test.
 */
package minovex.daily.note.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.activity.WidgetConfigActivity;
import minovex.daily.note.appwidgets.AppWidgetService;
import minovex.daily.note.appwidgets.CheckListRemoteViewsService;
import minovex.daily.note.appwidgets.WidgetProvider;
import minovex.daily.note.model.CheckListModel;
import minovex.daily.note.model.Note;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoteWidgetTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * A shadow of the manager above, used to create widgets and to read back the views their
     * updates produce.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(manager);

    @Test
    public void widgetsShowPickedNotesTickItemsAndFollowEdits() throws RemoteException {
        // each update is applied into a fresh AppWidgetHostView, as a launcher's host does
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        long textId = save(1, "Shopping", "milk and eggs");
        // The checklist body is a JSON array of name and check objects, with both items unticked,
        // so any tick seen later comes from the widget.
        long listId = save(4, "Trip", "[{\"name\":\"tent\",\"check\":false},{\"name\":\"map\",\"check\":false}]");

        // a text note widget: its text shows, a tap opens the note
        int textWidget = addWidgetPicking("Shopping");
        // The text note's content is read from the image view's content description, not from a
        // TextView.
        ImageView note = widgets.getViewFor(textWidget).findViewById(R.id.appwidget_note);
        assertEquals("milk and eggs", String.valueOf(note.getContentDescription()));

        // a checklist widget: its items are rows; ticking one saves it in the note
        int listWidget = addWidgetPicking("Trip");
        View listView = widgets.getViewFor(listWidget);
        assertEquals("Trip", ((TextView) listView.findViewById(R.id.appwidget_checkList_title_tv)).getText().toString());
        // Replaces the list's adapter with rows taken from the service, so the row clicks below
        // reach the widget.
        ListView rows = hostRows(listView.findViewById(R.id.appwidget_checkList));
        assertEquals("tent", ((TextView) rows.getChildAt(0).findViewById(R.id.item_widget_list_tv)).getText().toString());
        assertEquals("map", ((TextView) rows.getChildAt(1).findViewById(R.id.item_widget_list_tv)).getText().toString());
        // Clicks row 1, "map". Its fill-in click has to reach the template set on the list, which
        // is what hostRows() makes possible.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        idle();
        // The body is parsed again from the database: item 0 (tent) is still unticked and item 1
        // (map) is now ticked.
        assertFalse(CheckListModel.bodyConvertCheckList(Note.find(listId).getBody()).get(0).isCheck());
        assertTrue(CheckListModel.bodyConvertCheckList(Note.find(listId).getBody()).get(1).isCheck());
        // a tap on the checklist widget opens it in the app, "map" ticked
        ((ImageView) widgets.getViewFor(listWidget).findViewById(R.id.appwidget_note)).performClick();
        idle();
        // The click only records the started activity; the recorded intent is then used to build
        // NoteActivity as the system would.
        Intent openList = shadowOf(app).getNextStartedActivity();
        NoteActivity checklist = Robolectric.buildActivity(NoteActivity.class, openList).setup().get();
        idle();
        RecyclerView items = checklist.findViewById(R.id.recyclerView);
        assertFalse(((CheckBox) items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkCB)).isChecked());
        assertTrue(((CheckBox) items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkCB)).isChecked());

        // editing the text note in the app, opened from its widget, redraws the widget
        note.performClick();
        idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The -1 default makes a missing _id extra fail the comparison.
        assertEquals(textId, open.getLongExtra("_id", -1));
        ActivityController<NoteActivity> editor = Robolectric.buildActivity(NoteActivity.class, open).setup();
        idle();
        ((EditText) editor.get().findViewById(R.id.editor)).setText("milk, eggs and bread");
        // The new text is expected on the widget only after the back press, the teardown and
        // idle(). The view is fetched again below before it is read.
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        idle();
        note = widgets.getViewFor(textWidget).findViewById(R.id.appwidget_note);
        assertEquals("milk, eggs and bread", String.valueOf(note.getContentDescription()));
    }

    @Test
    public void widgetOfANoteDeletedInTheAppShowsDeleted() {
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        long id = save(1, "Shopping", "milk and eggs");
        int widgetId = addWidgetPicking("Shopping");

        // Opens the editor by hand with the same _type and _id extras instead of going through the
        // widget's click.
        Intent open = new Intent(app, NoteActivity.class).putExtra("_type", 1).putExtra("_id", id);
        NoteActivity editor = Robolectric.buildActivity(NoteActivity.class, open).setup().get();
        idle();
        editor.findViewById(R.id.bottom_btn_trash).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Note.find(id).isTrashed());
        ImageView note = widgets.getViewFor(widgetId).findViewById(R.id.appwidget_note);
        assertEquals("Deleted", String.valueOf(note.getContentDescription()));
    }

    /** Adds a widget as a launcher does (it sizes it, then opens its configure screen) and picks the titled note. */
    private int addWidgetPicking(String title) {
        // The widget is created with the note layout before any note is picked. The options below
        // report a size of 110 to 160 dp on each side before the configure screen opens, in the
        // same order a launcher uses.
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.layout_appwidget_note);
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 110);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 160);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 160);
        manager.updateAppWidgetOptions(widgetId, size);

        // The configure intent carries the new widget's id under EXTRA_APPWIDGET_ID, which is how
        // the configure screen knows which widget it fills.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
        RecyclerView notes = config.findViewById(R.id.rv_notelist);
        // The note list fills after setup() returns, so the test waits for cards before it looks
        // for the title.
        waitUntil(() -> notes.getChildCount() > 0);
        // Every card with a matching title is clicked, and none if the title is missing; the
        // isFinishing check then shows that a pick was made.
        for (int i = 0; i < notes.getChildCount(); i++) {
            View card = notes.getChildAt(i);
            if (title.equals(((TextView) card.findViewById(R.id.title)).getText().toString())) {
                card.performClick();
            }
        }
        idle();
        assertTrue(config.isFinishing());
        return widgetId;
    }

    /**
     * Robolectric's list host leaves out the collection-item flag that lets a row's fill-in click
     * reach the widget's template; as the home screen does, the rows are taken from the widget's
     * RemoteViewsService through its binder (which sets that flag) and laid out in the list.
     */
    private ListView hostRows(ListView list) throws RemoteException {
        // mRemoteAdapter is a hidden field of the framework list view, so it is read by
        // reflection; it holds the service intent the widget's RemoteViews set on the list.
        RemoteViewsAdapter remoteAdapter = ReflectionHelpers.getField(list, "mRemoteAdapter");
        Intent serviceIntent = remoteAdapter.getRemoteViewsServiceIntent();
        // Binding the service directly returns its binder, and asInterface wraps it as the factory
        // a home screen would call.
        IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(
                Robolectric.setupService(CheckListRemoteViewsService.class).onBind(serviceIntent));
        List<RemoteViews> rows = new ArrayList<>();
        // getCount and getViewAt go through the binder interface, so each can throw
        // RemoteException, which is passed on to the caller.
        for (int i = 0; i < factory.getCount(); i++) {
            rows.add(factory.getViewAt(i));
        }
        // Resource 0 is harmless here because getView is overridden and never inflates it. Each
        // row is a fresh view applied from its RemoteViews, and convertView is ignored.
        list.setAdapter(new ArrayAdapter<RemoteViews>(app, 0, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return rows.get(position).apply(app, parent);
            }
        });
        // An exact 320 by 400 pixel measure and layout makes the list create its rows as children,
        // which the test then reads with getChildAt; rows that fall below 400 px would not exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        return list;
    }

    /**
     * The widget service is a process-wide instance bound to the app it was made in; one left by
     * an earlier test would draw into that app's widgets.
     */
    @Before
    @After
    public void stopWidgetService() {
        // Runs both before and after each test, so neither a leftover instance nor this test's own
        // instance carries over.
        AppWidgetService.getInstance().onDestroy();
    }

    private static long save(int type, String title, String body) {
        Note note = new Note();
        // No label or color is set: the note is saved with parentId -1 and the given type, title
        // and body, and its new id is returned.
        note.parentId = -1;
        note.type = type;
        note.setTitle(title);
        note.setBody(body);
        return note.save();
    }

    /** Lets posted work, delays and loading threads run. */
    private static void idle() {
        // Five rounds of 100 ms of looper time, each with a 30 ms real sleep, then a final idle()
        // that runs whatever is due now. An interrupt is rethrown unchecked, so callers need no
        // throws clause.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
