// Stand-in for MPAndroidChart's AxisBase.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {

    private IAxisValueFormatter valueFormatter;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /**
     * Null until set, unlike the library, which falls back to a default formatter.
     */
    public IAxisValueFormatter getValueFormatter() {
        return this.valueFormatter;
    }
}
