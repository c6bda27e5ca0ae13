/*
 * Stand-in for the video platform SDK's launch callback (cn.valrerex.sdk), which no registry serves.
 */
package cn.valrerex.sdk.handler;

import cn.valrerex.sdk.bean.ClientInfo;

public interface LaunchHandler {

    void onResult(String code, String reason, String instanceId, ClientInfo clientInfo);
}
