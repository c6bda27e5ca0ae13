/*
 * Stand-in for the video platform SDK's charge point query callback (cn.valrerex.sdk), which no
 * registry serves.
 */
package cn.valrerex.sdk.pay.handler;

import cn.valrerex.sdk.pay.bean.sales.ChargePoint;

import java.util.List;

public interface QueryChargePointHandler {

    void onResult(String resultCode, String resultMessage, List<ChargePoint> list, String phoneNumber);
}
