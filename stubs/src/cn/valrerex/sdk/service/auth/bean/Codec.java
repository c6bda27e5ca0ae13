/*
 * Stand-in for the video platform SDK's video codecs (cn.valrerex.sdk), which no registry serves.
 */
package cn.valrerex.sdk.service.auth.bean;

public enum Codec {
    H264,
    H265
}
