/*
 * Stand-in for the video platform SDK's authorization callback (cn.valrerex.sdk), which no registry
 * serves.
 */
package cn.valrerex.sdk.user.auth;

public interface AuthHandler {

    /** On SUCCESS token is the access token; otherwise it is null and reason says why. */
    void onResult(String code, String reason, Oauth2AccessToken token);
}
