/*
 * Stand-in for the carrier (Migu) SDK (com.migu.sdk.api), which no registry serves. No network: the
 * local phone number is the SIM's line number as TelephonyManager reports it.
 */
package com.migu.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class MiguSdk {

    private static final String TAG = "MiguSdk";

    /** The app passes null for the init parameters. */
    public static void initializeApp(Activity activity, Object initParams) {
        Log.i(TAG, "initializeApp " + activity.getPackageName());
    }

    /** Answers (1, number) when the phone knows its line number, else (0, null). */
    public static void queryLocalTel(Context context, LocalTelCallBack.ITelCallback callback) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm == null ? null : tm.getLine1Number();
        if (TextUtils.isEmpty(number)) {
            callback.onResult(0, null);
        } else {
            callback.onResult(1, number);
        }
    }

    public static void exitApp(Context context) {
        Log.i(TAG, "exitApp");
    }
}
