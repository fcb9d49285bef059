// Stand-in for MPAndroidChart's Description.
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    /**
     * Stored only; nothing here draws a description, unlike the library.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
