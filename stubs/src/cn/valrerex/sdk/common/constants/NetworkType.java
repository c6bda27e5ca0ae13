/*
 * Stand-in for the video platform SDK's network types (cn.valrerex.sdk), which no registry serves.
 */
package cn.valrerex.sdk.common.constants;

public enum NetworkType {
    WIFI,
    UNKNOWN,
    CARRIER_NETWORK
}
