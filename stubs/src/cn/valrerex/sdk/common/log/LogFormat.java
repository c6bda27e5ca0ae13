/*
 * Stand-in for the video platform SDK's log line format (cn.valrerex.sdk), which no registry serves.
 */
package cn.valrerex.sdk.common.log;

public class LogFormat {

    /** "[first] second, third, ...": the first part names the module, the rest are the details. */
    public static String format(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i == 0) {
                sb.append('[').append(parts[0]).append(']');
            } else {
                sb.append(i == 1 ? " " : ", ").append(parts[i]);
            }
        }
        return sb.toString();
    }
}
