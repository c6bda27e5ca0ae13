/*
 * Stand-in for the video platform SDK's client description (cn.valrerex.sdk), which no registry
 * serves.
 */
package cn.valrerex.sdk.bean;

import java.util.Map;

public class ClientInfo {

    private final Map<String, String> sdkInfo;

    public ClientInfo(Map<String, String> sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public Map<String, String> getSdkInfo() {
        return sdkInfo;
    }
}
