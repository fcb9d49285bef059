/*
 * Formats numbers in German notation, with dots for grouping and a comma for decimals.
 * getCurrencyToString fixes the fraction digits to the given count and appends " €".
 * getNumberToString parses a plain decimal string and keeps up to two fraction digits.
 */
package de.norbenor.core.utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number formatting in German notation.
 */
public class NumberUtil {

    /**
     * e.g. (250000, 0) -> "250.000 €", (12.5, 2) -> "12,50 €"
     */
    public static String getCurrencyToString(double value, int decimals) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.GERMANY);
        format.setGroupingUsed(true);
        format.setMinimumFractionDigits(decimals);
        // Minimum and maximum are equal, so exactly decimals digits are shown, padding with zeros
        // as in 12,50.
        format.setMaximumFractionDigits(decimals);
        return format.format(value) + " €";
    }

    /**
     * e.g. "1500" -> "1.500", "1500.5" -> "1.500,5"; an unreadable value is returned unchanged.
     */
    public static String getNumberToString(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "";
        }
        try {
            NumberFormat format = NumberFormat.getNumberInstance(Locale.GERMANY);
            format.setGroupingUsed(true);
            // Only a maximum is set, so trailing zeros drop, e.g. "1500.50" becomes "1.500,5".
            format.setMaximumFractionDigits(2);
            // parseDouble expects a dot as the decimal separator, so "1500,5" is unreadable and
            // comes back unchanged.
            return format.format(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
