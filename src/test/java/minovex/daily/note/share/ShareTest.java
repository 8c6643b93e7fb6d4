/*
 * Tests sharing a note from its editor as text, as a checklist and as an image. openEditor starts
 * NoteActivity on a saved note, openShareImage follows the share dialog's image option into
 * ShareImgActivity, and moreBackgrounds opens its sheet of background previews. A LocalServer is
 * started before each test and stopped after it; the preview sheet loads extra papers from it, and
 * one test downloads a thumbnail from its URL. The image tests run in native graphics mode so the
 * produced PNG holds real pixels, which decode and countPixels then read.
 */
package minovex.daily.note.share;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import minovex.daily.note.AppTestBase;
import minovex.daily.note.activity.BuyDetailsActivity;
import minovex.daily.note.activity.NoteActivity;
import minovex.daily.note.activity.ShareImgActivity;
import minovex.daily.note.adapter.ShareImgPreviewAdapter;
import minovex.daily.note.bean.ShareImgPreviewBean;
import minovex.daily.note.model.Note;
import minovex.daily.note.utils.ImageGenerator;
import minovex.daily.note.utils.ShareUtils;
import minovex.stub.server.LocalServer;
import notebook.notepad.color.note.todo.list.memo.post.it.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {

    @Before
    public void startServer() {
        LocalServer.start();
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void noteIsSharedAsText() {
        NoteActivity editor = openEditor(note(1, "", "call mom at six"));
        // The toolbar send button opens a choice dialog, and its text option starts a chooser.
        editor.findViewById(R.id.toolbar_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareTxt).performClick();

        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The whole text is the body, a newline, then ShareUtils.getEndURL().
        assertEquals("call mom at six\n" + ShareUtils.getEndURL(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void checklistIsSharedAsTickedAndOpenLines() {
        // A type 4 note whose body is a JSON list of items, each with a name and a check flag.
        NoteActivity editor = openEditor(note(4, "Shopping",
                "[{\"name\":\"milk\",\"check\":true},{\"name\":\"eggs\",\"check\":false}]"));
        editor.findViewById(R.id.bottom_btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareTxt).performClick();

        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The checklist's title becomes the subject.
        assertEquals("Shopping", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each item goes on its own line, prefixed by a marker chosen by its check flag (milk is
        // ticked, eggs is not), and the end URL follows.
        assertEquals("\u2713 milk\n\u274F eggs\n" + ShareUtils.getEndURL(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noteIsSharedAsAnImageOnTheSecondBackground() throws Exception {
        ShareImgActivity share = openShareImage(note(1, "", "picture me"));
        // The storage permission is granted up front here; the save test instead checks the
        // request.
        grantStorage();
        assertEquals("picture me", ((TextView) share.findViewById(R.id.shareTextTv)).getText().toString());

        RecyclerView previews = moreBackgrounds(share);
        // Adapter position 1 is the second background.
        previews.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(100);
        menu(share, R.id.share_action);

        // The send intent shows up some time after the menu click, so it is polled for.
        waitUntil(() -> shadowOf(share).peekNextStartedActivityForResult() != null);
        Intent send = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI uses the app's FileProvider authority, package name plus
        // ".provider.fileprovider".
        assertEquals(share.getPackageName() + ".provider.fileprovider", uri.getAuthority());
        // The URI's last path segment names the written file in the cache directory.
        File file = new File(share.getCacheDir(), uri.getLastPathSegment());
        // Querying the provider must report that file's name and byte size.
        try (Cursor cursor = share.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(file.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        Bitmap png = decode(file);
        View content = share.findViewById(R.id.shareContentRl);
        // The PNG has exactly the size of the content view, so view coordinates and image
        // coordinates match.
        assertEquals(content.getWidth(), png.getWidth());
        assertEquals(content.getHeight(), png.getHeight());
        // the second (brown paper) background, and the note's text drawn in its dark colour
        Bitmap paper = BitmapFactory.decodeResource(share.getResources(), R.drawable.bitmap_share_img_yellow_bg);
        // The PNG pixel at (2,2) is compared with the top-left pixel of the paper drawable decoded
        // for the current screen.
        assertEquals(paper.getPixel(0, 0), png.getPixel(2, 2));
        View text = share.findViewById(R.id.shareTextTv);
        Rect bounds = new Rect(0, 0, text.getWidth(), text.getHeight());
        ((ViewGroup) content).offsetDescendantRectToMyCoords(text, bounds);
        // Only the area under the text is cropped out and searched for the expected colour.
        assertTrue(countPixels(Bitmap.createBitmap(png, bounds.left, bounds.top, bounds.width(), bounds.height()),
                0x1f1f1f) > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageIsSavedAfterTheStoragePermissionIsGiven() throws Exception {
        ShareImgActivity share = openShareImage(note(1, "", "keep this picture"));
        menu(share, R.id.save_action);
        // Saving without the permission first requests it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(share).getLastRequestedPermission().requestedPermissions[0]);
        grantStorage();
        // The shadow does not call back after a permission request, so the callback is invoked
        // directly with the granted result.
        share.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(share.getString(R.string.save_to_gallery), ShadowToast.getTextOfLatestToast());
        // Exactly one PNG is written at the root of external storage.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(decode(saved[0]).getWidth() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageThatCannotBeWrittenIsNoFile() throws Exception {
        ShareImgActivity share = openShareImage(note(1, "", "nowhere to keep this"));
        // the storage root is a plain file, so nothing can be written under it
        File root = Environment.getExternalStorageDirectory();
        // The directory must be absent or deletable before a plain file takes its place; delete
        // succeeds only on a file or an empty directory.
        assertTrue(!root.exists() || root.delete());
        Files.createFile(root.toPath());
        // createSharedFile returns null, not a file, when the write cannot happen.
        assertNull(new ImageGenerator().createSharedFile(share.findViewById(R.id.shareContentRl), 1));
    }

    @Test
    public void moreBackgroundsListPapersAndAPaidOneAsksToBuy() {
        ShareImgActivity share = openShareImage(note(1, "", "which paper"));
        RecyclerView previews = moreBackgrounds(share);
        ShareImgPreviewAdapter adapter = (ShareImgPreviewAdapter) previews.getAdapter();
        // Three bundled backgrounds are listed before anything is loaded.
        assertEquals(3, adapter.getData().size());
        // scrolling to the end of the sheet loads the stand-in server's papers
        previews.scrollToPosition(adapter.getItemCount() - 1);
        // The two server papers arrive later and follow the three bundled ones: the free one at 3,
        // the paid one at 4.
        waitUntil(() -> adapter.getData().size() == 5);
        assertEquals(LocalServer.FREE_PAPER_ID, adapter.getData().get(3).getId());
        assertEquals(LocalServer.PAID_PAPER_ID, adapter.getData().get(4).getId());

        // Row 4 is scrolled into view so that its holder exists before it is tapped.
        previews.scrollToPosition(4);
        idle(100);
        previews.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Tapping the paid paper starts BuyDetailsActivity instead of applying it.
        Intent buy = shadowOf(share).getNextStartedActivity();
        assertEquals(BuyDetailsActivity.class.getName(), buy.getComponent().getClassName());
    }

    @Test
    public void aRowReusedFromAPaperForABundledBackgroundKeepsIt() throws Exception {
        ShareImgActivity share = openShareImage(note(1, "", "which paper"));
        RecyclerView previews = moreBackgrounds(share);
        ShareImgPreviewAdapter adapter = (ShareImgPreviewAdapter) previews.getAdapter();
        File thumbnail = File.createTempFile("paper", ".png");
        // The server's base URL is read from the system property named by LocalServer.PROPERTY.
        try (InputStream in = new URL(System.getProperty(LocalServer.PROPERTY) + "/papers/"
                + LocalServer.FREE_PAPER_ID + "/thumbnail.png").openStream()) {
            Files.copy(in, thumbnail.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ShareImgPreviewBean paper = new ShareImgPreviewBean();
        paper.setImgPath(thumbnail.getPath());
        // addData appends, so the paper comes after the bundled rows.
        adapter.addData(paper);

        // The first row starts on the paper's picture and is at once bound to its bundled background.
        ShareImgPreviewAdapter.Holder row = (ShareImgPreviewAdapter.Holder) previews.findViewHolderForAdapterPosition(0);
        ImageView picture = row.getView(R.id.shareImg);
        // The row is bound to the paper first and then to bundled position 0, as when a row is
        // reused while scrolling.
        adapter.bindViewHolder(row, adapter.getData().indexOf(paper));
        adapter.bindViewHolder(row, 0);
        Drawable bundled = picture.getDrawable();
        // Twenty-five rounds of a 20 ms sleep and a 20 ms idle give any load started by the paper
        // binding about a second to finish.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle(20);
        }
        // The drawable set by the bundled binding must survive, so a late paper load must not land
        // in a row that has been rebound since.
        assertSame(bundled, picture.getDrawable());
    }

    /**
     * Saves a top-level note created now and returns save()'s result, which the callers use as the
     * note id.
     */
    private static long note(int type, String title, String body) {
        Note note = new Note();
        note.parentId = -1;
        note.type = type;
        note.setTitle(title);
        note.setBody(body);
        note.createdAt = System.currentTimeMillis();
        return note.save();
    }

    private static NoteActivity openEditor(long id) {
        Note note = Note.find(id);
        // These are the extras the editor reads: where it was opened from, note type, list
        // position, id, parent and colour.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class)
                .putExtra("start_from", "main")
                .putExtra("_type", note.type)
                .putExtra("position", 0)
                .putExtra("_id", id)
                .putExtra("_parent", -1L)
                .putExtra("_color", 0);
        NoteActivity editor = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        idle(100);
        return editor;
    }

    /** From the editor's share button, "as image", to the share-image screen. */
    private static ShareImgActivity openShareImage(long id) {
        NoteActivity editor = openEditor(id);
        editor.findViewById(R.id.toolbar_send).performClick();
        // The share dialog's image option starts ShareImgActivity as a plain start.
        ShadowDialog.getLatestDialog().findViewById(R.id.shareImage).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareImgActivity.class.getName(), intent.getComponent().getClassName());
        // The empty loop body discards each queued for-result start.
        while (shadowOf(editor).getNextStartedActivityForResult() != null) {
            // the started screens are recorded for the whole app; the share intent is looked for later
        }
        ActivityController<ShareImgActivity> share = Robolectric.buildActivity(ShareImgActivity.class, intent).setup();
        // Idling lets the screen lay out before its sizes and pixels are read.
        idle(200);
        return share.get();
    }

    private static RecyclerView moreBackgrounds(ShareImgActivity share) {
        // The more-images button opens the preview sheet, and idling lets it show.
        share.findViewById(R.id.fab_more_img).performClick();
        idle(200);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet.findViewById(R.id.recyclerView);
    }

    private static void menu(ShareImgActivity share, int itemId) {
        Toolbar toolbar = share.findViewById(R.id.shareImgToolBar);
        // performIdentifierAction returns true only when an item with that id handled the action.
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        idle(100);
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static Bitmap decode(File png) throws IOException {
        // The whole file is read and decoded, and the result is null if the bytes are not an
        // image.
        byte[] bytes = Files.readAllBytes(png.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static int countPixels(Bitmap bitmap, int rgb) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Alpha is masked off so only the exact RGB value is compared; the count is 0 when
                // no pixel matches.
                if ((bitmap.getPixel(x, y) & 0xffffff) == rgb) {
                    count++;
                }
            }
        }
        return count;
    }
}
