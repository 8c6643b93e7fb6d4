/*
 * Save contract whose result, the note id, arrives through SaveListener.onSaved.
 */
package minovex.daily.note.editorinterface;

public interface ISave
{
    interface SaveListener
    {
        void onSaved(long noteId);
    }
    void save(SaveListener saveListener);
}
