/*
 * Empty event type whose class alone is the exit signal.
 */
package minovex.daily.note.exit;

public class ExitAppEvent {
    public ExitAppEvent() {

    }
}
