/*
 * Plain holder for a reminder's enabled flag, alert time and repeat mode.
 */
package minovex.daily.note.widget;

public class Reminder {

    public boolean enable;
    public long reminderTime;
    public int repeatMode;
}
