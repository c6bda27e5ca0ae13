/*
 * Stand-in for the video platform SDK's order listing sort (cn.valrerex.sdk), which no registry
 * serves: by order time, oldest or newest first.
 */
package cn.valrerex.sdk.pay.constants;

public enum Sort {
    ASC,
    DESC
}
