/*
 * Event naming a paper, fixed at construction, with a delete flag that is false until setDelete
 * changes it.
 */
package minovex.daily.note.eventbus;

public class PaperChangedEvent
{

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    private boolean isDelete;

    public PaperChangedEvent(String paperName)
    {
        this.paperName = paperName;
    }

    
    private String paperName;
    
    public String getPaperName()
    {
        return paperName;
    }

}
