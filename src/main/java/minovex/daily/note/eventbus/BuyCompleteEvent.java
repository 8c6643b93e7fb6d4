/*
 * Empty event type; the class alone carries the message.
 */
package minovex.daily.note.eventbus;

public class BuyCompleteEvent
{
    public BuyCompleteEvent()
    {

    }
}
