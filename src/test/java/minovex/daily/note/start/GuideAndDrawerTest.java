package minovex.daily.note.start;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import minovex.common.storage.Preferences;
import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.BuyDetailsActivity;
import minovex.daily.note.activity.DebugActivity;
import minovex.daily.note.activity.GuideActivity;
import minovex.daily.note.activity.NoteMainActivity;
import minovex.daily.note.activity.SettingsActivity;
import minovex.daily.note.adapter.DrawerAdapter;
import minovex.daily.note.fragment.NoteMainFragment;
import minovex.daily.note.fragment.TrashFragment;
import minovex.daily.note.model.DrawerViewHolder;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideAndDrawerTest extends AppTestBase {

    @Test
    public void beginOnLastGuidePageWithPhonePermissionOpensMainScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.guideViewPage)).getChildAt(0);
        pager.setCurrentItem(3, false);
        idle(0);
        assertEquals(View.GONE, guide.findViewById(R.id.skip).getVisibility());

        shown(guide.getWindow().getDecorView(), R.id.splash_btn_begin).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(guide).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(guide.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        guide.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(guide.isFinishing());
        assertTrue(Preferences.getBoolean("key_guide_start", false));
        assertTrue(Preferences.getBoolean("after_phone_call_message", false));
        assertEquals(NoteMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipThenNotAllowEndsGuideWithoutPhoneNotes() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
        guide.findViewById(R.id.skip).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(guide.getString(R.string.guide_dialog_call_phone_msg), dialog.getContentView().getText().toString());

        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        assertTrue(guide.isFinishing());
        assertTrue(Preferences.getBoolean("key_guide_start", false));
        assertFalse(Preferences.getBoolean("after_phone_call_message", false));
        assertEquals(NoteMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        NoteMainActivity main = Robolectric.buildActivity(NoteMainActivity.class).setup().visible().get();
        idle(0);

        assertEquals(SettingsActivity.class, openFromDrawer(main, "Settings"));
        assertEquals(DebugActivity.class, openFromDrawer(main, "Debug"));
        main.findViewById(R.id.nav_btn).performClick();
        drawFrames(main);
        main.findViewById(R.id.go_pro_btn).performClick();
        idle(600);
        Intent pro = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyDetailsActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals("main", pro.getStringExtra("from"));

        assertNull(openFromDrawer(main, "Recycle bin"));
        assertTrue(currentScreen(main) instanceof TrashFragment);
        assertEquals("Recycle bin", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertNull(openFromDrawer(main, "Notes"));
        assertTrue(currentScreen(main) instanceof NoteMainFragment);

        openFromDrawer(main, "About");
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().startsWith("Version: "));

        openFromDrawer(main, "Rate us");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("rate_us_dialog"));

        // The label list's footer row (with no labels, right after the notes) opens label editing.
        int[] tapped = {-1};
        DrawerAdapter drawer = new DrawerAdapter(main, type -> tapped[0] = type, new ArrayList<>());
        DrawerViewHolder footer = drawer.onCreateViewHolder(new FrameLayout(main), drawer.getItemViewType(2));
        drawer.onBindViewHolder(footer, 2);
        footer.view.performClick();
        assertEquals(main.getString(R.string.edit_label_title), footer.title.getText().toString());
        assertEquals(DrawerAdapter.TYPE_DRAWER_LABELS_FOOTER, tapped[0]);
    }

    /** Opens the drawer, taps the item with that title, waits out the drawer's delay. */
    private static Class<?> openFromDrawer(NoteMainActivity main, String title) {
        main.findViewById(R.id.nav_btn).performClick();
        drawFrames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.navigationView));
        View item = withText(main.navigationView, title);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        idle(600);
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The drawer slides as the screen is drawn: draw half a second of frames. */
    private static void drawFrames(NoteMainActivity main) {
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            idle(16);
            decor.draw(canvas);
        }
    }

    private static Fragment currentScreen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A drawer item's title view. */
    private static View withText(View view, String text) {
        if (view instanceof CheckedTextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View shown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
