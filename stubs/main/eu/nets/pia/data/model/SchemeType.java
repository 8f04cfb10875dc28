/* Stand-in part of the PiA SDK (see eu.nets.pia.PiaSDK): card schemes. */
package eu.nets.pia.data.model;

public enum SchemeType {
    VISA, MASTER_CARD, DANKORT, DINERS_CLUB_INTERNATIONAL, AMEX, OTHER
}
