/*
 * Runs Validate's input checks on real Robolectric widgets and checks both the returned result and
 * the error text that each check sets on the widgets.
 */
package de.norbenor.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Validate's input rules: required fields, spinner "please choose", e-mail, IBAN, check boxes, year. */
@RunWith(RobolectricTestRunner.class)
public class ValidateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an EditText on the application context, so each call gives a fresh widget with no
     * error set.
     */
    private EditText field(String text) {
        EditText editText = new EditText(this.context);
        editText.setText(text);
        return editText;
    }

    private boolean iban(String text) {
        return Validate.isIbanValid(field(text), "bad");
    }

    @Test
    public void isEmptyMarksOnlyEmptyFields() {
        EditText filled = field("x");
        EditText blank = field("  ");
        // isEmpty returns true when any field is empty, and whitespace-only text counts as empty;
        // only that field gets the message.
        assertTrue(Validate.isEmpty(new ArrayList<>(List.of(filled, blank)), "missing"));
        assertNull(filled.getError());
        assertEquals("missing", blank.getError().toString());
        assertFalse(Validate.isEmpty(new ArrayList<>(List.of(filled)), "missing"));
    }

    @Test
    public void isZeroOnFirstSpinnerEntry() {
        Spinner spinner = new Spinner(this.context);
        spinner.setAdapter(new ArrayAdapter<>(this.context, android.R.layout.simple_spinner_item,
                new String[]{"Bitte wählen", "Herr", "Frau"}));
        // Position 0, the default selection, is the please-choose entry and counts as no value.
        assertTrue(Validate.isZero(spinner, "none"));
        spinner.setSelection(2);
        assertFalse(Validate.isZero(spinner, "none"));
    }

    @Test
    public void isEmailValid() {
        // Surrounding spaces are accepted, while a missing domain or empty text fails and sets the
        // message.
        assertTrue(Validate.isEmailValid(field(" max@example.org "), "bad"));
        EditText noDomain = field("max@");
        assertFalse(Validate.isEmailValid(noDomain, "bad"));
        assertEquals("bad", noDomain.getError().toString());
        assertFalse(Validate.isEmailValid(field(""), "bad"));
    }

    @Test
    public void isIbanValidChecksCountryLengthAndCheckDigits() {
        // Lower case and spaces are accepted, and an Austrian 20-character IBAN passes. The
        // failures are a changed check digit, one character short of the German length, an unknown
        // country code and empty text.
        assertTrue(iban("de89 3704 0044 0532 0130 00"));
        assertTrue(iban("AT611904300234573201"));
        assertFalse(iban("DE88370400440532013000"));
        assertFalse(iban("DE8937040044053201300"));
        assertFalse(iban("XX89370400440532013000"));
        assertFalse(iban(""));
    }

    @Test
    public void minOneSelectedMarksAllOrClears() {
        CheckBox first = new CheckBox(this.context);
        CheckBox second = new CheckBox(this.context);
        ArrayList<CheckBox> boxes = new ArrayList<>(List.of(first, second));
        // With nothing checked, every box gets the message; once one box is checked the result is
        // true and the error on the others is cleared.
        assertFalse(Validate.minOneSelected(boxes, "select"));
        assertEquals("select", first.getError().toString());
        assertEquals("select", second.getError().toString());
        second.setChecked(true);
        assertTrue(Validate.minOneSelected(boxes, "select"));
        assertNull(first.getError());
    }

    @Test
    public void yearIsValidUpToCurrentYear() {
        // The upper bound follows the current calendar year, so the test needs no fixed year;
        // three digits or a non-digit fail.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertTrue(Validate.yearIsValid(field("1990")));
        assertTrue(Validate.yearIsValid(field(String.valueOf(year))));
        assertFalse(Validate.yearIsValid(field(String.valueOf(year + 1))));
        assertFalse(Validate.yearIsValid(field("990")));
        assertFalse(Validate.yearIsValid(field("19a0")));
    }
}
