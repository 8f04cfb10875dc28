/*
 * Stand-in for the PiA SDK's callback (see PiaSDK): the app registers the payment with its backend
 * and returns the transaction, or null when that failed.
 */
package eu.nets.pia;

import eu.nets.pia.data.model.TransactionInfo;

public interface RegisterPaymentHandler {
    TransactionInfo doRegisterPaymentRequest(boolean saveCard);
}
