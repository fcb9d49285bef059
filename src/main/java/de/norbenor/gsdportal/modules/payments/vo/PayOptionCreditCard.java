/*
 * Credit-card payment option data: holder, number, number_cvs and a verified flag, defaulting to
 * empty strings and false.
 */
package de.norbenor.gsdportal.modules.payments.vo;

import de.norbenor.core.vo.VoBase;

public class PayOptionCreditCard extends VoBase {

    public String holder = "";
    public String number = "";
    public String number_cvs = "";
    public boolean verified = false;

    public PayOptionCreditCard() {
    }
}
