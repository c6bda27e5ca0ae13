/*
 * Stand-in for the video platform SDK's network helper (cn.valrerex.sdk), which no registry serves:
 * the current network type and the carrier's name, from the phone's services.
 */
package cn.valrerex.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetUtil {

    /**
     * "WIFI", "UNKNOWN" when there is no connected network, else the mobile network's subtype
     * (e.g. "LTE"; "MOBILE" when it has none), or the name of another connection's type.
     */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "UNKNOWN";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return TextUtils.isEmpty(info.getSubtypeName()) ? "MOBILE" : info.getSubtypeName();
        }
        return TextUtils.isEmpty(info.getTypeName()) ? "UNKNOWN" : info.getTypeName();
    }

    /** The name of the network operator the phone is registered with ("" when none). */
    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }
}
