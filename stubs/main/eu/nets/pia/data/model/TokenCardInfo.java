/* Stand-in part of the PiA SDK (see eu.nets.pia.PiaSDK): a saved card, paid with by its token. */
package eu.nets.pia.data.model;

public class TokenCardInfo extends PiaParcelable {
    private final String tokenId;
    private final SchemeType schemeType;
    private final String expiryDate;
    private final boolean cvcRequired;
    private final boolean systemAuthRequired;

    public TokenCardInfo(String tokenId, SchemeType schemeType, String expiryDate, boolean cvcRequired, boolean systemAuthRequired) {
        this.tokenId = tokenId;
        this.schemeType = schemeType;
        this.expiryDate = expiryDate;
        this.cvcRequired = cvcRequired;
        this.systemAuthRequired = systemAuthRequired;
    }

    public SchemeType getSchemeType() {
        return schemeType;
    }
}
