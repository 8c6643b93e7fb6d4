/*
 * Contract for an editor screen: title, body, theme, pin, check, label, colour and type accessors,
 * plus change and emptiness queries, with reminder and save inherited from IReminder and ISave.
 */
package minovex.daily.note.editorinterface;

import minovex.daily.note.model.Label;

public interface IEditorFunction extends IReminder,ISave
{
    String getTitle();
    String getBody();
    String getTheme();
    void setTitle(String title);
    boolean isPinned();
    void setPinned(boolean pinned);
    boolean checked();
    void check(boolean status);
    long getEditorId();
    long getParentId();
    /**
     * Annotation type used only to hold the mode int constants.
     */
    @interface MODE
    {
        int EDIT = 0x01;
        @Deprecated
        int PREVIEW = 0;
    }
    void deleteLabel();

    Label getLabel();

    void setLabel(Label label);

    int getColor();

    int getType();
    void setColor(int color);

    boolean isContentChanged();

    boolean isContentEmpty();

}
