/* Stand-in part of the PiA SDK (see eu.nets.pia.PiaSDK): the amount to pay. */
package eu.nets.pia.data.model;

public class OrderInfo extends PiaParcelable {
    private final double amount;
    private final String currencyCode;

    public OrderInfo(double amount, String currencyCode) {
        this.amount = amount;
        this.currencyCode = currencyCode;
    }
}
