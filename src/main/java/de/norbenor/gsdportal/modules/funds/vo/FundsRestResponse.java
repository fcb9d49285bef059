/*
 * Reply of the fund list request, holding the funds returned for a property.
 */
package de.norbenor.gsdportal.modules.funds.vo;

import de.norbenor.core.vo.RestResponseBase;

import java.util.ArrayList;

public class FundsRestResponse extends RestResponseBase {
    public ArrayList<Fund> funds = new ArrayList<>();
}
