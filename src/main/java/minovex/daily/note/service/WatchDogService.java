/*
 * Runs a started, non-bindable service that shows the lock screen when the display turns off.
 * onCreate registers the phone receiver and a runtime screen-state receiver, and onDestroy
 * unregisters the screen receiver. START_STICKY asks the system to recreate the service if its
 * process is killed. On SCREEN_OFF the receiver opens LockActivity only when the lock-screen
 * preference is on and no call is ringing or in progress.
 */
package minovex.daily.note.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.socks.library.KLog;

import minovex.common.storage.Preferences;
import minovex.daily.note.activity.LockActivity;
import minovex.daily.note.receiver.PhoneReceiver;

import notebook.notepad.color.note.todo.list.memo.post.it.R;

public class WatchDogService extends Service {

    /**
     * Non-null exactly while the screen receiver is registered; the register and unregister
     * methods use it as their guard.
     */
    private WatchDogReceiver mWatchDogReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerPhoneReceiver();
        registerWatchDogReceiver();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPhoneReceiver();
        unregisterWatchDogReceiver();
    }

    /**
     * Starts the service from any context. Any exception from startService is caught and printed,
     * so callers get no failure signal.
     */
    public static void sendStartAction(Context context) {
        try {
            Intent startIntent = new Intent(context, WatchDogService.class);
            startIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.startService(startIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterPhoneReceiver() {
    }

    private void registerPhoneReceiver() {
        PhoneReceiver.registerPhoneReceiver(getApplicationContext());
    }

    private void registerWatchDogReceiver() {

        KLog.e("6666","registerWatchDogReceiver___null");
        // Keeps a repeated call from registering a second receiver.
        if (mWatchDogReceiver != null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        // Screen on/off broadcasts are delivered only to receivers registered at runtime, which is
        // why this receiver is registered in code here.
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        mWatchDogReceiver = new WatchDogReceiver();
        registerReceiver(mWatchDogReceiver, intentFilter);

        KLog.e("6666","registerWatchDogReceiver___OK");
    }

    private void unregisterWatchDogReceiver() {
        if (mWatchDogReceiver == null) {
            return;
        }
        unregisterReceiver(mWatchDogReceiver);
        // Cleared so that a later register call can register again.
        mWatchDogReceiver = null;
    }

    private boolean isOpenLock(){
        return Preferences.getBoolean(getString(R.string.key_lock_screen_setting), false);
    }

    /**
     * CALL_STATE_IDLE means no call is ringing, active or on hold.
     */
    private boolean phoneIsInIdle(){
        TelephonyManager telephonyManager = (TelephonyManager) WatchDogService.this.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.getCallState();
        return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    private class WatchDogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean phoneInIdle = phoneIsInIdle();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            KLog.e("6666","phoneInIdle:" + phoneInIdle + " action:" + action);
            // Only SCREEN_OFF acts; SCREEN_ON and USER_PRESENT end after the log line.
            switch (action) {
                case Intent.ACTION_SCREEN_ON:
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    if(isOpenLock() && phoneInIdle){
                        LockActivity.open(context);
                    }else{
                        KLog.e("WatchDogService", "LockActivity  disable");
                    }
                    break;
            }
        }
    }
}
