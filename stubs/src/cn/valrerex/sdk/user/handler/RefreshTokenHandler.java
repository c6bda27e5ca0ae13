/*
 * Stand-in for the video platform SDK's token-refresh callback (cn.valrerex.sdk), which no registry
 * serves.
 */
package cn.valrerex.sdk.user.handler;

import cn.valrerex.sdk.user.bean.UserToken;

public interface RefreshTokenHandler {

    /** On SUCCESS userToken is the new token; otherwise it is null. */
    void onResult(String code, String reason, UserToken userToken);
}
