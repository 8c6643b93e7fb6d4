/*
 * Serves string, int and boolean A/B config values from Firebase Remote Config, through one shared
 * instance passed to IABTestConfig implementations.
 */
package minovex.common.ads.abtest;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.minovex.library.ads.abtest.ConfigSource;

public class FirebaseConfigSource implements ConfigSource {

    /**
     * This is a public, non-final static field, so it can be reassigned.
     */
    public static FirebaseConfigSource INSTANCE  =  new FirebaseConfigSource();

    @Override
    public String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    @Override
    public int getInt(String key) {
        // Remote Config stores whole numbers as long; the cast keeps only the low 32 bits, so
        // values outside the int range wrap.
        return (int) FirebaseRemoteConfig.getInstance().getLong(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }
}
