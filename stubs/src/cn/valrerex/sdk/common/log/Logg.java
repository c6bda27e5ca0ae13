/*
 * Stand-in for the video platform SDK's logger (cn.valrerex.sdk), which no registry serves: writes
 * to the Android log.
 */
package cn.valrerex.sdk.common.log;

import android.util.Log;

public class Logg {

    private static final String TAG = "ValreRexSdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
