// Stand-in for MPAndroidChart's Legend.
package com.github.mikephil.charting.components;

public class Legend {

    private float textSize = 10f;

    /**
     * No 6 to 24 clamp or dp-to-pixel conversion here, unlike the library.
     */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return this.textSize;
    }
}
