/*
 * Stand-in for the video platform SDK's playback request details (cn.valrerex.sdk), which no
 * registry serves.
 */
package cn.valrerex.sdk.service.auth.bean;

import cn.valrerex.sdk.common.constants.NetworkType;

public class PlayExtRequest {

    private NetworkType networkType;
    private String carrier;
    private Codec preferredCodec;

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setPreferredCodec(Codec preferredCodec) {
        this.preferredCodec = preferredCodec;
    }
}
