/*
 * Empty event type; no fields, the class is the message.
 */
package minovex.daily.note.eventbus;

public class SwitchPaperEvent
{
    public SwitchPaperEvent()
    {

    }
}
