/*
 * Stand-in for the video platform SDK's delivery item (what an order grants; cn.valrerex.sdk), which
 * no registry serves.
 */
package cn.valrerex.sdk.pay.bean.sales;

public class DeliveryItem {

    private final String code;
    private final String name;

    public DeliveryItem(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
