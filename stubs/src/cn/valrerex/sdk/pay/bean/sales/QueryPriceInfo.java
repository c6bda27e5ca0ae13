/*
 * Stand-in for the video platform SDK's price query (cn.valrerex.sdk), which no registry serves.
 */
package cn.valrerex.sdk.pay.bean.sales;

public class QueryPriceInfo {

    private String productId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
