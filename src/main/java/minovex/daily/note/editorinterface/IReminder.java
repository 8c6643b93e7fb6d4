/*
 * Lets a caller read, replace or delete an editor's Reminder.
 */
package minovex.daily.note.editorinterface;

import minovex.daily.note.widget.Reminder;

public interface IReminder
{
    Reminder getReminder();

    void setReminder(Reminder reminder);

    void deleteReminder();
}
