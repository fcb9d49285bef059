package de.norbenor.gsdportal.modules.account.vo;

import de.norbenor.core.vo.VoBase;

/**
 * Class User
 *
 * Is user data container
 *
 *
 */

public class User extends VoBase {

    /**************************************************
     *  GSD Portal - Resource User Data
     **************************************************/

    public String username = "";
    public String email = "";
    public String password = "";
    public Organization organization = new Organization();
    public UserInfo info = new UserInfo();
    public String email_verified_at = "";
    public String locked_at = "";
    public String last_signin = "";

    /**
     * Returns FullName of User
     */
    public String getFullName(){
        return this.info.forename + " " + this.info.surname;
    }

    /**
     * Check if there is organization data
     *
     * @return boolean
     */
    public boolean hasOrganization(){
        return this.organization != null && this.organization.id > 0;
    }

    /**
     * Is regarded as locked when locked_at has value
     *
     * @return Boolean
     */
    public boolean isLocked(){
        return this.locked_at != null && this.locked_at.length() > 6;
    }

    /**
     * Is regarded as email verified when email_verified_at has value
     *
     * @return Boolean
     */
    public boolean isEmailVerified(){
        return this.email_verified_at != null && this.email_verified_at.length() > 6;
    }

    /**
     * formats last_signin
     * @param dtFormat
     * @return String
     */
    public String getFormattedLastSignIn(String dtFormat){
        return getFormattedDateTime(this.last_signin, dtFormat);
    }
}
