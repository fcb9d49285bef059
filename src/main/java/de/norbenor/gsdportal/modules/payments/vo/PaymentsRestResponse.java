/*
 * Extends RestResponseBase with a payments list, which stays null until something assigns it.
 */
package de.norbenor.gsdportal.modules.payments.vo;

import de.norbenor.core.vo.RestResponseBase;

import java.util.ArrayList;

public class PaymentsRestResponse extends RestResponseBase {

    public ArrayList<Payment> payments;

    public PaymentsRestResponse() {
    }

}
