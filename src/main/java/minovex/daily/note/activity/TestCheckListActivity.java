/*
 * Hosts a CheckListFragment for the test checklist id, added to the content container of a
 * data-bound layout on first creation only.
 */
package minovex.daily.note.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import minovex.daily.note.databinding.ActivityTestCheckListBinding;
import minovex.daily.note.fragment.CheckListFragment;
import minovex.daily.note.presenter.CheckListPresenter;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class TestCheckListActivity extends BaseActivity {

    private ActivityTestCheckListBinding binding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_test_check_list);
        // A recreated activity gets its checklist fragment back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }

        // Test checklist
        final CheckListFragment checkListFragment = new CheckListFragment();
        Bundle args = new Bundle();
        args.putLong("check_list_id", CheckListPresenter.TEST_ID);
        checkListFragment.setArguments(args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content, checkListFragment);
        transaction.show(checkListFragment);
        // Commits even if the activity state has already been saved; the transaction may then be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
