/*
 * Stand-in for the video platform SDK's order listing callback (cn.valrerex.sdk), which no registry
 * serves.
 */
package cn.valrerex.sdk.pay.handler;

import cn.valrerex.sdk.pay.bean.SubscribeInfo;

import java.util.List;

public interface QueryOrdersHandler {

    void onResult(String code, String reason, List<SubscribeInfo> orders);
}
