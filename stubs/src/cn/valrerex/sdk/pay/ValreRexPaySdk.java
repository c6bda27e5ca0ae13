/*
 * Stand-in for the video platform SDK's billing service (cn.valrerex.sdk), which no registry serves.
 * No network. The user counts as unpaid, and billing is refused, until a test calls setPaid(true)
 * (the app never does); then each subscribe or getOrder records an order, kept in memory, that
 * queryOrders lists and validate accepts.
 */
package cn.valrerex.sdk.pay;

import android.content.Context;

import cn.valrerex.sdk.common.constants.ResultCode;
import cn.valrerex.sdk.pay.bean.PayInfo;
import cn.valrerex.sdk.pay.bean.SubscribeInfo;
import cn.valrerex.sdk.pay.constants.Sort;
import cn.valrerex.sdk.pay.handler.GetOrderHandler;
import cn.valrerex.sdk.pay.handler.QueryOrdersHandler;
import cn.valrerex.sdk.pay.handler.SubscribeHandler;
import cn.valrerex.sdk.pay.handler.ValidateHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ValreRexPaySdk {

    private static boolean paid = false;

    /** Recorded orders by order id, oldest first. */
    private static final Map<String, SubscribeInfo> ORDERS = new LinkedHashMap<String, SubscribeInfo>();

    /** Test-only switch: whether the user has paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean isPaid() {
        return paid;
    }

    public void subscribe(Context context, SubscribeInfo subscribeInfo, SubscribeHandler handler) {
        if (!paid) {
            handler.onResult(ResultCode.ERR_PAY.name(), "支付未完成，订购失败", null);
            return;
        }
        handler.onResult(ResultCode.SUCCESS.name(), "订购成功", record(subscribeInfo));
    }

    /** Orders amount (fen, as a decimal string) for phoneNumber. */
    public void getOrder(Context context, String phoneNumber, String amount,
                         String extData, String accessToken, GetOrderHandler handler) {
        if (!paid) {
            handler.onResult(ResultCode.ERR_PAY.name(), "支付未完成，下单失败", null);
            return;
        }
        PayInfo payInfo = new PayInfo();
        try {
            payInfo.setAmount(Integer.parseInt(amount));
        } catch (NumberFormatException e) {
            handler.onResult(ResultCode.ERR_PARAM.name(), "金额无效：" + amount, null);
            return;
        }
        SubscribeInfo order = new SubscribeInfo();
        order.setUsernum(phoneNumber);
        order.setAccessToken(accessToken);
        order.setPayInfo(payInfo);
        handler.onResult(ResultCode.SUCCESS.name(), "", record(order));
    }

    /** Lists the recorded orders in order time (newest first for DESC), page pageNo (from 1) of pageSize. */
    public void queryOrders(Context context, String phoneNumber, String beginTime, String endTime,
                            String status, Sort sort, int pageNo, int pageSize, String[] includes,
                            String accessToken, QueryOrdersHandler handler) {
        List<SubscribeInfo> orders = new ArrayList<SubscribeInfo>(ORDERS.values());
        if (sort == Sort.DESC) {
            Collections.reverse(orders);
        }
        if (pageNo > 0 && pageSize > 0) {
            int from = Math.min((pageNo - 1) * pageSize, orders.size());
            orders = new ArrayList<SubscribeInfo>(orders.subList(from, Math.min(from + pageSize, orders.size())));
        }
        handler.onResult(ResultCode.SUCCESS.name(), "", orders);
    }

    /** Accepts ssid when it is the id of a recorded order. */
    public void validate(Context context, String ssid, String userId,
                         String accessToken, String dcId, ValidateHandler handler) {
        if (ORDERS.containsKey(ssid)) {
            handler.onResult(ResultCode.SUCCESS.name(), "");
        } else {
            handler.onResult(ResultCode.ERR_ORDER_NOT_FOUND.name(), "订单不存在");
        }
    }

    private static String record(SubscribeInfo order) {
        String orderId = UUID.randomUUID().toString().replace("-", "");
        ORDERS.put(orderId, order);
        return orderId;
    }
}
