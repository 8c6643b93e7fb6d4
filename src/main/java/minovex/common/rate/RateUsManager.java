/*
 * Writes the user's rated flag to the default preferences under a fixed key.
 */
package minovex.common.rate;

import minovex.common.storage.Preferences;

/**
 * Remembers whether the user has rated the app.
 */
public class RateUsManager {

    private static final String KEY_RATED = "key_rate_us_made";

    public static void makeRate(boolean rated) {
        Preferences.setBoolean(KEY_RATED, rated);
    }
}
