/*
 * Wraps one plot in plot_address, which stays null unless set.
 */
package de.norbenor.gsdportal.modules.addresses.vo;

import de.norbenor.core.vo.RestResponseBase;

/**
 * Plot Address POJO
 */

public class PlotAddressRestResponse extends RestResponseBase {

    public PlotAddress plot_address;

}
