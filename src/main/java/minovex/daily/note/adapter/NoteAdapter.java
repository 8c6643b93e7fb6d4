/*
 * Adapts notes to NoteViewHolder rows. Each new holder gets the item layout, whether labels are
 * shown, and the view mode read once from ViewModeStatusManager when the adapter is built.
 * NoteContentFilter provides case-insensitive keyword search over note titles and bodies, reading
 * checklist bodies as JSON.
 */
package minovex.daily.note.adapter;

import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import minovex.daily.note.adapter.template.ModelAdapter;
import minovex.daily.note.manager.ViewModeStatusManager;
import minovex.daily.note.model.DatabaseModel;
import minovex.daily.note.model.Note;
import minovex.daily.note.widget.NoteViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteAdapter extends ModelAdapter<Note, NoteViewHolder> {

    private boolean showLabel = true;
    /**
     * Read only in the constructor, so a later change of view mode reaches holders only through a
     * new adapter.
     */
    private int viewMode;

    public NoteAdapter(ArrayList<Note> items, ArrayList<Note> filteredItems, ClickListener<Note> clickListener, @LayoutRes int layoutResId) {
        super(items, filteredItems, clickListener, layoutResId);
        viewMode = ViewModeStatusManager.getInstance().getViewMode();
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NoteViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        viewHolder.setLayoutId(getItemViewLayout());
        viewHolder.setShowLabel(showLabel);
        viewHolder.setViewMode(viewMode);
        return viewHolder;
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    /**
     * Affects only holders created after the call. Holders already made keep the value they were
     * given.
     */
    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public static class NoteContentFilter<T extends DatabaseModel> implements Filter<T> {
        public NoteContentFilter() {
            super();
        }

        /**
         * Empty or null keywords return the same originals list. Otherwise a new list holds the
         * matching Note items in their original order, and items that are not Note are dropped.
         */
        public ArrayList<T> getFilteredList(ArrayList<T> originals, String keyWords) {
            if (!TextUtils.isEmpty(keyWords)) {
                keyWords = keyWords.toLowerCase();
                ArrayList<T> filteredList = new ArrayList<>();
                for (T itemTemp : originals) {
                    if (itemTemp instanceof Note) {
                        Note item = (Note) itemTemp;
                        List<String> appearKeywords = new ArrayList<>();
                        appearKeywords.add(item.getTitle());
                        // Type 4 bodies are a JSON array of objects, and each object's name is
                        // searched, so [{"name":"Buy milk"}] matches the keyword Milk. If parsing
                        // fails partway, the title and the names read so far are still searched.
                        if (item.type == 4) {
                            try {
                                JSONArray jsonArray = new JSONArray(item.getBody());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject checkItem = jsonArray.getJSONObject(i);
                                    appearKeywords.add(checkItem.optString("name"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            appearKeywords.add(item.getBody());
                        }
                        for (String appearKeyword: appearKeywords) {
                            String str = appearKeyword.toLowerCase();
                            if (str.contains(keyWords)) {
                                filteredList.add(itemTemp);
                                // Stops at the first hit, so a note is added once even if several
                                // of its strings match.
                                break;
                            }
                        }
                    }
                }
                return filteredList;
            }
            return originals;
        }
    }
}
