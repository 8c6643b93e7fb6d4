/*
 * Application entry point that starts third-party SDKs in a fixed order and keeps process-wide
 * static state. onCreate stores the application context and skips all setup in the LeakCanary
 * analyzer process. Otherwise it runs init, which records first-install data, starts AppsFlyer,
 * Facebook, analytics, Flurry and Bugly, and registers the activity lifecycle callbacks. The
 * static package-info getters read the context saved by onCreate, so they work only after it has
 * run.
 */
package minovex.common.appbase;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.flurry.android.FlurryAgent;
import com.socks.library.KLog;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Date;

import minovex.common.datahelper.model.ConfigModel;
import minovex.common.notification.ActivityLifeCycleCallbacks;
import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;
import com.minovex.library.base.DateUtil;
import com.minovex.library.base.DevicesUtil;
import minovex.daily.note.BuildConfig;

/**
 * Application class.
 */
public class BaseApp extends Application {

    /**
     * Application context, set at the very start of onCreate before the LeakCanary check, so it is
     * non-null even in the analyzer process.
     */
    public static Context mContext;

    /**
     * Only changed through setInitialize; nothing in this class sets it.
     */
    private static boolean mInitializedFlag = false;

    private static PackageInfo mPackageInfo = null;
    private static ActivityLifeCycleCallbacks mCycleCallbacks;

    public static boolean mWatchdogServiceForChargeLockerStarted = false;

    public static int mShowCommonActivityTimes = 0;

    public static boolean mIsShowRateUsDialogThisStart = false;

    public static boolean isInitialized() {
        return mInitializedFlag;
    }

    public static void setInitialize(boolean initialize) {
        mInitializedFlag = initialize;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        // The RefWatcher is kept in an instance field and is never installed in the analyzer
        // process because of the early return above.
        refWatcher = LeakCanary.install(this);
        init();
    }

    private void init() {

        // -1 is the default returned when the key was never written, so this branch runs once per
        // install. Later launches keep the first recorded version code and date, even across
        // upgrades.
        if (Preferences.getLong("install_version_code", -1) == -1) {
            Preferences.setLong("install_version_code", getVersionCode());
            // The date is formatted with the yy_MM_dd pattern: two-digit year, month and day
            // joined by underscores.
            Preferences.setString("install_date_string_LTV",
                    DateUtil.getDateStringWithFormat(new Date(System.currentTimeMillis()),
                            "yy_MM_dd"));
        }

        AppsFlyerLib.getInstance().enableUninstallTracking(ConfigModel.getFCMSenderId());

        AppsFlyerLib.getInstance().
                setAndroidIdData(DevicesUtil.getDeviceId(this));

        AppsFlyerLib.getInstance().startTracking(this, ConfigModel.getAppsFlyerDevKey());

        // The Facebook SDK is started with debug output off but with the APP_EVENTS logging
        // behavior added.
        FacebookSdk.sdkInitialize(mContext);
        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AnalyzeUtil.initTracker(mContext);

        // Flurry keeps one session if the app returns within 5000 ms, captures uncaught
        // exceptions, and has pulse turned off. The session-start listener only writes a log line.
        new FlurryAgent.Builder()
                .withListener(() -> {
                    KLog.i("Flurry onSessionStarted");
                    // The callback to execute when a session starts successfully...
                })
                .withLogEnabled(true)
                .withLogLevel(Log.INFO) // VERBOSE = 2, DEBUG = 3, INFO = 4,
                                        // WARN = 5, ERROR = 6, ASSERT = 7
                .withContinueSessionMillis(5000L)
                .withCaptureUncaughtExceptions(true)
                .withPulseEnabled(false)
                .build(mContext, ConfigModel.getFlurryId());

        KLog.i("bugly", "BuildConfig.BUGLY_ID: " + BuildConfig.BUGLY_ID);
        CrashReport.initCrashReport(getApplicationContext(), BuildConfig.BUGLY_ID, false);

        // The callback counter starts at zero. getActivityCycleCallbacks returns this instance, so
        // it stays null until init has run.
        mCycleCallbacks = new ActivityLifeCycleCallbacks();
        mCycleCallbacks.setAppCount(0);
        registerActivityLifecycleCallbacks(mCycleCallbacks);
        KLog.init(false);
    }

    /**
     * Caches the PackageInfo on first use. It needs mContext, so calling any version or package
     * getter before onCreate throws a NullPointerException.
     */
    private static void initPackageInfo() {
        if (mPackageInfo == null) {
            try {
                mPackageInfo = mContext.getPackageManager().getPackageInfo
                        (mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A lookup of the app's own package is treated as unrecoverable and rethrown
                // unchecked, so the getters never return a half-filled value.
                throw new RuntimeException("NameNotFoundException when querying own package." +
                        " Should not happen", e);
            }
        }
    }

    public static String getVersionName() {
        initPackageInfo();
        return mPackageInfo.versionName;
    }

    public static int getVersionCode() {
        initPackageInfo();
        return mPackageInfo.versionCode;
    }

    public static String getAppPackageName() {
        initPackageInfo();
        return mPackageInfo.packageName;
    }

    private RefWatcher refWatcher;

    public static ActivityLifeCycleCallbacks getActivityCycleCallbacks() {
        return mCycleCallbacks;
    }
}
