package de.norbenor.gsdportal.modules.account.vo;

import de.norbenor.core.vo.VoBase;
import de.norbenor.gsdportal.modules.payments.vo.Payment;
import de.norbenor.gsdportal.vo.Address;

/**
 * Class UserAccount
 * Model is used to create account on GSD Portal
 *
 *
 */

public class UserAccount extends VoBase {

    /**************************************************
     *  GSD Portal - Resource Account Data
     **************************************************/

    public String username = "";
    public String email = "";
    public String password = "";
    public String password_confirmation = "";
    public String salutation = "";
    public String forename = "";
    public String surname = "";
    public String phone = "";
    public Organization organization = new Organization();
    public Payment payment = new Payment();
    public Address address = new Address();

    /**
     * Returns FullName of User
     */
    public String getFullName(){
        return this.forename + " " + this.surname;
    }

    /**
     * Set Data from User Object
     * Helper if created account resposne was received and used for login
     *
     * @param user : User
     */
    public void setDataFromUser(User user) {
        if(user != null){
            this.username = user.username;
            this.email = user.email;
            if(user.info != null) {
                this.salutation = user.info.salutation;
                this.forename = user.info.forename;
                this.surname = user.info.surname;
                this.phone = user.info.phone;
            }
            if(user.hasOrganization())
            this.organization = user.organization;
        }
    }
}
