/*
 * Fades the toolbar out while a RecyclerFragment is in selection mode and fades it back in when
 * selection ends; select-all changes are ignored. It relies on mToolBar having been set through
 * setToolBar.
 */
package minovex.daily.note.activity;

import android.os.Bundle;
import android.view.View;

import minovex.daily.note.fragment.template.RecyclerFragment;
import minovex.daily.note.inner.Animator;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class BaseRecyclerActivity extends BaseToolbarActivity implements RecyclerFragment.Callbacks{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	@Override
	public void onChangeSelection(boolean selecting) {
		if (selecting) {
			// Ending as INVISIBLE rather than GONE keeps the toolbar's layout space, so the list
			// does not jump.
			Animator.create(getApplicationContext())
					.on(mToolBar)
					.setEndVisibility(View.INVISIBLE)
					.animate(R.anim.fade_out);
		} else {
			// The toolbar is made VISIBLE before the fade-in starts so the animation can be seen.
			Animator.create(getApplicationContext())
					.on(mToolBar)
					.setStartVisibility(View.VISIBLE)
					.animate(R.anim.fade_in);
		}
	}

	@Override
	public void onSelectAllStatusChange(boolean isSelectAll) {

	}





}
