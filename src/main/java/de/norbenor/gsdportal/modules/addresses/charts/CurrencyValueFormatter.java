/*
 * Labels chart values as whole euros for the charting library.
 */
package de.norbenor.gsdportal.modules.addresses.charts;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CurrencyValueFormatter implements IValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                    ViewPortHandler viewPortHandler) {
        // The cast truncates toward zero: 1234.9 becomes "1234€", with no thousands separator.
        return (int) value + "€";
    }
}
