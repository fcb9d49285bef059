/*
 * Describes one fund request with its amounts held as strings. loan_amount must parse as a double
 * for FundAdapter.
 */
package de.norbenor.gsdportal.modules.funds.vo;

import de.norbenor.core.vo.VoBase;

public class Fund extends VoBase {
    public String object_id = "";
    public String property_price = "";
    public String equity = "";
    public String loan_amount = "";
    public String pref_consult = "";
    public boolean offer_av = false;
    public ApplicantSelfInfo self_info = new ApplicantSelfInfo();
}
