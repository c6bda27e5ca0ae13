/*
 * Stand-in for the video platform SDK's playback authorisation callback (cn.valrerex.sdk), which no
 * registry serves.
 */
package cn.valrerex.sdk.service.auth.handler;

public interface ServiceAuthHandler {

    /** On SUCCESS playUrl is the content's play address; otherwise it is null. */
    void onResult(String code, String reason, String playUrl);
}
