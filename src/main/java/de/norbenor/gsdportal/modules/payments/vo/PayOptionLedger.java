/*
 * Bank-account payment option data: holder, IBAN, BIC, institution and a verified flag; strings
 * default to empty, verified to false.
 */
package de.norbenor.gsdportal.modules.payments.vo;

import de.norbenor.core.vo.VoBase;

public class PayOptionLedger extends VoBase {

    public String holder = "";
    public String iban = "";
    public String bic = "";
    public String institution = "";
    public boolean verified = false;

    public PayOptionLedger() {
    }

}
