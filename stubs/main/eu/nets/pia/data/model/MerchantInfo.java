/* Stand-in part of the PiA SDK (see eu.nets.pia.PiaSDK): the merchant that is paid. */
package eu.nets.pia.data.model;

public class MerchantInfo extends PiaParcelable {
    private final String merchantId;
    private final boolean testMode;
    private final boolean cvcRequired;

    public MerchantInfo(String merchantId) {
        this(merchantId, false);
    }

    public MerchantInfo(String merchantId, boolean testMode) {
        this(merchantId, testMode, true);
    }

    public MerchantInfo(String merchantId, boolean testMode, boolean cvcRequired) {
        this.merchantId = merchantId;
        this.testMode = testMode;
        this.cvcRequired = cvcRequired;
    }
}
