/*
 * Writes a message at error level through KLog, tagged with SINGLE_AD_TEST.
 */
package minovex.daily.note.utils;

import com.socks.library.KLog;

public class AdTestUtils {
    public static String AD_TEST = "ad_test";
    public static String SINGLE_AD_TEST = "single_ad_test";

    public static void logMsg(String msg){
        KLog.e(SINGLE_AD_TEST,msg);
    }
}
