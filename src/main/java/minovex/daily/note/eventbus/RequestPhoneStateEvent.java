/*
 * Event with one public int type, zero unless set.
 */
package minovex.daily.note.eventbus;

public class RequestPhoneStateEvent
{
    public int type;

    public RequestPhoneStateEvent()
    {

    }
}
