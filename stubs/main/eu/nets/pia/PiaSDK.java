/*
 * Stand-in for the PiA SDK (eu.nets.pia), a payment service that no registry here serves. It opens
 * its payment screen, PiaActivity, for a result on the given activity; nothing is paid.
 */
package eu.nets.pia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PiaSDK {
    public static final int PAYMENT_REQUEST = 1;

    private static final PiaSDK instance = new PiaSDK();

    /** The handler of the payment that the screen runs. */
    volatile RegisterPaymentHandler handler;

    public static PiaSDK getInstance() {
        return instance;
    }

    /** Card payment; the bundle carries merchant, order and optionally a token card. */
    public void start(Activity activity, Bundle bundle, RegisterPaymentHandler handler) {
        open(activity, bundle, handler);
    }

    public void startPayPalProcess(Activity activity, Bundle bundle, RegisterPaymentHandler handler) {
        open(activity, bundle, handler);
    }

    private void open(Activity activity, Bundle bundle, RegisterPaymentHandler handler) {
        this.handler = handler;
        activity.startActivityForResult(new Intent(activity, PiaActivity.class).putExtras(bundle), PAYMENT_REQUEST);
    }
}
