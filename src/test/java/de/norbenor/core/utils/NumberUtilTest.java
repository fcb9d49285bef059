/*
 * Pins the German currency text: dot grouping, comma decimals, a space and the euro sign.
 */
package de.norbenor.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** NumberUtil's German currency text (ground values, quick values, prices). */
public class NumberUtilTest {

    @Test
    public void currencyHasGermanGroupingCommaFixedDecimalsAndEuroSign() {
        assertEquals("250.000 €", NumberUtil.getCurrencyToString(250000, 0));
        // With 0 decimals 4530.6 rounds up to 4.531, and 1234567.891 with 2 decimals ends in ,89.
        assertEquals("4.531 €", NumberUtil.getCurrencyToString(4530.6, 0));
        assertEquals("12,50 €", NumberUtil.getCurrencyToString(12.5, 2));
        assertEquals("1.234.567,89 €", NumberUtil.getCurrencyToString(1234567.891, 2));
        assertEquals("0,00 €", NumberUtil.getCurrencyToString(0, 2));
    }
}
