/*
 * Carries the personal, contact and income data of one fund applicant. The address fields come
 * from Address, which FundsViewModel reads as street, housenumber, zip and city.
 */
package de.norbenor.gsdportal.modules.funds.vo;

import de.norbenor.gsdportal.vo.Address;

public class Applicant extends Address {
    /**
     * All values, numbers and dates included, are held as strings that start empty.
     */
    public String salutation = "";
    public String forename = "";
    public String surname = "";
    public String phone = "";
    public String email = "";
    public String birthday = "";
    public String nationality = "";
    public String marital_status = "";
    public String property = "";
    public String profession = "";
    public String type_of_employment = "";
    public String income = "";
    public String employed_since = "";
    public String number_of_salaries = "";
    public String further_income = "";
    public String income_sum = "";
    public String total_expenses = "";
}
