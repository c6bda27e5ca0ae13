/*
 * Stand-in for the video platform SDK's order callback (cn.valrerex.sdk), which no registry serves.
 */
package cn.valrerex.sdk.pay.handler;

public interface GetOrderHandler {

    /** On SUCCESS orderId is the new order's id; otherwise it is null. */
    void onResult(String code, String reason, String orderId);
}
