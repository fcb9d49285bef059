/*
 * Payment settings for a user: an active flag, a numeric pay_cycle, up to three option objects and
 * a verification timestamp. The is-methods report which options are present by checking each
 * reference for null, and the timestamp is formatted through the inherited getFormattedDateTime.
 */
package de.norbenor.gsdportal.modules.payments.vo;

import de.norbenor.core.vo.VoBase;

public class Payment extends VoBase {

    /**
     * Cycle codes 0 to 4, declared as final instance fields rather than static ones, so each
     * Payment object carries its own copy.
     */
    public final int PAY_CYCLE_IMMEDIATE = 0;
    public final int PAY_CYCLE_MONTHLY = 1;
    public final int PAY_CYCLE_QUARTER = 2;
    public final int PAY_CYCLE_SEMESTRAL = 3;
    public final int PAY_CYCLE_YEARLY = 4;

    public int user_id = 0;
    public boolean active = false;
    public int pay_cycle = 0;
    public PayOptionLedger ledger;
    public PayOptionPayPal paypal;
    public PayOptionCreditCard credit_card;
    public String verified_at = "";

    public Payment() {
    }


    public String getFormattedVerifiedAt(String outFormat) {
        return getFormattedDateTime(verified_at, outFormat);
    }

    public boolean isLedger() {
        return ledger != null;
    }

    public boolean isPayPal() {
        return paypal != null;
    }

    public boolean isCreditCard() {
        return credit_card != null;
    }

}
