/*
 * Value object for one property, exchanged as JSON. The constructor always sets feature to an
 * empty PropertyFeature, so a freshly built Property never has a null feature.
 */
package de.norbenor.gsdportal.modules.properties.vo;

import de.norbenor.core.vo.VoBase;

/**
 * Property
 */
public class Property extends VoBase {

    public int plot_id = 0;
    private String quick_value = "";
    public String assessment = "";

    public String main_image = "";

    public PropertyFeature feature;

    public Property() {
        super();
        this.feature = new PropertyFeature();
    }

    /**
     * @return the quick value, never null
     */
    public String getQuickValue() {
        // The field can still become null, for example through setQuickValue(null), so the getter
        // maps null to "".
        return this.quick_value == null ? "" : this.quick_value;
    }


    public void setQuickValue(String quickValue) {
        this.quick_value = quickValue;
    }

}
