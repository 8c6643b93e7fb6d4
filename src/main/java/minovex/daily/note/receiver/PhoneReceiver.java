/*
 * Tracks phone calls to open CallReceiveActivity once a call ends, and warms up ads along the way.
 * registerPhoneReceiver registers the shared static instance for phone-state and outgoing-call
 * broadcasts. Each broadcast stores the context, calls preloadAds, records the phone number and,
 * for phone-state events, attaches the PhoneStateListener. When the listener sees the idle state
 * and the feature is enabled, it starts CallReceiveActivity with the last known number. preloadAds
 * keeps three independent 30-minute throttles on the shared instance, which the clear methods
 * reset.
 */
package minovex.daily.note.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.minovex.library.ads.AdsManager;
import com.minovex.library.ads.abtest.ABTestConfigManager;
import com.socks.library.KLog;

import minovex.common.ads.abtest.CallExitInterAdControl;
import minovex.common.ads.abtest.CallInPageShowInterAdControl;
import minovex.common.utils.NetWorkUtil;
import com.minovex.library.base.TextUtil;
import minovex.daily.note.App;
import minovex.daily.note.activity.CallReceiveActivity;
import minovex.daily.note.manager.UserGuideManager;

public class PhoneReceiver extends BroadcastReceiver {
    String TAG = "PhoneReceiver";
    /**
     * Set on every onReceive. The listener uses it to start the activity, so the listener depends
     * on a broadcast having arrived first.
     */
    private Context context;
    /**
     * Created eagerly. This is the instance that registerPhoneReceiver registers and that holds
     * the preload timestamps.
     */
    private static PhoneReceiver mInstance = new PhoneReceiver();

    /**
     * Times in milliseconds of the last request per ad slot. 0 means never, so the first check
     * always passes.
     */
    private long preloadAdsTime = 0;
    private long preloadCallExitInterAdTime = 0;
    private long preloadCallInPageInterAdTime = 0;

    public PhoneReceiver() {
    }

    public static PhoneReceiver getInstance() {
        return mInstance;
    }

    /**
     * Kept across broadcasts and calls. It is only overwritten by a non-empty number, so an empty
     * extra keeps the previous call's number.
     */
    String phoneNumber = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        KLog.e(TAG, "action " + intent.getAction() + " data:" + getResultData());
        preloadAds(context);
        // Only the outgoing-call action reads EXTRA_PHONE_NUMBER. Every other action is treated as
        // a phone-state change.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            String tmpPhoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (!TextUtil.isEmpty(tmpPhoneNumber)) {
                phoneNumber = tmpPhoneNumber;
            }
        } else {
            String tmpPhoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (!TextUtil.isEmpty(tmpPhoneNumber)) {
                phoneNumber = tmpPhoneNumber;
            }
            TelephonyManager telephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Call-state changes arrive through the listener once it is attached here.
            telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // When the setting is off, nothing happens, not even logging.
            if (!UserGuideManager.isPhoneCallMessagesEnabled()) {
                return;
            }
            KLog.e(TAG, "phone---- " + incomingNumber + " -- " + phoneNumber);

            if (!TextUtil.isEmpty(incomingNumber)) {
                phoneNumber = incomingNumber;
            }
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    KLog.e(TAG, "state change action CALL_STATE_IDLE");
                    // Locks on the listener object so the isStart check and set happen together.
                    synchronized (this) {

                        if (!CallReceiveActivity.isStart && !TextUtil.isEmpty(phoneNumber)) {
                            // isStart is set before the start, so further idle events do not
                            // launch a second activity while it stays true.
                            CallReceiveActivity.isStart = true;
                            Intent it = new Intent(context, CallReceiveActivity.class);
                            it.putExtra("phone_number", phoneNumber);
                            // NEW_TASK is needed because the context is not an Activity.
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(it);
                        }
                    }
                    break;
                }
                // Ringing and off-hook states are only logged.
                case TelephonyManager.CALL_STATE_RINGING: {
                    KLog.e(TAG, "state change action CALL_STATE_RINGING");
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    KLog.e(TAG, "state change action CALL_STATE_OFFHOOK");
                    break;
                }

            }
        }
    };

    /**
     * Uses the application instance as the context.
     */
    public static void registerPhoneReceiver() {
        registerPhoneReceiver(App.mInstance);
    }

    public static void registerPhoneReceiver(Context context) {
        if (context == null) {
            return;
        }
        PhoneReceiver mReceiver = PhoneReceiver.getInstance();
        IntentFilter filter = new IntentFilter();

        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // Maximum priority places this receiver first among ordered receivers.
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(mReceiver, filter);

    }

    public void preloadAds(Context context) {
        long t = System.currentTimeMillis();
        // 1000 * 60 * 30 is 1,800,000 ms, or 30 minutes. With the last preload at 10:00, a call at
        // 10:20 gives 1,200,000 and is skipped, while one at 10:31 passes. No preload runs while
        // CallReceiveActivity.isStart is true.
        if (t - PhoneReceiver.getInstance().preloadAdsTime > 1000 * 60 * 30 && !CallReceiveActivity.isStart) {
            NetWorkUtil.preloadNetWorkState(context);
            mInstance.preloadAdsTime = t;
            KLog.d("preloadAds");
            AdsManager.attachAdView(context.getApplicationContext(), "callReceiveActivity");
        }
        // The timestamp moves only when the AB config exists and enables the ad. Otherwise this
        // block is re-checked on every broadcast.
        if (t - PhoneReceiver.getInstance().preloadCallExitInterAdTime > 1000 * 60 * 30 && !CallReceiveActivity.isStart) {
            CallExitInterAdControl mExitInterAdControl = (CallExitInterAdControl)
                    ABTestConfigManager.getInstance().getABTestConfig("CallExitInterAdControl");
            if (mExitInterAdControl!=null && mExitInterAdControl.isShowCallEventInter()) {
                KLog.d("preloadCallExitInterAdTime");
                AdsManager.requestAdBackground(context.getApplicationContext(), "callNoteExitInter");
                AdsManager.attachAdView(context.getApplicationContext(), "callExitNativeInter");
                mInstance.preloadCallExitInterAdTime = t;
            }
        }
        // Follows the same rule as the exit slot, using the in-page AB config.
        if ( t - PhoneReceiver.getInstance().preloadCallInPageInterAdTime >1000 * 60 * 30&& !CallReceiveActivity.isStart) {
            CallInPageShowInterAdControl mInPageInterAdControl = (CallInPageShowInterAdControl)
                    ABTestConfigManager.getInstance().getABTestConfig("CallInPageShowInterAdControl");
            if (mInPageInterAdControl!=null && mInPageInterAdControl.isShowCallInter()) {
                KLog.d("preloadCallInPageInterAdTime");
                AdsManager.requestAdBackground(context.getApplicationContext(), "callNoteInPageInter");
                AdsManager.attachAdView(context.getApplicationContext(), "callInPageNativeInter");
                mInstance.preloadCallInPageInterAdTime = t;
            }
        }
    }

    /**
     * Resetting to 0 lets the next preloadAds call pass this slot's time check at once.
     */
    public void clearAdsPreloadTimer() {
        mInstance.preloadAdsTime = 0;
    }

    public void clearAdsPreloadCallNoteInPageTime(){
        mInstance.preloadCallInPageInterAdTime = 0;
    }

    public void clearAdsPreloadCallExitTime(){
        mInstance.preloadCallExitInterAdTime = 0;
    }

}
