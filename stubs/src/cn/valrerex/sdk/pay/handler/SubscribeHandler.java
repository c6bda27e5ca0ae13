/*
 * Stand-in for the video platform SDK's subscribe callback (cn.valrerex.sdk), which no registry
 * serves.
 */
package cn.valrerex.sdk.pay.handler;

public interface SubscribeHandler {

    /** On SUCCESS orderId is the recorded order's id; otherwise it is null. */
    void onResult(String code, String reason, String orderId);
}
