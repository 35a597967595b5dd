/*
 * Stand-in for the UC game SDK (a sign-in and billing service): the order handed to the pay
 * result receivers.
 */
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    public final String cpOrderId;
    public final String amount;

    public OrderInfo(String cpOrderId, String amount) {
        this.cpOrderId = cpOrderId;
        this.amount = amount;
    }
}
