/*
 * Stand-in for the video platform SDK's implicit-login token (cn.valrerex.sdk), which no registry
 * serves.
 */
package cn.valrerex.sdk.user.bean;

public class LoginImplicitToken {

    private final String device_id;
    private final String sdkToken;
    private final String timestamp;

    public LoginImplicitToken(String device_id, String sdkToken, String timestamp) {
        this.device_id = device_id;
        this.sdkToken = sdkToken;
        this.timestamp = timestamp;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    /** When the SDK token expires, as epoch milliseconds. */
    public String getTimestamp() {
        return timestamp;
    }
}
