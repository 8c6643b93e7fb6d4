/*
 * Event whose needDestroy flag starts true until cleared.
 */
package minovex.daily.note.eventbus;

public class SkinChangedEvent
{
    public boolean needDestroy = true;
    public SkinChangedEvent()
    {

    }
}
