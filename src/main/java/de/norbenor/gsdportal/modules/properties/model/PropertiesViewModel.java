/*
 * Holds the app-wide list of properties and the currently selected one in a single, eagerly
 * created instance reached through getInstance. Callers change the returned list directly. reset
 * empties the list and replaces the selection with a fresh empty Property rather than null.
 */
package de.norbenor.gsdportal.modules.properties.model;

import de.norbenor.core.model.IGsdViewModel;
import de.norbenor.gsdportal.modules.properties.vo.Property;

import java.util.ArrayList;

public class PropertiesViewModel implements IGsdViewModel {

    private static final PropertiesViewModel ourInstance = new PropertiesViewModel();

    public static PropertiesViewModel getInstance() {
        return ourInstance;
    }

    private final ArrayList<Property> properties;
    private Property selectedProperty;

    private PropertiesViewModel() {
        this.properties = new ArrayList<>();
    }


    public void setSelectedProperty(Property selectedProperty) {
        this.selectedProperty = selectedProperty;
    }


    /**
     * Returns null until setSelectedProperty or reset has been called.
     */
    public Property getSelectedProperty() {
        return this.selectedProperty;
    }


    public ArrayList<Property> getProperties() {
        return this.properties;
    }


    @Override
    public void reset() {
        this.properties.clear();
        this.selectedProperty = new Property();
    }


    public boolean isSelectedPropertyModernized() {
        return isPropertyModernized(this.selectedProperty);
    }


    /**
     * A property counts as modernized when it has a sanitize year longer than two characters.
     */
    public boolean isPropertyModernized(Property property) {

        // Each level is checked for null before length is read: "1995" counts as modernized, while
        // the default "" or any value of two characters or fewer does not.
        return (
            property != null
                && property.feature != null
                && property.feature.sanitize_year != null
                && property.feature.sanitize_year.length() > 2
        );

    }


    /**
     * @return the first property, or an empty one if there is none
     */
    public Property getFirstProperty() {
        // Never returns null; with an empty list the returned Property is new and not added to the
        // list, so changes made to it are not kept.
        if(this.properties.size() > 0) {
            return this.properties.get(0);
        } else {
            return new Property();
        }
    }
}
