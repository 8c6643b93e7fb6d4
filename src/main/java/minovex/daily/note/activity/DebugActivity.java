/*
 * A test screen whose buttons each run one action against the note store or the ad code and report
 * the result in a toast. New notes are built in saveNote with fixed defaults and saved directly.
 * Deletion sends the first note from Note.getAll to the trash through Controller. The ad buttons
 * clear PhoneReceiver's recorded preload times before asking it to preload, and show the
 * "callNoteExitInter" interstitial on request.
 */
package minovex.daily.note.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.minovex.library.ads.AdsManager;
import com.minovex.library.ads.bean.AbsAd;
import com.minovex.library.ads.listener.SimpleAdListener;

import java.util.ArrayList;
import java.util.List;

import minovex.daily.note.bean.CheckItemBean;
import minovex.daily.note.databinding.ActivityDebugBinding;
import minovex.daily.note.db.Controller;
import minovex.daily.note.model.CheckListModel;
import minovex.daily.note.model.Note;
import minovex.daily.note.receiver.PhoneReceiver;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

/**
 * Debug screen from the drawer: adds a note or a checklist, trashes the newest note, preloads the
 * call ads and shows an interstitial.
 */
public class DebugActivity extends BaseActivity {
    private ActivityDebugBinding binding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_debug);

        binding.addNote.setOnClickListener(v -> {
            // The timestamp suffix keeps each debug note's title distinct, so rows from repeated
            // taps can be told apart; the same text is used as both title and body.
            String text = "Debug note " + System.currentTimeMillis();
            saveNote(1, text, text);
        });
        binding.addCheckList.setOnClickListener(v -> {
            List<CheckItemBean> items = new ArrayList<>();
            // The loop runs for i = 1, 2, 3, giving three unchecked items named "Item 1" to "Item
            // 3". They are serialized to a JSON array string, which becomes the body of a type 4
            // note.
            for (int i = 1; i <= 3; i++) {
                CheckItemBean item = new CheckItemBean();
                item.setName("Item " + i);
                items.add(item);
            }
            saveNote(4, "Debug checklist " + System.currentTimeMillis(),
                    CheckListModel.checkItemToJSONArray(items).toString());
        });
        binding.deleteNote.setOnClickListener(v -> {
            ArrayList<Note> notes = Note.getAll();
            if (notes.isEmpty()) {
                Toast.makeText(this, "No note to delete", Toast.LENGTH_SHORT).show();
                return;
            }
            // Index 0 is whichever note Note.getAll returns first. The toast names it so the
            // tester sees which note went, and the id is passed as a one-element string array.
            Note note = notes.get(0);
            Controller.getInstance().trashNotes(new String[]{note.id + ""});
            Toast.makeText(this, "Deleted: " + note.getTitle(), Toast.LENGTH_SHORT).show();
        });
        binding.preRequest.setOnClickListener(v -> {
            // Clears the 30 minute throttle so the call ads are requested now.
            PhoneReceiver.getInstance().clearAdsPreloadTimer();
            // All three recorded times are cleared before preloadAds, so it runs with none of them
            // set.
            PhoneReceiver.getInstance().clearAdsPreloadCallExitTime();
            PhoneReceiver.getInstance().clearAdsPreloadCallNoteInPageTime();
            PhoneReceiver.getInstance().preloadAds(this);
            Toast.makeText(this, "Ads requested", Toast.LENGTH_SHORT).show();
        });
        // Only a load failure is reported; the other listener callbacks keep SimpleAdListener's
        // behavior.
        binding.showAd.setOnClickListener(v -> AdsManager.showInterAds("callNoteExitInter", new SimpleAdListener() {
            @Override
            public void onAdLoadFailed(AbsAd ad) {
                super.onAdLoadFailed(ad);
                Toast.makeText(DebugActivity.this, "No ad", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    private void saveNote(int type, String title, String body) {
        Note note = new Note();
        // -1 is the same value CheckListBean uses as its default parentId.
        note.parentId = -1;
        note.setModifiedDate(System.currentTimeMillis());
        // modifiedDate and createdAt come from two separate clock reads, so they can differ by a
        // millisecond.
        note.createdAt = System.currentTimeMillis();
        note.setTitle(title);
        note.type = type;
        note.color = 9;
        note.setBody(body);
        // save returns the new row id, and the toast counts only a positive id as success.
        long id = note.save();
        Toast.makeText(this, id > 0 ? "Saved: " + title : "Save failed", Toast.LENGTH_SHORT).show();
    }
}
