/*
 * Stand-in for the video platform SDK's core interface (cn.valrerex.sdk), which no registry serves:
 * the calls ValreRexCoreService offers its callers.
 */
package cn.valrerex.sdk.core;

import android.content.Context;
import android.content.Intent;

import cn.valrerex.sdk.pay.bean.Goods;
import cn.valrerex.sdk.pay.bean.sales.GoodsService;
import cn.valrerex.sdk.pay.bean.sales.Payment;
import cn.valrerex.sdk.pay.bean.sales.QueryPriceInfo;
import cn.valrerex.sdk.pay.constants.Sort;
import cn.valrerex.sdk.pay.handler.GetOrderHandler;
import cn.valrerex.sdk.pay.handler.QueryOrdersHandler;
import cn.valrerex.sdk.pay.handler.QueryPriceHandler;
import cn.valrerex.sdk.pay.handler.SubscribeHandler;
import cn.valrerex.sdk.service.auth.bean.Codec;
import cn.valrerex.sdk.service.auth.handler.ServiceAuthHandler;
import cn.valrerex.sdk.user.auth.AuthHandler;
import cn.valrerex.sdk.user.auth.Oauth2AccessToken;

public interface ValreRexCoreSdk {

    void authorize(Context context, String onlineToken, String accountToken, AuthHandler handler);

    void getOrder(Context context, String phoneNumber, String amount,
                  String extData, String accessToken, GetOrderHandler handler);

    void onActivityCallBack(int requestCode, int resultCode, Intent data);

    void queryOrders(Context context, String phoneNumber, String beginTime, String endTime,
                     String status, Sort sort, int pageNo, int pageSize, String[] includes,
                     String accessToken, QueryOrdersHandler handler);

    void querySalesPrice(Context context, QueryPriceInfo queryPriceInfo, QueryPriceHandler handler);

    void release(Context context);

    void serviceAuth(Context context, String netType, String sessionid, String sessiontype,
                     String servicecode, Codec preferredCodec, ServiceAuthHandler handler);

    void subscribe(Context context, GoodsService goodsService, Payment payment,
                   Oauth2AccessToken oauth2AccessToken, Goods goods, SubscribeHandler handler);
}
