/*
 * Empty event type with no fields; its class is the message.
 */
package minovex.daily.note.eventbus;

public class CreateNoteEvent
{
    public CreateNoteEvent()
    {

    }
}
