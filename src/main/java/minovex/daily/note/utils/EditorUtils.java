/*
 * Turns a title of exactly 13 numeric characters into epoch milliseconds and formats them as
 * MM/dd/yyyy in the default time zone; any other title is returned unchanged.
 */
package minovex.daily.note.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EditorUtils {
    public static String getEditorTitle(String title){
        try {
            // a 13-digit title is a timestamp in milliseconds
            if(title .length() == 13){
                long timeLong = Long.parseLong(title);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeLong);
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                title = dateFormat.format(calendar.getTime());
            }
            return title;
        } catch (Exception e) {
            return title;
        }

    }
}
