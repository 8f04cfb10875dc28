/* Stand-in part of the PiA SDK (see eu.nets.pia.PiaSDK): how a payment ended. */
package eu.nets.pia.data.model;

public class PiaResult extends PiaParcelable {
    private final PiaError error;

    /** A null code is a success. */
    public PiaResult(PiaError.Code code) {
        this.error = code == null ? null : new PiaError(code);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public PiaError getError() {
        return error;
    }
}
