package de.norbenor.gsdportal.modules.addresses.vo;

import de.norbenor.core.vo.VoBase;

/**
 * Geolocation (GPS)
 *
 */

public class GeoLocation extends VoBase {

    public String lat = "";
    public String lon = "";

    /**
     * Get geolocation as one line
     * @return
     */
    public String getLocationLine() {
        return "Lat: " + lat + "; Long: " + lon;
    }
}
