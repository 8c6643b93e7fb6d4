/*
 * Shows a long toast using the Application context from BaseManager.
 */
package com.minovex.library.base;

import android.widget.Toast;

public class ToastHelper {

    public static void showLong(CharSequence text) {
        Toast.makeText(BaseManager.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
