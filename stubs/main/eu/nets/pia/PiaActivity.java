/*
 * Stand-in for the PiA SDK's payment screen (see PiaSDK). When its user pays, it registers the
 * payment through the handler on a worker thread, as that call blocks, then finishes with
 * RESULT_OK and a PiaResult under "BUNDLE_COMPLETE_RESULT": an error when the registration gave
 * null, else unpaid, unless a test's own call to markPaidForTest() came first. Leaving the screen
 * without paying gives RESULT_CANCELED.
 */
package eu.nets.pia;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import eu.nets.pia.data.model.PiaError;
import eu.nets.pia.data.model.PiaResult;
import eu.nets.pia.data.model.TransactionInfo;

public class PiaActivity extends Activity {
    private boolean paid;
    private volatile TransactionInfo transactionInfo;

    public void markPaidForTest() {
        paid = true;
    }

    /** What the registration returned to the SDK. */
    public TransactionInfo getTransactionInfo() {
        return transactionInfo;
    }

    /** The user pays, choosing whether the card is saved. */
    public void pay(final boolean saveCard) {
        final RegisterPaymentHandler handler = PiaSDK.getInstance().handler;
        new Thread(() -> {
            transactionInfo = handler.doRegisterPaymentRequest(saveCard);
            PiaError.Code error = transactionInfo == null ? PiaError.Code.REGISTRATION_FAILED
                    : paid ? null : PiaError.Code.NOT_PAID;
            final Intent data = new Intent().putExtra("BUNDLE_COMPLETE_RESULT", (Parcelable) new PiaResult(error));
            runOnUiThread(() -> {
                setResult(RESULT_OK, data);
                finish();
            });
        }).start();
    }
}
