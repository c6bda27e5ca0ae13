/*
 * Stand-in for the video platform SDK's token clock settings (cn.valrerex.sdk), which no registry
 * serves.
 */
package cn.valrerex.sdk.common.config;

public class ExpireClock {

    /** A user token is refreshed when it expires within this many milliseconds (10 minutes). */
    private static final long REFRESH_TOKEN_TIME = 10 * 60 * 1000L;

    public static long getReFreshTokenTime() {
        return REFRESH_TOKEN_TIME;
    }
}
