/*
 * Stand-in for the video platform SDK's implicit-login callback (cn.valrerex.sdk), which no registry
 * serves.
 */
package cn.valrerex.sdk.user.handler;

import cn.valrerex.sdk.user.bean.LoginImplicitToken;

public interface LoginImplicitHandler {

    void onResult(String statusCode, LoginImplicitToken token);
}
