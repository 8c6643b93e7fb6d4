/*
 * Places one joke row ahead of the notes while the joke is enabled. This shifts every note
 * position by one, and the adapter maps adapter positions to data positions and back.
 */
package minovex.daily.note.adapter;

import java.util.ArrayList;

import minovex.common.storage.Preferences;
import minovex.daily.note.App;
import minovex.daily.note.adapter.template.ModelAdapter;
import minovex.daily.note.model.Note;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class NoteJokeAdapter extends NoteAdapter {

    private static final int TYPE_JOKE = 0;
    private static final int TYPE_NOTE = 1;
    private static final int JOKE_COUNT = 1;
    private static final int JOKE_POS = 0;

    public NoteJokeAdapter(ArrayList<Note> items, ArrayList<Note> filteredItems, ModelAdapter.ClickListener<Note> clickListener) {
        super(items, filteredItems, clickListener, R.layout.item_note_grid_new);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == JOKE_POS && showJoke()) {
            return TYPE_JOKE;
        }
        return TYPE_NOTE;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        count += showJoke() ? JOKE_COUNT : 0;
        return count;
    }

    public boolean showJoke() {
        // The joke is shown unless the app has closed it or the enable_joke_notification
        // preference, true by default, is off.
        return !App.isJokeClosed() && Preferences.getBoolean("enable_joke_notification", true);
    }

    @Override
    public int getRealPos(int position) {
        // With the joke shown, adapter position 3 maps to note index 2. Without it, positions pass
        // through unchanged.
        return showJoke() ? position - 1 : position;
    }

    @Override
    public int getAdapterPos(int position) {
        // Negative positions pass through unshifted, so index 2 becomes 3 but -1 stays -1.
        return position >= 0 && showJoke() ? position + 1 : position;
    }

    public int getJokeCount() {
        return JOKE_COUNT;
    }
}
