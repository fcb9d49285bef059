/*
 * Holds customer data: a type string, an organization, a user and a list of nested customers. All
 * are set to empty values, so these members are non-null on a fresh instance.
 */
package de.norbenor.gsdportal.modules.account.vo;

import de.norbenor.core.vo.VoBase;

import java.util.ArrayList;

/**
 * Class Customer
 *
 * Is customer model
 *
 *
 */

public class Customer extends VoBase {

    /**************************************************
     *  GSD Portal - Resource Customer Data
     **************************************************/

    public String type = "";
    public Organization organization = new Organization();
    public User user = new User();
    public ArrayList<Customer> customers = new ArrayList<>();
}
