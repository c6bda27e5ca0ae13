/*
 * Stand-in for the video platform SDK's order validation callback (cn.valrerex.sdk), which no
 * registry serves.
 */
package cn.valrerex.sdk.pay.handler;

public interface ValidateHandler {

    void onResult(String code, String reason);
}
