/*
 * Toggles one checklist item from a home-screen widget tap. It accepts only its own action and
 * then loads the note named by "checklist_id". It parses the body into items, flips the checked
 * state of the item at "checklist_position", writes the list back as JSON, saves the note and
 * refreshes every widget. Any missing id, negative or out-of-range position, unknown note or empty
 * body ends the call with no change.
 */
package minovex.daily.note.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import com.minovex.library.base.TextUtil;
import minovex.daily.note.appwidgets.NoteWidgetService;
import minovex.daily.note.bean.CheckItemBean;
import minovex.daily.note.db.Controller;
import minovex.daily.note.model.CheckListModel;
import minovex.daily.note.model.Note;

public class CheckListRemoteWidgetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"note.checklist.item.click.remote.widget.receiver".equals(action)) {
            return;
        }
        // -1 is the sentinel for a missing extra, for both the id and the position.
        long checklist_id = intent.getLongExtra("checklist_id", -1L);
        int position = intent.getIntExtra("checklist_position", -1);
        if (checklist_id == -1) {
            return;
        }
        if (position < 0) {
            return;
        }

        Note note = Note.find(checklist_id);
        if (note == null) {
            return;
        }
        if (TextUtil.isEmpty(note.getBody())) {
            return;
        }
        List<CheckItemBean> checkItemBeans = CheckListModel.bodyConvertCheckList(note.getBody());
        // A position past the end of the parsed list is ignored silently.
        if (position < checkItemBeans.size()) {
            CheckItemBean currentItem = checkItemBeans.get(position);
            currentItem.setCheck(!currentItem.isCheck());
            // The whole list is re-serialised as a JSON array string and replaces the body, so
            // only the toggled item changes.
            note.setBody(CheckListModel.checkItemToJSONArray(checkItemBeans).toString());
            Controller.getInstance().saveNote(note, note.getContentValues());
            // Every widget is refreshed after the save so the new checked state shows.
            NoteWidgetService.updateAllWidget(context);
        }
    }

}
