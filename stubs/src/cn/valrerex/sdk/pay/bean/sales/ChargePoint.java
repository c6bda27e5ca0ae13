/*
 * Stand-in for the video platform SDK's charge point bean (cn.valrerex.sdk), which no registry
 * serves. The price is in fen.
 */
package cn.valrerex.sdk.pay.bean.sales;

public class ChargePoint {

    private final String code;
    private final String productId;
    private final int price;

    public ChargePoint(String code, String productId, int price) {
        this.code = code;
        this.productId = productId;
        this.price = price;
    }
}
