/*
 * Holds call-screen display settings in one shared instance, starting from built-in defaults that
 * bindFirebaseData replaces with values read from Firebase Remote Config; the getters then return
 * whatever was last bound.
 */
package minovex.common.ads.config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FireBaseConfig {
    public static FireBaseConfig fireBaseConfig;
    private FirebaseRemoteConfig mFirebaseRemoteConfig
            = FirebaseRemoteConfig.getInstance();

    private String callButtonColor = "#3A91E8";
    private Long callLayoutType = 0L;
    private boolean callButtonShine = true;
    private FireBaseConfig() {

    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each building an instance.
     */
    public static FireBaseConfig getInstance() {
        if (fireBaseConfig == null) {
            synchronized (FireBaseConfig.class) {
                if (fireBaseConfig == null) {
                    fireBaseConfig = new FireBaseConfig();
                }
            }
        }
        return fireBaseConfig;
    }

    /**
     * Overwrites all three settings in one pass; until this runs, the getters return the hardcoded
     * defaults above.
     */
    public void bindFirebaseData() {
        callButtonColor = mFirebaseRemoteConfig.getString( "call_button_color");

        callLayoutType = mFirebaseRemoteConfig.getLong("call_layout_type");

        callButtonShine = mFirebaseRemoteConfig.getBoolean("call_button_shine");

    }

    public String getCallButtonColor() {
        return callButtonColor;
    }

    public int getCallLayoutType() {
        return callLayoutType == null ? 0 : callLayoutType.intValue();
    }

    public boolean isCallButtonShine() {
        return callButtonShine;
    }
}
