/*
 * Maps a CheckListBean to database column values and hands reads, saves and trash changes to the
 * Controller singleton. getCheckListContentValues builds the ContentValues that saveCheckList
 * passes, together with the bean, to Controller.saveToNoteTable.
 */
package minovex.daily.note.db.dao;

import android.content.ContentValues;

import minovex.daily.note.bean.CheckListBean;
import minovex.daily.note.db.Controller;

public class CheckListDao
{
    private static String checkListColumns[] = {"_id", "_parent", "_theme", "_remind", "_favourite", "_title", "_body",
            "_label", "_type", "_date", "_trashed", "_archived", "_locked", "_pinned", "_checked", "_color",
            "_reminder_enabled", "_reminder_time", "_reminder_frequency"};

    public CheckListBean getCheckList(long id)
    {
        return  Controller.getInstance().findNoteTables(id);
    }

    public long saveCheckList(CheckListBean checkList)
    {
        return Controller.getInstance().saveToNoteTable(checkList,getCheckListContentValues(checkList));
    }

    public ContentValues getCheckListContentValues(CheckListBean checkList)
    {
        ContentValues values = new ContentValues();
        
        // An id of -1 marks a new record; only then are type, creation date and archived state
        // written, so an update leaves them as they are.
        if (checkList.getId() == -1)
        {
            values.put("_type",checkList.getType() );
            values.put("_date", checkList.getCreatedAt());
            values.put("_archived", checkList.isArchived());
        }

        values.put("_parent",checkList.getParentId());
        // With the reminder disabled, time and frequency are stored as 0 whatever the bean holds;
        // e.g. enabled false and time 1500 give _reminder_enabled 0 and _reminder_time 0.
        values.put("_reminder_enabled", checkList.isReminderEnabled() ? 1: 0);
        values.put("_reminder_time", checkList.isReminderEnabled() ? checkList.getRemindTime() : 0L);
        values.put("_reminder_frequency", checkList.isReminderEnabled() ? checkList.getRemindFrequency() : 0);
        values.put("_color",checkList.getColor());
        values.put("_modified_date",checkList.getModifiedDate());
        values.put("_title",checkList.getTitle());
        values.put("_body",checkList.getBody());
        values.put("_label",checkList.getLabel());
        values.put("_theme",checkList.getTheme());
        // Booleans are stored as 1 or 0.
        values.put("_checked",checkList.isCheck()?1:0 );
        values.put("_pinned",checkList.isPinned()?1:0 );

        return  values;
    }
    
    public void trashCheckList(long id)
    {
        // The id is wrapped in a one-element string array, the form both trashNotes and
        // unTrashNotes take.
        Controller.getInstance().trashNotes(new String[]{id + ""});
    }

    public void unTrashCheckList(long id)
    {
        Controller.getInstance().unTrashNotes(new String[]{id + ""});
    }
}
