/*
 * A static helper that formats the current moment on each call with nothing cached, so the text
 * follows the device clock and default locale at the moment of the call.
 */
package minovex.daily.note.inner;

import java.text.DateFormat;
import java.util.Date;

/**
 * Date texts shown by the app.
 */
public class Formatter {

    /**
     * Today's date in the device locale's full style, e.g. "Monday, March 4, 2024".
     */
    public static String formatDate() {
        return DateFormat.getDateInstance(DateFormat.FULL).format(new Date());
    }
}
