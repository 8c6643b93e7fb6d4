/*
 * Hosts the label editor fragment under a toolbar titled for label editing, and asks the fragment
 * to focus its new-label field when the intent's aim extra is 1 or absent.
 */
package minovex.daily.note.activity;

import android.os.Bundle;

import minovex.daily.note.fragment.LabelEditorFragment;
import minovex.daily.note.fragment.template.RecyclerFragment;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class LabelsActivity extends BaseToolbarActivity implements RecyclerFragment.Callbacks {
    private LabelEditorFragment fragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_labels);
        setToolBar(this);
        setToolBarTitle(R.string.label_edit);
        // The focus flag is set before the commit, so it is already in place when the fragment
        // wires up its label creator.
        fragment = new LabelEditorFragment();
        // Focus the label creator when opened with the create-label aim (the default)
        if (getIntent().getIntExtra("_start_aim", 1) == 1) {
            fragment.setCreateLabelFocused(true);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    /**
     * Selection callbacks are accepted here but have no effect.
     */
    @Override public void onSelectAllStatusChange(boolean isAll) {

    }

    @Override public void onChangeSelection(boolean isSelection) {

    }

}
