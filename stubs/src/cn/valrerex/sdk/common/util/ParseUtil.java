/*
 * Stand-in for the video platform SDK's JSON helper (cn.valrerex.sdk), which no registry serves.
 */
package cn.valrerex.sdk.common.util;

import com.google.gson.Gson;

public class ParseUtil {

    private static final Gson GSON = new Gson();

    public static String objToStr(Object obj) {
        return GSON.toJson(obj);
    }
}
