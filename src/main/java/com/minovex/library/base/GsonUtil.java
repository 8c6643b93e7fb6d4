/*
 * Converts objects to and from JSON with one shared Gson, and reads whole asset files as UTF-8
 * text.
 */
package com.minovex.library.base;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;

public class GsonUtil {


    public static String toJson(final Object object) {
        return GsonWrapper.INSTANCE.gson.toJson(object);
    }

    public static <T> T fromJson(final String json, final Class<T> type) {
        return GsonWrapper.INSTANCE.gson.fromJson(json, type);
    }

    /**
     * Returns null on any IOException, including a missing file name.
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;
    }

    /**
     * The enum constant holds the shared Gson. It is built when the enum is first touched, and
     * class initialization makes that happen once.
     */
    enum GsonWrapper {
        INSTANCE;
        Gson gson = new Gson();
    }
}
