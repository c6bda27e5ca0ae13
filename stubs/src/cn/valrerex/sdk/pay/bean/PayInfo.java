/*
 * Stand-in for the video platform SDK's payment details bean (cn.valrerex.sdk), which no registry
 * serves. Amounts are in fen.
 */
package cn.valrerex.sdk.pay.bean;

public class PayInfo {

    private String charge;
    private String paymentCode;
    private int amount;

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
