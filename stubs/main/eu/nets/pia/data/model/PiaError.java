/* Stand-in part of the PiA SDK (see eu.nets.pia.PiaSDK): why a payment failed. */
package eu.nets.pia.data.model;

import android.content.Context;

import java.io.Serializable;

public class PiaError implements Serializable {
    public enum Code {
        REGISTRATION_FAILED("The payment could not be registered"),
        NOT_PAID("The payment was not made");

        private final String message;

        Code(String message) {
            this.message = message;
        }

        public String getStatusCode() {
            return name();
        }
    }

    private final Code code;

    PiaError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    public String getMessage(Context context) {
        return code.message;
    }
}
