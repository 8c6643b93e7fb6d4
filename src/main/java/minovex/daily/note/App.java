/*
 * Sets up the application's libraries and shared state. onCreate configures the download library
 * in every process, then returns early unless it is running in the main process. In the main
 * process it loads sort preferences, creates the database, seeds default labels on first run,
 * reports install sources for new users, and wires up billing, ads, A/B-test remote config,
 * notification defaults, the quick-add bar, a screen-off receiver and services. Static fields hold
 * process-wide state read elsewhere: sort orders, new-user status, a one-shot dialog request and
 * the app-lock flag. The lock flag is set again on screen-off or when the lifecycle observer
 * reports no counted activities, and it only takes effect when a password is stored.
 */
package minovex.daily.note;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import com.android.billingclient.api.Purchase;
import com.facebook.stetho.Stetho;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.minovex.abtest.ABTestCallNativeADConfig;
import com.minovex.channellibrary.ChannelManager;
import com.minovex.channellibrary.InstallFromListener;
import com.minovex.library.ads.AdsManager;
import com.minovex.library.ads.abtest.ABTestConfigManager;
import com.minovex.purchase.PurchaseHelper;
import com.minovex.purchase.model.BillingUpdatesListener;
import com.socks.library.KLog;

import java.net.Proxy;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import minovex.common.ads.abtest.CallExitInterAdControl;
import minovex.common.ads.abtest.CallInPageShowInterAdControl;
import minovex.common.ads.abtest.FirebaseConfigSource;
import minovex.common.ads.config.NoteAdConfig;
import minovex.common.appbase.BaseApp;
import minovex.common.notification.ActivityLifeCycleCallbacks;
import minovex.common.purchase.MyPurchaseHelper;
import minovex.common.storage.Preferences;
import minovex.common.utils.AnalyzeUtil;
import minovex.daily.note.db.Controller;
import minovex.daily.note.eventbus.VIPSyncCompleteEvent;
import minovex.daily.note.manager.VIPManager;
import minovex.daily.note.manager.ViewModeStatusManager;
import minovex.daily.note.model.Label;
import minovex.daily.note.notifications.QuickAddBar;
import minovex.daily.note.preload.AppPreLoad;
import minovex.daily.note.service.WatchDogService;

import org.greenrobot.eventbus.EventBus;

public class App extends BaseApp implements Observer {
    public static String last_path = null;
    public static App mInstance;
    /**
     * Starts true, so a new process asks for unlock whenever a password exists; see isLocked.
     */
    private static boolean isLocked = true;
    /**
     * One-shot flag: pushDialogShowRequest sets it and pullDialogShowValue consumes it.
     */
    private static boolean sDialog = false;
    public static boolean smartFab;
    /**
     * The three sort fields are loaded through sanitizeSort, so each holds 0 to 3.
     */
    public static int sortCategoriesBy;
    public static int sortLabelsBy;
    public static int sortNotesBy;
    private static boolean closeJoke = false;
    private SharedPreferences prefs;
    /**
     * Set true by initLabels on the run that seeds labels. It is not persisted, so each new
     * process starts with false.
     */
    private static boolean isNewUser = false;
    /**
     * Becomes true on the first billing purchase update and never resets.
     */
    private boolean isSyncVipComplete = false;
    private boolean rateUsShownThisLaunch = false;
    private boolean doubleBackExit = false;
    public static App instance;
    /**
     * 使多个dex分包
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files right after the base context is attached, before classes in
        // them are needed.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // This setup runs before the process check, so every process of the app gets the
        // downloader, unlike everything after the early return.
        FileDownloadLog.NEED_LOG = false;
        FileDownloader.init(getApplicationContext(),
                new DownloadMgrInitialParams.InitCustomMaker()
                        .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                                .connectTimeout(15_000) // set connection timeout.
                                .readTimeout(15_000) // set read timeout.
                                .proxy(Proxy.NO_PROXY) // set proxy
                        )));

        // If no process name is found, getProcessName returns null, equals yields false, and the
        // method returns as if in a secondary process.
        String currentProcessName = getProcessName(android.os.Process.myPid());
        boolean isMainProcess = getPackageName().equals(currentProcessName);
        if (!isMainProcess) {
            return;
        }

        // super.onCreate is reached only in the main process.
        super.onCreate();
        Stetho.initializeWithDefaults(this);

        mInstance = this;
        doubleBackExit = false;
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        smartFab = prefs.getBoolean("a1", true);

        // Stored values outside 0 to 3 fall back to 3; for example a stored 7 becomes 3, while 2
        // is kept.
        sortCategoriesBy = sanitizeSort(prefs.getInt("sort_categories", 3));

        sortLabelsBy = sanitizeSort(prefs.getInt("sort_label", 0));

        sortNotesBy = sanitizeSort(prefs.getInt("sort_notes", 3));
        last_path = prefs.getString("last_path", null);

        // Init Database
        Controller.create(getApplicationContext());

        initLabels();

        // isNewUser was just set by initLabels if it seeded the labels, so install-source
        // reporting follows label seeding.
        if (isNewUser()) {
            // Every callback logs and then forwards p1 and p2 as a "traffic_source" analytics
            // event.
            ChannelManager.getInstance().init(this, new InstallFromListener() {
                @Override
                public void onGetNotSetInstallSource(String source,String p1, String p2) {
                    KLog.e("ChannelManager", source + " key " + p1+ " v " + p2);
                    AnalyzeUtil.sendEventNew("traffic_source",p1,p2);
                }

                @Override
                public void onGetFbInstallSource(String source,String p1, String p2) {
                    KLog.e("ChannelManager", source + " key " + p1+ " v " + p2);
                    AnalyzeUtil.sendEventNew("traffic_source",p1,p2);
                }

                @Override
                public void onGetUtmSourceInstallSource(String source,String p1, String p2) {
                    KLog.e("ChannelManager", source + " key " + p1+ " v " + p2);
                    AnalyzeUtil.sendEventNew("traffic_source",p1,p2);
                }

                @Override
                public void onGetFbOtherInstallSource(String source,String p1, String p2) {
                    KLog.e("ChannelManager", source + " key " + p1+ " v " + p2);
                    AnalyzeUtil.sendEventNew("traffic_source",p1,p2);
                }

                @Override
                public void onGoogleAdInstall(String source,String p1, String p2) {
                    KLog.e("ChannelManager", source + " key " + p1+ " v " + p2);
                    AnalyzeUtil.sendEventNew("traffic_source",p1,p2);
                }
            });
        }
        instance = this;
        PurchaseHelper.getInstance().init(this,MyPurchaseHelper.getInstance());
        // On each purchase update the listener marks VIP sync complete and notifies EventBus
        // subscribers. For a VIP user it also records purchase history, reports success and clears
        // ads.
        PurchaseHelper.getInstance().setForeignUpdateListener(new BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                KLog.a("______________________________ onBillingClientSetupFinished ");
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                KLog.a("______________________________ onPurchasesUpdated ");
                isSyncVipComplete = true;
                // Posted before the VIP check, so subscribers learn the sync finished whether or
                // not the user is VIP.
                EventBus.getDefault().post(new VIPSyncCompleteEvent());
                if(MyPurchaseHelper.getInstance().isVIP()){
                    VIPManager.getInstance().setPurchaseHistory(true);
                    MyPurchaseHelper.getInstance().notifiPurchaseSuccess();
                    //订阅需要清除广告
                    AdsManager.subscriptionAndClearAds();
                }
            }
        });

        // init ad sdk
        AdsManager.getInstance().init(this,new NoteAdConfig());
        AppPreLoad.load(this);
        initAbTest();

        // Runs once: it turns the joke-notification setting on and clears the first-time key, so
        // later launches keep the user's choice.
        if (Preferences.getBoolean("key_first_time_enable_joke_notification", true)) {
            Preferences.setBoolean("key_first_time_enable_joke_notification", false);
            Preferences.setBoolean(getApplicationContext().getString(notebook.notepad.color.note.todo.list.memo.post.it.R.string.enable_joke_notification), true);
        }

        // A stored quick-bar type of 1 is reset to 0 on every launch.
        if (Preferences.getInt("key_quickbar_show_type", 0) == 1) {
            Preferences.setInt("key_quickbar_show_type", 0);
        }

        QuickAddBar.createInstance(this);
        // Screen-off broadcasts set the lock flag; the receiver is unregistered in onTerminate.
        lockScreenReceiver = new LockScreenReceiver();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(lockScreenReceiver, filter);

        // App's update relocks when the counted activities drop to zero; the quick-add bar
        // observes the same callbacks.
        getActivityCycleCallbacks().addObserver(this);
        getActivityCycleCallbacks().addObserver(QuickAddBar.getInstance());
        ViewModeStatusManager.init(this);

        WatchDogService.sendStartAction(this);
        // The float-window service starts only when its preference is enabled, which defaults to
        // off.
        if (Preferences.getBoolean(getString(notebook.notepad.color.note.todo.list.memo.post.it.R.string.enable_float_window_note_list), false))
            startService(new Intent(this, minovex.daily.note.floatwindow.FloatWindowService.class));

        KLog.init(false);
    }

    private void initAbTest(){
        // The three configs are registered before any notifyDataChanged, so they receive both the
        // bundled defaults and the fetched values.
        ABTestConfigManager.getInstance().addNeedABTestConfig("callReceiveActivity", new ABTestCallNativeADConfig());
        ABTestConfigManager.getInstance().addNeedABTestConfig("CallExitInterAdControl", new CallExitInterAdControl());
        ABTestConfigManager.getInstance().addNeedABTestConfig("CallInPageShowInterAdControl", new CallInPageShowInterAdControl());
        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // Remote Config settings with developer mode disabled.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            mFirebaseRemoteConfig.setConfigSettings(configSettings);

            // set in-app defaults
            mFirebaseRemoteConfig.setDefaults(notebook.notepad.color.note.todo.list.memo.post.it.R.xml.remote_config_defaults);
            // This first notification delivers the bundled XML defaults right away, before the
            // network fetch completes.
            ABTestConfigManager.getInstance().notifyDataChanged(FirebaseConfigSource.INSTANCE);
            KLog.e("abTestConfig","defaultConfig:"+ABTestConfigManager.getInstance().getAllConfigTxtLog());

            // fetch
            long cacheExpiration = 3600; // 1 hour in seconds.
            // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
            // retrieve values from the service.
            if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                cacheExpiration = 0;
            }

            mFirebaseRemoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(task -> {
                        // A failed fetch skips activation, but listeners are still notified and
                        // see the values already active.
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        KLog.e("abTestConfig", "token:"+ FirebaseInstanceId.getInstance().getToken());
                        ABTestConfigManager.getInstance().notifyDataChanged(FirebaseConfigSource.INSTANCE);
                        KLog.e("abTestConfig","remoteConfig:"+ABTestConfigManager.getInstance().getAllConfigTxtLog());
                    });
        }catch(Exception e){
            // Any exception during remote-config setup is logged, and the registered configs keep
            // whatever values they already had.
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * 获取当前进程名
     *
     * @param pid
     * @return 进程名
     */
    public String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // Returns null when the process list is null or no entry has the given pid.
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public boolean isDoubleBackExit() {
        return doubleBackExit;
    }

    public void setDoubleBackExit(boolean doubleBackExit) {
        this.doubleBackExit = doubleBackExit;
    }

    private IntentFilter filter;
    private LockScreenReceiver lockScreenReceiver;

    class LockScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Only sets the flag; isLocked still requires a stored password.
                App.setLocked(true);
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(lockScreenReceiver);
    }

    public boolean isSyncVipComplete() {
        return isSyncVipComplete;
    }

    public void putPrefs(String key, boolean value) {
        // apply() writes asynchronously to the package-named preferences file that onCreate reads.
        prefs.edit().putBoolean(key, value).apply();
    }

    private void initLabels() {
        // The "label_initialized" flag limits seeding of the two default labels to once per app
        // data.
        if(!prefs.getBoolean("label_initialized",false)){
            Label l = new Label();
            l.setTitle(getApplicationContext().getResources().getString(notebook.notepad.color.note.todo.list.memo.post.it.R.string.label_default_work));
            l.color = 2;
            l.save();

            l = new Label();
            l.setTitle(getApplicationContext().getResources().getString(notebook.notepad.color.note.todo.list.memo.post.it.R.string.label_default_home));
            l.color = 3;
            l.save();
            App.setIsNewUser(true);
            putPrefs("label_initialized", true);
        }
    }

    public void setRateUsShownThisLaunch(boolean rateUsShownThisLaunch) {
        this.rateUsShownThisLaunch = rateUsShownThisLaunch;
    }

    public static boolean isJokeClosed() {
        return closeJoke;
    }

    public static void setCloseJoke(boolean closeJoke) {
        App.closeJoke = closeJoke;
    }

    public static boolean pullDialogShowValue() {
        // Read-and-clear: the first call after a push returns true, and later calls return false
        // until the next push.
        boolean bRet = sDialog;
        sDialog = false;
        return bRet;
    }

    public static void pushDialogShowRequest() {
        sDialog = true;
    }

    /**
     * 当前应用是否需要解锁
     */
    public static boolean isLocked() {
        // Needs both the flag and a non-empty stored password, so with no password isLocked is
        // false even right after screen-off.
        return isLocked && isPinLocked();
    }

    /**
     * 设置当前应用是否需要解锁
     */
    public static void setLocked(boolean isLocked) {
        App.isLocked = isLocked;
    }

    /**
     * 当前应用是否设置了密码
     */
    private static boolean isPinLocked() {
        String password = Preferences.getString(mContext.getResources().getString(notebook.notepad.color.note.todo.list.memo.post.it.R.string.user_password));
        // A null or empty stored password means no lock.
        return password != null && !password.isEmpty();
    }

    @Override
    public void update(Observable observable, Object data) {
        // The cast assumes App observes only the lifecycle callbacks it registered with in
        // onCreate.
        ActivityLifeCycleCallbacks activityLifeCycleCallbacks = (ActivityLifeCycleCallbacks) observable;
        if (activityLifeCycleCallbacks.getAppCount() <= 0) {
            setLocked(true);
        }
    }

    public static boolean isNewUser() {
        return isNewUser;
    }

    public static void setIsNewUser(boolean isNewUser) {
        App.isNewUser = isNewUser;
    }

    private int sanitizeSort(int sort) {
        // Valid sort values are 0 to 3 inclusive; anything else maps to 3.
        if (sort < 0 || sort > 3) {
            return 3;
        }

        return sort;
    }
}
