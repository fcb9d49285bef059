/*
 * One ground value entry, linked to its plot by plot_id; its fields default to 0 or empty.
 */
package de.norbenor.gsdportal.modules.addresses.vo;

import de.norbenor.core.vo.VoBase;

/**
 * Ground Values
 *
 */

public class GroundValue extends VoBase {

    public int plot_id = 0;
    public String usage_type = "";
    public String gv_exact = "";
    public int year = 0;

}
