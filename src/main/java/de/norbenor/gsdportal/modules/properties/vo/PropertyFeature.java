/*
 * Feature data of a property, with field names as used for Gson serialization. Areas and the
 * sanitize year are strings, while roof, cellar and equipment are numeric codes that default to 0,
 * 0 and 1, and floors defaults to 1.
 */
package de.norbenor.gsdportal.modules.properties.vo;

import de.norbenor.core.vo.VoBase;

/**
 * PropertyFeature
 */
public class PropertyFeature extends VoBase {

    public String nhk_type = "";
    public String estate_type = "";
    public String plot_area = "";
    public String living_area = "";
    public String gross_area = "";
    public String sanitize_year = "";

    public int roof = 0;
    public int floors = 1;
    public int cellar = 0;
    public int const_year = 0;
    public int equipment = 1;
}
