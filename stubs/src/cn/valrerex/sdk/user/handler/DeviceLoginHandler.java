/*
 * Stand-in for the video platform SDK's device-login callback (cn.valrerex.sdk), which no registry
 * serves.
 */
package cn.valrerex.sdk.user.handler;

import cn.valrerex.sdk.user.bean.UserToken;

public interface DeviceLoginHandler {

    void onResult(String code, String reason, UserToken userToken);
}
