/*
 * Each test goes through the real splash screen. startFromSplash builds SplashLiteActivity, moves
 * the main looper 700 ms on, checks that the splash finished and builds the activity its started
 * intent names, then moves on a further second for that screen's start-up posts. show lists the
 * visible texts and renders the decor view into a bitmap. Under native graphics mode this bitmap
 * holds real drawing. The key_guide_start preference decides which screen the splash opens.
 */
package minovex.daily.note;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import minovex.common.storage.Preferences;
import minovex.daily.note.activity.GuideActivity;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.activity.SplashLiteActivity;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: launches the splash, lets it route, opens the screen it routed to, prints the
 * visible texts of that screen and writes a PNG of it into the build dir (-Dbuild.dir, else
 * target/): start-screen.png on fresh data (the guide), main-screen.png once the guide was seen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTheGuide() throws Exception {
        Activity guide = startFromSplash();
        assertTrue(guide instanceof GuideActivity);
        show(guide, "start-screen.png");
    }

    @Test
    public void laterLaunchShowsTheMainScreen() throws Exception {
        // Marks the guide as seen before the splash starts, so the splash routes to the main
        // screen.
        Preferences.setBoolean("key_guide_start", true);
        Activity main = startFromSplash();
        assertTrue(main instanceof NoteMainActivity);

        TabLayout tabs = main.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        // Tabs without a custom view, or without a labelNameTv in it, are skipped, so titles holds
        // only named tabs.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            TextView name = tab == null ? null : tab.findViewById(R.id.labelNameTv);
            if (name != null) {
                titles.add(name.getText().toString());
            }
        }
        // The first named tab must read All, and Work and Home must be among the rest on this
        // test's data.
        assertEquals("All", titles.get(0));
        assertTrue(titles.toString(), titles.contains("Work") && titles.contains("Home"));
        show(main, "main-screen.png");
    }

    private Activity startFromSplash() {
        SplashLiteActivity splash = Robolectric.buildActivity(SplashLiteActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Takes the intent recorded as started by the splash. If there is none, the test fails in
        // intentClass.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        // Builds the target with the same intent, so extras from the splash reach it. visible()
        // attaches the window, which gives the decor view a size for the bitmap.
        Activity activity = Robolectric.buildActivity(intentClass(next), next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            // Resolves the class from the intent's component name, which requires the intent to be
            // explicit.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void show(Activity activity, String fileName) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println(activity.getClass().getSimpleName() + " shows: " + texts);

        // Sized from the laid-out decor view. A zero width or height would make createBitmap
        // throw, which is why the activity is made visible first.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Falls back to target under the working directory when no build.dir property is set.
        File file = new File(System.getProperty("build.dir", System.getProperty("user.dir") + "/target"), fileName);
        // Creates the folder on the first run. The result is not checked, and a failure surfaces
        // when the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is hidden, itself or through an ancestor, or that has no on-screen area is
        // skipped with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Checked separately from ViewGroup, so a TextView that is also a group reports its text
        // and has its children searched.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
