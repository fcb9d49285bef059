/*
 * Holds the shared state of the address module: the list of plot addresses shown by
 * PlotAddressAdapter and the selected plot address read by the fragments. It sorts the list by id,
 * turns a coordinate into an Address through the platform Geocoder, and builds the display strings
 * for street, city and ground value. The list is handed out as the live object, so fills, sorts
 * and reset change what every reader sees. reset empties the list and replaces the selection with
 * a blank PlotAddress.
 */
package de.norbenor.gsdportal.modules.addresses.model;

import android.content.Context;
import android.location.Geocoder;
import android.util.Log;

import de.norbenor.core.model.IGsdViewModel;
import de.norbenor.core.utils.NumberUtil;
import de.norbenor.gsdportal.modules.addresses.vo.GeoLocation;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.properties.vo.Property;
import de.norbenor.gsdportal.vo.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AddressesViewModel implements IGsdViewModel {

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static final AddressesViewModel ourInstance = new AddressesViewModel();
    private final ArrayList<PlotAddress> plotAddresses;
    /**
     * Starts as a blank PlotAddress rather than null, so readers only meet null after
     * setSelectedPlotAddress(null).
     */
    private PlotAddress oPlotAddress;

    public static AddressesViewModel getInstance() {
        return ourInstance;
    }

    /**
     * Creates a new Instance of this singleton class
     */
    private AddressesViewModel() {
        this.plotAddresses = new ArrayList<>();
        this.oPlotAddress = new PlotAddress();
    }

    public PlotAddress getSelectedPlotAddress() {
        return oPlotAddress;
    }

    public void setSelectedPlotAddress(PlotAddress plotAddress) {
        this.oPlotAddress = plotAddress;
    }

    public ArrayList<PlotAddress> getPlotAddresses() {
        return plotAddresses;
    }

    /**
     * Sorts in place; descending order just swaps the compared arguments. List.sort is stable, so
     * entries with equal ids keep their relative order.
     */
    public void sortAddressesById(boolean isAscending) {
        if (isAscending) {
            plotAddresses.sort(new Comparator<PlotAddress>() {
                @Override
                public int compare(PlotAddress o1, PlotAddress o2) {
                    return Float.compare(o1.id, o2.id);
                }
            });
        } else {
            plotAddresses.sort(new Comparator<PlotAddress>() {
                @Override
                public int compare(PlotAddress o1, PlotAddress o2) {
                    return Float.compare(o2.id, o1.id);
                }
            });
        }
    }

    /**
     * Reset to starting Data
     */
    public void reset() {
        this.plotAddresses.clear();
        this.oPlotAddress = new PlotAddress();
    }

    /**
     * An Address is returned in every case: when the lookup throws an IOException or finds
     * nothing, the new object comes back unfilled. getFromLocation runs synchronously and asks for
     * at most one result.
     */
    public Address getAddressByGeoLocation(Context context, double lat, double lon) {
        Address address = new Address();

        try {
            Geocoder geo = new Geocoder(context);
            List<android.location.Address> addresses = geo.getFromLocation(lat, lon, 1);

            if (addresses != null && !addresses.isEmpty()) {
                android.location.Address addressFound = addresses.get(0);

                address.addressLine = addressFound.getAddressLine(0);
                address.street = addressFound.getThoroughfare();
                address.housenumber = addressFound.getSubThoroughfare();
                address.zip = addressFound.getPostalCode();
                String locality = addressFound.getLocality();
                // Removes the administrative prefix, e.g. "Verbandsgemeinde Nordtal" becomes
                // "Nordtal"; replace removes that text anywhere in the name, not only at the
                // start.
                address.city = (null != locality) ? locality.replace("Verbandsgemeinde ", "") : null;
                address.country = addressFound.getCountryName();
                address.countryCode = addressFound.getCountryCode();
            }


        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("GSD ERROR", "Geocoder.getFromLocation()");
        }


        return address;
    }

    /**
     * Composed Street with Housenumber as display String
     *
     * @param oAddress {@link Address}
     * @return Calculated String
     */
    public String getAddressStreet(Address oAddress) {
        String strStreet = "";

        // Both parts are required: a street with a null house number yields an empty string, not
        // the street alone.
        if ((null != oAddress) && (null != oAddress.street) && (null != oAddress.housenumber)) {
            strStreet = oAddress.street + " " + oAddress.housenumber;
        }

        return strStreet;
    }

    /**
     * Composed Zip Code with City as display String
     *
     * @param oAddress {@link Address}
     * @return Calculated String
     */
    public String getAddressCity(Address oAddress) {
        String strCity = "";

        // Same rule as the street: zip and city are joined with one space, and a missing part
        // gives an empty string.
        if ((null != oAddress) && (null != oAddress.zip) && (null != oAddress.city)) {
            strCity = oAddress.zip + " " + oAddress.city;
        }

        return strCity;
    }

    public String getSelectedAddressGvAsString() {
        String strReturn = "";

        // Returns "" only when the selection was set to null, whereas getAddressGvAsString itself
        // answers "---" for a null address.
        if (null != this.oPlotAddress) {
            strReturn = this.getAddressGvAsString(this.oPlotAddress);
        }

        return strReturn;
    }

    public String getAddressGvAsString(PlotAddress plotAddress) {
        String strReturn = "---";

        if (null != plotAddress) {
            // The exact value is used only when it was bought; otherwise, or when gv_exact is
            // null, the min-max range is tried. parseDouble is not guarded here, so a non-numeric
            // string throws to the caller.
            if (plotAddress.gv_bought && (null != plotAddress.gv_exact)) {
                strReturn = NumberUtil.getCurrencyToString(
                        Double.parseDouble(plotAddress.gv_exact), 0);
            } else if ((null != plotAddress.gv_min) && (null != plotAddress.gv_max)) {

                // The euro sign is stripped from the minimum so the combined text carries it once,
                // after the maximum.
                String strMinGv = NumberUtil.getCurrencyToString(
                        Double.parseDouble(plotAddress.gv_min), 0
                ).replace("€", "");

                String strMaxGv = NumberUtil.getCurrencyToString(
                        Double.parseDouble(plotAddress.gv_max), 0
                );

                strReturn = strMinGv + "- " + strMaxGv;
            }
        }

        return strReturn;
    }

    /**
     * Returns a flag if the chosen address has a {@link GeoLocation}.
     * It must be available and both the lat and lon attributes must be non-empty.
     *
     * @return True if a {@link GeoLocation} available else false
     */
    public boolean hasSelectedAddressGeoPos() {
        boolean hasGeoPos = false;

        if ((null != this.oPlotAddress) && (null != this.oPlotAddress.geolocation)) {
            GeoLocation geoLocation = this.oPlotAddress.geolocation;
            if ((null != geoLocation.lat) && (geoLocation.lat.length() > 0) &&
                    (null != geoLocation.lon) && (geoLocation.lon.length() > 0)) {
                hasGeoPos = true;
            }
        }

        return hasGeoPos;
    }

    public boolean hasSelectedAddressAnObjectProperty() {
        return this.hasAddressAnObjectProperty(this.oPlotAddress);
    }

    public boolean hasAddressAnObjectProperty(PlotAddress plotAddress) {
        boolean isProperty = false;

        if ((null != plotAddress) && (null != plotAddress.object_properties)) {
            // An empty list counts as no property, so after a true result callers can read element
            // 0.
            isProperty = plotAddress.object_properties.size() > 0;
        }

        return isProperty;
    }

    /**
     * Returns null when the selection has no property, so callers check before reading its
     * feature.
     */
    public Property getSelectedAddressFirstObjectProperty() {
        Property property = null;

        if (this.hasSelectedAddressAnObjectProperty()) {
            property = this.oPlotAddress.object_properties.get(0);
        }

        return property;
    }

    public Property getAddressFirstObjectProperty(PlotAddress plotAddress) {
        Property property = null;

        if (this.hasAddressAnObjectProperty(plotAddress)) {
            property = plotAddress.object_properties.get(0);
        }

        return property;
    }

    public boolean isSelectedAddressObjectPropertyModernized() {
        boolean isModernized = false;

        if (this.hasSelectedAddressAnObjectProperty()) {
            // Counts as modernised when the first property's sanitize_year has more than two
            // characters, e.g. "1998"; a missing feature, a null year or a value like "0" gives
            // false.
            if ((null != this.getSelectedAddressFirstObjectProperty().feature) &&
                    (null != this.getSelectedAddressFirstObjectProperty().feature.sanitize_year) &&
                    (this.getSelectedAddressFirstObjectProperty().feature.sanitize_year.length() > 2)) {
                isModernized = true;
            }
        }

        return isModernized;
    }

}
