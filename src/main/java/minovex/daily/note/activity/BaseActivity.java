/*
 * Serves as the common base for the app's screens. On creation it logs a screen view named after
 * the concrete class, stores the "start_from" and "note_edit_status" intent extras for
 * IntentDataTransfer, and once per calendar day reports two settings as analytics events. On every
 * resume it opens PasswordCheckActivity with request code 1 when the app is locked and checking is
 * enabled. onActivityResult then decides whether the screen stays open. It also tints the status
 * bar through an optional drawer layout, either with a given color or with a darkened one.
 */
package minovex.daily.note.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.text.format.DateUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.App;
import minovex.daily.note.analytics.IntentDataTransfer;
import minovex.daily.note.common.mvp.presenter.MvpPresenter;
import minovex.daily.note.common.mvp.view.impl.MvpBaseActivity;
import minovex.daily.note.password.PasswordManager;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class BaseActivity<P extends MvpPresenter> extends MvpBaseActivity<P>
		implements IntentDataTransfer {

	static {
		// This runs once when the class loads and turns on AppCompat vector drawables from
		// resources for the whole process.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * This stays null unless the intent carries "start_from" or setStartPath is called.
	 */
	private String startPath;
	String noteEditStatus;
	/**
	 * This defaults to true. Screens that must not trigger the lock screen call
	 * setNeedCheckPassword(false) before onResume runs.
	 */
	private boolean needCheckPassword = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String simpleName = this.getClass().getSimpleName();
		// Each onCreate builds a new tracker from getTrackId(), so a subclass that overrides that
		// method reports to another id.
		Tracker mTracker = GoogleAnalytics.getInstance(this.getApplicationContext()).newTracker(getTrackId());
		mTracker.setScreenName(simpleName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		Intent intent = getIntent();
		if (intent != null) {
			String startFrom = intent.getStringExtra("start_from");
			if (null != startFrom) {
				this.startPath = startFrom;
			}

			// Unlike startPath, this is always overwritten and becomes null when the extra is
			// absent.
			this.noteEditStatus = intent.getStringExtra("note_edit_status");
		}

		sendCallNoteDailyCheckEvents();

	}

	public void sendEvent(String category, String action, String label, boolean only_once) {
		AnalyzeUtil.sendEvent100Percent(category, action, label, only_once);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needCheckPassword && App.isLocked()) {
			// Request code 1 must match the check in onActivityResult, which finishes this screen
			// on failure.
			startActivityForResult(new Intent(this, PasswordCheckActivity.class), 1);
		}
		// This check runs on every resume and does not depend on the lock check above.
		if (App.pullDialogShowValue()) {
			PasswordManager.showSetEmailDialogIfNeed(this);
		}

	}

	public String getTrackId() {
		return "UA-117325433-1";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// close the screen when the password check did not succeed
		if (requestCode == 1) {
			// RESULT_FIRST_USER is the only code that keeps the screen open. A cancelled check,
			// such as backing out with RESULT_CANCELED, also finishes it.
			if (resultCode != RESULT_FIRST_USER) {
				this.finish();
			}
		}
	}

	@Override
	public String getStartPath() {
		return this.startPath;
	}

	public void setStartPath(String startPath) {
		this.startPath = startPath;
	}

	@Override
	public String getNoteEditStatus() {
		return this.noteEditStatus;
	}

	public void setStatusBarBackgroundColor(@ColorInt int color){
		// Screens whose layout has no drawer_layout skip the tint without error.
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if(drawerLayout != null ){
			drawerLayout.setStatusBarBackgroundColor(color);
		}
	}

	public void setStatusBarBackgroundColor(@ColorInt int color,float ratio){
		color = calStatusBarColor(color,ratio);
		setStatusBarBackgroundColor(color);
	}

	public void setNeedCheckPassword(boolean needCheckPassword) {
		this.needCheckPassword = needCheckPassword;
	}

	private void sendCallNoteDailyCheckEvents() {
		// The stored value is the time of the last report. The default of 0 is never today, so the
		// first launch reports.
		if (!DateUtils.isToday(Preferences.getLong("key_callnote_daily_check_for_dau", 0L))) {
			boolean callNoteEnabled = Preferences.getBoolean(getResources().getString(R.string.key_after_phone_call_message), false);
			// The timestamp is written before the events are sent, so later onCreate calls on the
			// same day skip both events.
			Preferences.setLong("key_callnote_daily_check_for_dau", System.currentTimeMillis());
			sendEvent("CallNoteDailyCheck", callNoteEnabled ? "true" : "false", null, false);
			sendEvent("LockscreenDailyCheck", Preferences.getBoolean(getResources().getString(R.string.key_lock_screen_setting), false) ? "true" : "false", null, false);
		}
	}

	// scales each RGB channel by ratio, alpha is fully opaque
	private int calStatusBarColor(int color,float ratio){
		// Example: 0xFF336699 with ratio 0.5 gives red 51→25, green 102→51, blue 153→76.
		int red = (int) (((color & 0x00ff0000) >> 16) * ratio);
		int g = (int) (((color & 0x0000ff00) >> 8) * ratio);
		int b = (int) ((color & 0x000000ff) * ratio);
		return Color.argb(0xff,red,g,b);
	}
}
