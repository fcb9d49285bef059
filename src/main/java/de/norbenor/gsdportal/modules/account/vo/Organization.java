package de.norbenor.gsdportal.modules.account.vo;

import de.norbenor.core.vo.VoBase;

/**
 * Class Organization
 *
 * Is customer as Business
 *
 *
 */

public class Organization extends VoBase {

    /**************************************************
     *  GSD Portal - Resource Organization Data
     **************************************************/

    public String vat = "";
    public String company_name = "";
    public String legal_form = "";
    public String web = "";
    public String note = "";
}
