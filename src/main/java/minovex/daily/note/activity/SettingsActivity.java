/*
 * Sets up the toolbar and places a new SettingsFragment in the container. It keeps a reference to
 * the fragment so that activity results can be forwarded to it.
 */
package minovex.daily.note.activity;

import android.content.Intent;
import android.os.Bundle;

import minovex.daily.note.fragment.SettingsFragment;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Hosts the framework PreferenceFragment of the settings under the app toolbar.
 */
public class SettingsActivity extends BaseToolbarActivity {
    private SettingsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        setToolBar(this);
        setToolBarTitle(R.string.settings_title);
        // replace discards any fragment that was restored into the container after a recreate, so
        // the field always points at the fragment being shown.
        fragment = new SettingsFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BackupManager starts its sign-in and Drive requests (1001, 1002, 9001) on this activity,
        // so their results go to the fragment, which hands them to its BackupManager.
        if (fragment != null) {
            // The request and result codes go to the fragment unchanged, after super has handled
            // them.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
