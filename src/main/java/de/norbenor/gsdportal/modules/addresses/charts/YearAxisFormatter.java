/*
 * Turns chart axis values into year labels.
 */
package de.norbenor.gsdportal.modules.addresses.charts;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class YearAxisFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The fraction is truncated, so 2019.7 shows as "2019".
        int year = (int) value;
        return String.valueOf(year);
    }
}
