/*
 * Stand-in for the video platform SDK's payment option (cn.valrerex.sdk), which no registry serves.
 * The amount is in fen.
 */
package cn.valrerex.sdk.pay.bean.sales;

public class Payment {

    private final String code;
    private final String charge;
    private final int amount;
    private final boolean autoSubscriptionSupport;

    public Payment(String code, String charge, int amount, boolean autoSubscriptionSupport) {
        this.code = code;
        this.charge = charge;
        this.amount = amount;
        this.autoSubscriptionSupport = autoSubscriptionSupport;
    }

    public String getCode() {
        return code;
    }

    public String getCharge() {
        return charge;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isAutoSubscriptionSupport() {
        return autoSubscriptionSupport;
    }
}
