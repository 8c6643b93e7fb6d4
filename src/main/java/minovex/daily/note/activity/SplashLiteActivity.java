/*
 * Splash screen that waits 600 ms after each resume and then opens GuideActivity on first launch
 * or NoteMainActivity otherwise, finishing itself. onPause removes the pending switch, so leaving
 * the screen restarts the wait on return.
 */
package minovex.daily.note.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import minovex.common.storage.Preferences;

public class SplashLiteActivity extends BaseActivity {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash opens without the password check.
        setNeedCheckPassword(false);
        PreloadWorker worker = new PreloadWorker();
        worker.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(() -> {
            Class<?> act = (isAppFirstLaunch() ? GuideActivity.class : NoteMainActivity.class);
            startActivity(new Intent(SplashLiteActivity.this, act));
            finish();
        }, 600);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending switch is posted again by the next onResume.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A missing "key_guide_start" flag counts as first launch.
     */
    private boolean isAppFirstLaunch() {
        return !Preferences.getBoolean("key_guide_start", false);
    }

    static class PreloadWorker extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }
}
