/*
 * Stand-in for the video platform SDK's price query callback (cn.valrerex.sdk), which no registry
 * serves.
 */
package cn.valrerex.sdk.pay.handler;

import cn.valrerex.sdk.pay.bean.sales.GoodsService;

import java.util.List;

public interface QueryPriceHandler {

    void onResult(String code, String reason, List<GoodsService> goodsServices);
}
