/*
 * Empty event type; posting it carries no data at all.
 */
package minovex.daily.note.eventbus;

public class VIPSyncCompleteEvent
{
    public VIPSyncCompleteEvent()
    {

    }
}
