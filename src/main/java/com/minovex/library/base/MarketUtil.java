/*
 * Opens a URL with a VIEW intent, optionally limited to the Play Store app, and reports whether an
 * activity was started.
 */
package com.minovex.library.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class MarketUtil {

    /**
     * 打开PlayStore查看App
     * @param context
     * @param url
     */
    public static boolean searchMarket(Context context, String url, boolean onlyMarket, boolean newTask) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (newTask) {
            // Needed when the context is not an Activity, since Android then requires a new task
            // to start one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (onlyMarket) {
            intent.setPackage("com.android.vending");
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When nothing can handle the intent, the user sees a long toast and the method
            // returns false.
            String text = "Google Play Store is not available now.";
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
