/*
 * Checks whether a connected network is active, and whether a string is a mainland mobile number.
 */
package com.galnolia.cantonlife.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 网络状态与手机号校验
 */
public class IsNetUtil {
    /**
     * Matches exactly 11 digits: a 1, then 3 to 9, then nine more digits. A number starting with
     * 12 fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * The constructor does nothing, but isPhoneNumberValid is an instance method and needs an
     * instance.
     */
    public IsNetUtil(Context context) {
    }

    /**
     * 当前是否有可用网络
     */
    public static boolean isNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 是否为 11 位大陆手机号
     */
    public boolean isPhoneNumberValid(String phoneNumber) {
        return phoneNumber != null && PHONE.matcher(phoneNumber).matches();
    }
}
