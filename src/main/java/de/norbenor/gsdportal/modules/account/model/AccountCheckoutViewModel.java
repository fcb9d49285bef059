package de.norbenor.gsdportal.modules.account.model;

import de.norbenor.core.model.IGsdViewModel;
import de.norbenor.gsdportal.modules.account.vo.Organization;
import de.norbenor.gsdportal.modules.account.vo.UserAccount;
import de.norbenor.gsdportal.modules.payments.vo.PayOptionLedger;
import de.norbenor.gsdportal.vo.Address;

/**
 * Class AccountCheckoutViewModel
 * Is a singleton viewModel provides central data for user account ui-dat
 *
 *
 */

public class AccountCheckoutViewModel implements IGsdViewModel {

    private static final AccountCheckoutViewModel ourInstance = new AccountCheckoutViewModel();

    public static AccountCheckoutViewModel getInstance() {
        return ourInstance;
    }

    /**
     * is company , private or organization cust
     */
    public boolean isCompany = false;

    private UserAccount userAccount;
    private PayOptionLedger payOptionLedger;

    private AccountCheckoutViewModel(){
        this.userAccount = new UserAccount();
        this.payOptionLedger = new PayOptionLedger();
    }

    /**
     *
     * @return userAccount : UserAccount
     */
    public UserAccount getUserAccount() {
        return this.userAccount;
    }

    /**
     * set userAccount model object
     * @param userAccount
     */
    public void setUserAccount(UserAccount userAccount) {
        this.userAccount = userAccount;
    }

    /**
     * get payment PayOptionLedger object if set
     *
     * @return payOptionLedger : PayOptionLedger
     */
    public PayOptionLedger getPayOptionLedger() {
        return this.payOptionLedger;
    }

    /**
     * set payment PayOptionLedger object
     *
     * @param payOptionLedger
     */
    public void setPayOptionLedger(PayOptionLedger payOptionLedger) {
        this.payOptionLedger = payOptionLedger;
    }

    /**
     * Formats View Data of UserAccount as HTML
     *
     * @return String
     */
    public String getAccountDataAsHTML(){
        StringBuilder builder = new StringBuilder();
        if(this.userAccount != null) {
            builder.append(this.userAccount.getFullName()).append("<br>");
            if(this.userAccount.address != null) {
                Address address = this.userAccount.address;
                if( address.street != null &&  address.street.length() > 0)
                builder.append(address.street).append(" ").append(address.housenumber).append("<br>");

                if(address.city != null && address.city.length() > 0)
                builder.append(address.zip).append(" ").append(address.city).append("<br>");
            }
            builder.append(this.userAccount.email).append("<br>");
            builder.append(this.userAccount.phone).append("<br>");
        }
        return builder.toString();
    }


    /**
     * Formats View Data of Organization as HTML if user is Organisation
     *
     * @return String
     */
    public String getOrganizationDataAsHTML(){
        StringBuilder builder = new StringBuilder();
        if(this.userAccount != null) {
            Organization organization = this.userAccount.organization;
            if( organization != null){
                builder.append(organization.company_name).append("<br>");

                if(organization.vat != null && organization.vat.length() > 0)
                    builder.append(organization.vat).append("<br>");

                if(organization.web != null && organization.web.length() > 0)
                    builder.append(organization.web).append("<br>");
            }
        }
        return builder.toString();
    }


    /**
     * Formats View Data of BankData if user is Organisation or All customers with transfer payments
     *
     * @return String
     */
    public String getBankDataAsHTML(){
        StringBuilder builder = new StringBuilder();
        if(this.payOptionLedger != null){
            builder.append(this.payOptionLedger.institution).append("<br>");
            builder.append(this.payOptionLedger.iban).append("<br>");
            builder.append(this.payOptionLedger.bic).append("<br>");
            builder.append(this.payOptionLedger.holder).append("<br>");
        }
        return builder.toString();
    }

    /**
     * Checks if a PayOptionLedger with an iban is set
     *
     * @return boolean
     */
    public boolean hasLedger(){
        return this.payOptionLedger != null && this.payOptionLedger.iban.length() > 6;
    }

    /**
     * Reset ViewModel
     */
    @Override
    public void reset(){
        this.isCompany = false;
        this.userAccount = new UserAccount();
        this.payOptionLedger = new PayOptionLedger();
    }
}
