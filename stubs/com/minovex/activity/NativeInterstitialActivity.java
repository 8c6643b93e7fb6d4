// Stand-in for the maker's full-screen native interstitial screen (com.minovex.activity). There
// is never an ad to show, so showAd only reports "no ad" and the screen is never started.
package com.minovex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.minovex.library.ads.AdsManager;
import com.minovex.library.ads.listener.SimpleAdListener;

public class NativeInterstitialActivity extends Activity {

    public static void showAd(Context context, String placementKey, SimpleAdListener listener) {
        AdsManager.reportNoAd(placementKey, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
