/*
 * Lets an editor screen be asked to open its reminder picker.
 */
package minovex.daily.note.ui;

public interface IUIEditor {
    void showReminderPicker();
}
