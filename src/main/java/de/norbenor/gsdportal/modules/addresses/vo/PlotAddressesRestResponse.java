/*
 * Wraps a list of plots in plot_addresses. Unlike the lists in PlotAddress, it starts null.
 */
package de.norbenor.gsdportal.modules.addresses.vo;

import de.norbenor.core.vo.RestResponseBase;

import java.util.ArrayList;

/**
 * Plot Addresses: REST API Response
 */

public class PlotAddressesRestResponse extends RestResponseBase {

    public ArrayList<PlotAddress> plot_addresses;

}
