/*
 * Stand-in for the video platform SDK's sales service description (cn.valrerex.sdk), which no
 * registry serves.
 */
package cn.valrerex.sdk.pay.bean.sales;

public class ServiceInfo {

    private final String code;
    private final String name;
    private final boolean supportProlongAuth;
    private final boolean autoSubscriptionSupport;

    public ServiceInfo(String code, String name, boolean supportProlongAuth, boolean autoSubscriptionSupport) {
        this.code = code;
        this.name = name;
        this.supportProlongAuth = supportProlongAuth;
        this.autoSubscriptionSupport = autoSubscriptionSupport;
    }

    public String getName() {
        return name;
    }

    public boolean isSupportProlongAuth() {
        return supportProlongAuth;
    }

    public boolean isAutoSubscriptionSupport() {
        return autoSubscriptionSupport;
    }
}
