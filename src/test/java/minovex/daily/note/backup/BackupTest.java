/*
 * Runs backup and restore of notes and labels against LocalServer, which is started before each
 * test and stopped after it. click triggers backups and restores by tapping rows of the
 * SettingsActivity list. network sets the connection type through the connectivity shadow.
 * waitUntil waits for the background work to show up in a preference, the server's file list, the
 * database or a toast. note saves each fixture with no label and a body of its title plus " body".
 */
package minovex.daily.note.backup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import minovex.common.storage.Preferences;
import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.activity.SettingsActivity;
import minovex.daily.note.db.Controller;
import minovex.daily.note.model.Label;
import minovex.daily.note.model.Note;
import minovex.stub.server.LocalServer;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackupTest extends AppTestBase {

    @Before
    public void startServer() {
        LocalServer.start();
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void backupDeleteRestoreAndBackupAgain() {
        // The labelled note is made before its label and moved into it later.
        Note moved = note("Groceries");
        Label label = new Label("Travel");
        // The id returned by save is kept on the object, because changerNotesLabel below is given
        // that object.
        label.id = label.save();
        note("Work");
        // a body of three-byte characters, longer than one read of the restore
        Note ideas = note("Ideas");
        // 200000 copies make a long body, which must come back whole after the restore.
        ideas.setBody(String.join("", Collections.nCopies(200000, "\u65e5")));
        ideas.save();
        // The note is moved after both rows exist, so the backup has to carry a link made by the
        // move.
        Controller.getInstance().changerNotesLabel(label, Collections.singletonList(moved));

        // Wi-Fi, so the backup starts without the question that the mobile-data test expects.
        network(ConnectivityManager.TYPE_WIFI);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.string.backup_key);
        // The stored backup time turning positive marks the end of the upload.
        waitUntil(() -> Preferences.getLong("key_last_backup_time", 0L) > 0);
        assertEquals(settings.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());
        List<LocalServer.DriveFile> files = LocalServer.driveFiles();
        assertEquals(1, files.size());
        assertEquals("note_backup_file.json", files.get(0).name);
        // The single backup file must sit under appDataFolder on the server.
        assertEquals(Collections.singletonList("appDataFolder"), files.get(0).parents);

        // Titles are captured before deletion for comparison after restore. titles sorts them, so
        // storage order does not matter.
        List<String> labelTitles = titles(Label.all());
        for (Label each : Label.all()) {
            Label.delete(each.id, true);
        }
        Controller.getInstance().deleteAllNote();
        // Both tables are confirmed empty, so whatever is found after the restore came from the
        // backup.
        assertEquals(0, Note.getAll().size());
        assertEquals(0, Label.all().size());

        // From the main screen to the settings and back: the restored labels come as new tabs.
        ActivityController<NoteMainActivity> main = Robolectric.buildActivity(NoteMainActivity.class).setup();
        idle(1000);
        // Right after the wipe, the main screen has no label tabs between its fixed first and last
        // ones.
        assertEquals(Collections.emptyList(), tabTitles(main.get()));
        // The screen is stopped while the restore runs and restarted afterwards, which checks that
        // labels added meanwhile appear as tabs.
        main.pause().stop();
        click(settings, R.string.restore_backup_key);
        // Three notes were saved, so a count of three marks the restore as done.
        waitUntil(() -> Note.getAll().size() == 3);
        assertEquals(settings.getString(R.string.restore_backup_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(labelTitles, titles(Label.all()));
        main.restart().resume();
        idle(500);
        assertEquals(labelTitles, tabTitles(main.get()));
        for (Note note : Note.getAll()) {
            // Only Groceries must be in a label, Travel. A parent id of -1 reads as no label.
            assertEquals(note.getTitle(), note.getTitle().equals("Groceries") ? "Travel" : null,
                    note.getParentId() == -1 ? null : Label.find(note.getParentId()).getTitle());
            // Ideas must match the long body exactly, and every other note must keep its
            // title-plus-" body" text.
            assertEquals(note.getTitle().equals("Ideas") ? ideas.getBody() : note.getTitle() + " body", note.getBody());
        }

        click(settings, R.string.backup_key);
        // A second backup replaces the file: its id differs from the first upload's while the
        // count stays at one.
        waitUntil(() -> !LocalServer.driveFiles().get(0).id.equals(files.get(0).id));
        assertEquals(1, LocalServer.driveFiles().size());

        // A freshly built settings screen shows the last backup time as today's date in
        // month/day/year form.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()),
                fragment(reopened).findPreference(reopened.getString(R.string.last_backup_time)).getSummary().toString());
    }

    @Test
    public void offWifiBackupWaitsForTheUsersYes() {
        note("Work");
        // Mobile data makes the backup ask before uploading.
        network(ConnectivityManager.TYPE_MOBILE);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        click(settings, R.string.backup_key);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is uploaded while the question is open.
        assertEquals(0, LocalServer.driveFiles().size());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tapping the positive button above is what starts the upload.
        waitUntil(() -> LocalServer.driveFiles().size() == 1);
    }

    @Test
    public void restoreWithoutBackupAsksForOne() {
        // There is no file on the server, so restore answers with a toast asking for a backup
        // first.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.string.restore_backup_key);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(settings.getString(R.string.please_back_up_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenOffersBackupAtSixNotesOnceInTwoWeeks() {
        // Five notes, one below the count at which this test expects the prompt.
        for (int i = 0; i < 5; i++) {
            note("note " + i);
        }
        Robolectric.buildActivity(NoteMainActivity.class).setup();
        idle(1000);
        // No prompt appears at five notes.
        assertEquals(null, ShadowDialog.getLatestDialog());

        note("note 5");
        // Wi-Fi, so accepting the prompt uploads without the mobile-data question.
        network(ConnectivityManager.TYPE_WIFI);
        Robolectric.buildActivity(NoteMainActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt is recognised by its notBackupPromptCb view.
        assertTrue(prompt.findViewById(R.id.notBackupPromptCb) != null);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> LocalServer.driveFiles().size() == 1);

        // Clears the recorded latest dialog, so the check below sees only dialogs from the next
        // start.
        ShadowDialog.reset();
        // With six notes still saved, a start right after a backup must show no prompt.
        Robolectric.buildActivity(NoteMainActivity.class).setup();
        idle(1000);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    private static Note note(String title) {
        Note note = new Note();
        // -1 is the parent id that the restore check reads as no label.
        note.parentId = -1;
        note.type = 1;
        note.setTitle(title);
        note.setBody(title + " body");
        note.id = note.save();
        return note;
    }

    private static List<String> titles(List<Label> labels) {
        List<String> titles = new ArrayList<>();
        for (Label label : labels) {
            titles.add(label.getTitle());
        }
        // Sorted, so lists from different sources compare equal whatever their order.
        Collections.sort(titles);
        return titles;
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets an active, connected network of the given type as the connectivity manager's active
        // network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The names on the main screen's label tabs (between "All" and the last tab), sorted. */
    private static List<String> tabTitles(NoteMainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        // The loop skips the first and the last tab.
        for (int i = 1; i < tabs.getTabCount() - 1; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            titles.add(((TextView) tab.findViewById(R.id.labelNameTv)).getText().toString());
        }
        Collections.sort(titles);
        return titles;
    }

    private static PreferenceFragment fragment(SettingsActivity activity) {
        // The settings list is a framework PreferenceFragment held in R.id.container.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the preference's row in the settings list. */
    private static void click(SettingsActivity activity, int keyRes) {
        PreferenceFragment fragment = fragment(activity);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        Object preference = fragment.findPreference(activity.getString(keyRes));
        // The row is matched by identity with the preference object. performItemClick with a null
        // view then reaches the list's item-click handling as a tap would.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                fragment.getListView().performItemClick(null, i, adapter.getItemId(i));
            }
        }
        // Runs the click's main-thread work, and anything it posted, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
