package de.norbenor.gsdportal.modules.account.vo;

import de.norbenor.core.vo.VoBase;

/**
 * Class UserInfo
 * Model represents info data of user
 *
 *
 */

public class UserInfo extends VoBase {

    /**************************************************
     *  GSD Portal - Resource User_Info Data
     **************************************************/

    public int user_id = 0;
    public String salutation = "";
    public String forename = "";
    public String surname = "";
    public String phone = "";
    public boolean ref_user = true;

}
