/*
 * Replaces android.location.Geocoder in Robolectric tests, so that geocoding code in the app gets
 * scripted answers. The constructor does nothing. Each name look-up appends its query to the
 * static queries list, and both look-ups return the static results list. A test calls answer()
 * before the code under test geocodes, then reads queries to see what was asked. Because both
 * fields are static, every Geocoder instance shares them.
 */
package de.norbenor.gsdportal.modules.addresses;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Answers the app's own Geocoder instances (SDK 35's synchronous look-ups aren't covered by ShadowGeocoder). */
@Implements(Geocoder.class)
public class GeocoderShadow {

    static final List<String> queries = new ArrayList<>();
    static List<Address> results = new ArrayList<>();

    @Implementation
    protected void __constructor__(Context context, Locale locale) {
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        queries.add(locationName);
        // Returns the shared list itself, so a caller that changes it also changes what later
        // look-ups get.
        return results;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return results;
    }

    /** Makes the single answer of both look-ups. */
    static void answer(double lat, double lon, String street, String zip, String city, String countryCode) {
        Address a = new Address(Locale.GERMANY);
        a.setLatitude(lat);
        a.setLongitude(lon);
        a.setThoroughfare(street);
        a.setSubThoroughfare("1");
        a.setPostalCode(zip);
        a.setLocality(city);
        a.setCountryCode(countryCode);
        // With street "Teststraße", zip "80331" and city "München", the line reads "Teststraße 1,
        // 80331 München", since the house number is always "1".
        a.setAddressLine(0, street + " 1, " + zip + " " + city);
        // Clearing here lets queries hold only the look-ups made after this answer was set.
        queries.clear();
        results = new ArrayList<>(List.of(a));
    }
}
