/*
 * Sets a layout's toolbar as the support action bar and wires its back_btn to onBackPressed. It
 * hides the default title so subclasses can write into their own title view and set colors.
 * setToolBar must have found a toolbar, usually after setContentView, before the title or color
 * setters are called, because they use mToolBar without a null check.
 */
package minovex.daily.note.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.adlayout.R;

public class BaseToolbarActivity extends BaseActivity {

	protected Toolbar mToolBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void setToolBar(Activity activity) {
		// The toolbar is looked up in the given activity, not necessarily this one, but it is
		// still installed as this activity's action bar.
		mToolBar = (Toolbar) activity.findViewById(R.id.toolbar);
		if (mToolBar != null) {
			setSupportActionBar(mToolBar);
			ImageView back = (ImageView) mToolBar.findViewById(notebook.notepad.color.note.todo.list.memo.post.it.R.id.back_btn);
			if (back != null) {
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseToolbarActivity.this.onBackPressed();
					}
				});
			}
			// Any exception from hiding the title is swallowed, so toolbar setup never fails at
			// this step.
			try {
				getSupportActionBar().setDisplayShowTitleEnabled(false);
			} catch (Exception e) {
			}
		}
	}

	public void setToolBarTitle(int titleRes) {
		// This requires a child view with this title id inside the toolbar; the cast and setText
		// assume it exists.
		TextView textView = (TextView) mToolBar.findViewById(com.facebook.login.R.id.title);
		textView.setText(titleRes);
	}

	public void setToolBarTitle(String title) {
		TextView textView = (TextView) mToolBar.findViewById(com.facebook.login.R.id.title);
		textView.setText(title);
	}

	public void setToolbarBackgroundColor(@ColorInt int color){
		mToolBar.setBackgroundColor(color);
	}


	@Override
    public void setStatusBarBackgroundColor(@ColorInt int color) {
		super.setStatusBarBackgroundColor(color);
	}
}
