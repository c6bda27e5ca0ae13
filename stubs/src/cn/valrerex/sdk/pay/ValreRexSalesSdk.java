/*
 * Stand-in for the video platform SDK's sales service (cn.valrerex.sdk), which no registry serves.
 * No network: a product has one monthly service, made from its product id, priced PRICE fen.
 */
package cn.valrerex.sdk.pay;

import android.content.Context;

import cn.valrerex.sdk.common.constants.ResultCode;
import cn.valrerex.sdk.pay.bean.sales.ChargePoint;
import cn.valrerex.sdk.pay.bean.sales.DeliveryItem;
import cn.valrerex.sdk.pay.bean.sales.GoodsService;
import cn.valrerex.sdk.pay.bean.sales.Payment;
import cn.valrerex.sdk.pay.bean.sales.QueryPriceInfo;
import cn.valrerex.sdk.pay.bean.sales.ServiceInfo;
import cn.valrerex.sdk.pay.handler.QueryChargePointHandler;
import cn.valrerex.sdk.pay.handler.QueryPriceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ValreRexSalesSdk {

    private static final int PRICE = 500;

    public void queryChargePoint(Context context, String phoneNumber, String productid, QueryChargePointHandler handler) {
        List<ChargePoint> list = new ArrayList<ChargePoint>();
        list.add(new ChargePoint(productid + "_month", productid, PRICE));
        handler.onResult(ResultCode.SUCCESS.name(), "", list, phoneNumber);
    }

    public void querySalesPrice(Context context, QueryPriceInfo queryPriceInfo, QueryPriceHandler handler) {
        String productId = queryPriceInfo.getProductId();
        ServiceInfo serviceInfo = new ServiceInfo(productId + "_month", productId + "包月", false, true);
        List<Payment> payments = new ArrayList<Payment>();
        payments.add(new Payment(productId + "_phonebill", "PHONE_BILL", PRICE, true));
        GoodsService goodsService = new GoodsService(serviceInfo, payments, PRICE,
                new DeliveryItem(productId, productId + "包月"), new ArrayList<DeliveryItem>());
        handler.onResult(ResultCode.SUCCESS.name(), "", Collections.singletonList(goodsService));
    }
}
