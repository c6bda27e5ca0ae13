/*
 * Stand-in for the video platform SDK's result codes (cn.valrerex.sdk), which no registry serves:
 * the codes its callers test for and the ones the stand-in services answer with.
 */
package cn.valrerex.sdk.common.constants;

public enum ResultCode {
    /** The call succeeded. */
    SUCCESS,
    /** The implicit (SIM) login was accepted. */
    ACCEPTED,
    /** The SDK could not start. */
    ERR_INIT,
    /** A token is unknown or has expired. */
    ERR_TOKEN,
    /** A value passed in is not usable. */
    ERR_PARAM,
    /** Billing refused: the user has not paid. */
    ERR_PAY,
    /** The order is not known. */
    ERR_ORDER_NOT_FOUND,
    /** Playback refused: the content must be ordered first. */
    NEED_ORDER
}
