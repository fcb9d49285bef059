package de.norbenor.gsdportal.modules.account.vo;

import de.norbenor.core.vo.RestResponseBase;

/**
 * Class AccountCreatedRestResponse
 *
 * Class is used to Process REST response if CreateAccountService was executed
 */
public class AccountCreatedRestResponse extends RestResponseBase {

    /**************************************************
     *  GSD Portal - Resource Account Data
     **************************************************/

    public String username = "";
    public String password = "";
    public boolean email_created = false;
}
