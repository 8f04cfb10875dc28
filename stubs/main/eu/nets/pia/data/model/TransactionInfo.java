/* Stand-in part of the PiA SDK (see eu.nets.pia.PiaSDK): a payment registered by the app. */
package eu.nets.pia.data.model;

public class TransactionInfo extends PiaParcelable {
    private final String transactionId;
    private final String redirectUrl;
    private final String cancelRedirectUrl;

    public TransactionInfo(String transactionId, String redirectUrl, String cancelRedirectUrl) {
        this.transactionId = transactionId;
        this.redirectUrl = redirectUrl;
        this.cancelRedirectUrl = cancelRedirectUrl;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getCancelRedirectUrl() {
        return cancelRedirectUrl;
    }
}
