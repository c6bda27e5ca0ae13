/*
 * Stand-in for the video platform SDK's subscription request (cn.valrerex.sdk), which no registry
 * serves. The billing stand-in keeps each accepted one as an order; queryOrders lists them.
 */
package cn.valrerex.sdk.pay.bean;

import cn.valrerex.sdk.pay.bean.sales.DeliveryItem;
import cn.valrerex.sdk.pay.bean.sales.ServiceInfo;

import java.util.List;

public class SubscribeInfo {

    private String userId;
    private String usernum;
    private String accessToken;
    private ServiceInfo serviceInfo;
    private boolean prolongAuthSupport;
    private boolean autoSubscription;
    private PayInfo payInfo;
    private DeliveryItem mainDeliveryItem;
    private List<DeliveryItem> extDeliveryItems;
    private Goods goods;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsernum() {
        return usernum;
    }

    public void setUsernum(String usernum) {
        this.usernum = usernum;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public boolean isProlongAuthSupport() {
        return prolongAuthSupport;
    }

    public void setProlongAuthSupport(boolean prolongAuthSupport) {
        this.prolongAuthSupport = prolongAuthSupport;
    }

    public boolean isAutoSubscription() {
        return autoSubscription;
    }

    public void setAutoSubscription(boolean autoSubscription) {
        this.autoSubscription = autoSubscription;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public DeliveryItem getMainDeliveryItem() {
        return mainDeliveryItem;
    }

    public void setMainDeliveryItem(DeliveryItem mainDeliveryItem) {
        this.mainDeliveryItem = mainDeliveryItem;
    }

    public List<DeliveryItem> getExtDeliveryItems() {
        return extDeliveryItems;
    }

    public void setExtDeliveryItems(List<DeliveryItem> extDeliveryItems) {
        this.extDeliveryItems = extDeliveryItems;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }
}
