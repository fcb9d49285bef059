/*
 * PayPal payment option data: a label and a verified flag, defaulting to an empty string and
 * false.
 */
package de.norbenor.gsdportal.modules.payments.vo;

import de.norbenor.core.vo.VoBase;

public class PayOptionPayPal extends VoBase {

    public String label = "";
    public boolean verified = false;

    public PayOptionPayPal() {
    }

}
