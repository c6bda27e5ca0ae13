/*
 * Stand-in for the video platform SDK's core callback (cn.valrerex.sdk), which no registry serves.
 */
package cn.valrerex.sdk.core.handler;

import cn.valrerex.sdk.core.ValreRexCoreSdk;

public interface ValreRexCoreHandler {

    /** The outcome of init: a ResultCode name, a message, and the SDK (null on some failures). */
    void initCallback(String code, String message, ValreRexCoreSdk sdk);

    /** The outcome of the charge-point query: on SUCCESS the message is the charge points as JSON. */
    void finishQueryChargePoint(String code, String message);
}
