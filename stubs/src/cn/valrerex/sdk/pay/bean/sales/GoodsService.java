/*
 * Stand-in for the video platform SDK's priced sales service (cn.valrerex.sdk), which no registry
 * serves. The last price is in fen.
 */
package cn.valrerex.sdk.pay.bean.sales;

import java.util.List;

public class GoodsService {

    private final ServiceInfo serviceInfo;
    private final List<Payment> payments;
    private final int lastPrice;
    private final DeliveryItem mainDeliveryItem;
    private final List<DeliveryItem> extDeliveryItems;

    public GoodsService(ServiceInfo serviceInfo, List<Payment> payments, int lastPrice,
                        DeliveryItem mainDeliveryItem, List<DeliveryItem> extDeliveryItems) {
        this.serviceInfo = serviceInfo;
        this.payments = payments;
        this.lastPrice = lastPrice;
        this.mainDeliveryItem = mainDeliveryItem;
        this.extDeliveryItems = extDeliveryItems;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public int getLastPrice() {
        return lastPrice;
    }

    public DeliveryItem getMainDeliveryItem() {
        return mainDeliveryItem;
    }

    public List<DeliveryItem> getExtDeliveryItems() {
        return extDeliveryItems;
    }
}
