/*
 * Exposes fixed SDK keys through static getters. Each getter returns its constant as is, and
 * nothing is read at runtime.
 */
package minovex.common.datahelper.model;

/**
 * Keys of the analytics and attribution services. The values are placeholders.
 */
public class ConfigModel {

    private static final String FCM_SENDER_ID = "000000000000";
    private static final String APPSFLYER_DEV_KEY = "appsflyer-dev-key";
    private static final String FLURRY_ID = "flurry-api-key";

    public static String getFCMSenderId() {
        return FCM_SENDER_ID;
    }

    public static String getAppsFlyerDevKey() {
        return APPSFLYER_DEV_KEY;
    }

    public static String getFlurryId() {
        return FLURRY_ID;
    }
}
