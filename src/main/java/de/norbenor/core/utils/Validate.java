package de.norbenor.core.utils;

import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Input checks; the given message is shown on the failing view as its error.
 */
public class Validate {

    /** IBAN length per country (SEPA countries). */
    private static final HashMap<String, Integer> IBAN_LENGTHS = new HashMap<>();

    static {
        String[] lengths = {
                "AD24", "AT20", "BE16", "BG22", "CH21", "CY28", "CZ24", "DE22", "DK18", "EE20",
                "ES24", "FI18", "FR27", "GB22", "GI23", "GR27", "HR21", "HU28", "IE22", "IS26",
                "IT27", "LI21", "LT20", "LU20", "LV21", "MC27", "MT31", "NL18", "NO15", "PL28",
                "PT25", "RO24", "SE24", "SI19", "SK24", "SM27", "VA22"
        };
        for (String item : lengths) {
            IBAN_LENGTHS.put(item.substring(0, 2), Integer.parseInt(item.substring(2)));
        }
    }

    private static String getText(TextView view) {
        return view.getText() == null ? "" : view.getText().toString().trim();
    }

    /**
     * Marks every empty field with the message.
     *
     * @return true if at least one field is empty
     */
    public static boolean isEmpty(ArrayList<EditText> editTexts, String message) {
        boolean isOneEmpty = false;
        for (EditText editText : editTexts) {
            if (getText(editText).isEmpty()) {
                editText.setError(message);
                isOneEmpty = true;
            }
        }
        return isOneEmpty;
    }

    /**
     * @return true if the spinner's first entry ("please choose") is selected
     */
    public static boolean isZero(Spinner spinner, String message) {
        if (spinner.getSelectedItemPosition() <= 0) {
            View selectedView = spinner.getSelectedView();
            if (selectedView instanceof TextView) {
                ((TextView) selectedView).setError(message);
            }
            return true;
        }
        return false;
    }

    /**
     * @return true if at least one spinner has its first entry selected
     */
    public static boolean isZero(ArrayList<Spinner> spinners, String message) {
        boolean isOneZero = false;
        for (Spinner spinner : spinners) {
            if (isZero(spinner, message)) {
                isOneZero = true;
            }
        }
        return isOneZero;
    }

    /**
     * @return true if the field holds a valid e-mail address
     */
    public static boolean isEmailValid(EditText editText, String message) {
        String email = getText(editText);
        if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        }
        editText.setError(message);
        return false;
    }

    /**
     * Checks country code, length and the mod-97 check digits; spaces are ignored.
     *
     * @return true if the field holds a valid IBAN
     */
    public static boolean isIbanValid(EditText editText, String message) {
        String iban = getText(editText).replace(" ", "").toUpperCase(Locale.ROOT);
        boolean isValid = false;

        if (iban.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]+")) {
            Integer length = IBAN_LENGTHS.get(iban.substring(0, 2));
            if (length != null && iban.length() == length) {
                String rearranged = iban.substring(4) + iban.substring(0, 4);
                StringBuilder digits = new StringBuilder();
                for (char c : rearranged.toCharArray()) {
                    digits.append(Character.getNumericValue(c));
                }
                isValid = new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
            }
        }

        if (!isValid) {
            editText.setError(message);
        }
        return isValid;
    }

    /**
     * @return true if at least one box is ticked; else every box gets the message
     */
    public static boolean minOneSelected(ArrayList<CheckBox> checkBoxes, String message) {
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                for (CheckBox box : checkBoxes) {
                    box.setError(null);
                }
                return true;
            }
        }
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setError(message);
        }
        return false;
    }

    /**
     * @return true if the field holds a four-digit year not after the current year
     */
    public static boolean yearIsValid(EditText editText) {
        String year = getText(editText);
        return year.matches("[0-9]{4}")
                && Integer.parseInt(year) <= Calendar.getInstance().get(Calendar.YEAR);
    }
}
