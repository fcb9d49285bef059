/*
 * Holds a plot's data. Gson serializes these fields under their own names when a plot is created.
 */
package de.norbenor.gsdportal.modules.addresses.vo;

import de.norbenor.core.vo.VoBase;
import de.norbenor.gsdportal.modules.properties.vo.Property;
import de.norbenor.gsdportal.vo.Address;

import java.util.ArrayList;

public class PlotAddress extends VoBase {

    public String ags = "";
    public String gv_min = "";
    public String gv_max = "";
    public String gv_exact = "";
    public boolean gv_bought = false;
    /**
     * The nested objects and lists start non-null, so callers can fill them without null checks.
     */
    public Address address = new Address();
    public GeoLocation geolocation = new GeoLocation();
    public ArrayList<Property> object_properties = new ArrayList<Property>();
    public ArrayList<GroundValue> groundvalues = new ArrayList<GroundValue>();

}
