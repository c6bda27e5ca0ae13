/*
 * Stand-in for the video platform SDK's preferences helper (cn.valrerex.sdk), which no registry
 * serves: strings kept in one SharedPreferences file.
 */
package cn.valrerex.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferUtil {

    private static final String FILE_NAME = "valrerex_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or null when none is stored. */
    public static String read(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void write(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
