/*
 * Puts values into views with null checks, so callers can pass views that may be absent. A null
 * view makes each method do nothing, null strings become "", and int overloads go through
 * String.valueOf. A spinner's selection changes only for a matching item or an in-range position.
 */
package de.norbenor.core.utils;

import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Small helpers to put values into views.
 */
public class ViewHelper {

    /**
     * Passes the Spanned as is, so its styling spans are kept.
     */
    public static void setTextViewValue(Spanned value, TextView textView) {
        if (textView != null) {
            textView.setText(value);
        }
    }

    public static void setTextViewValue(String value, TextView textView) {
        if (textView != null) {
            // A null value clears the view rather than showing the text "null".
            textView.setText(value == null ? "" : value);
        }
    }

    public static void setTextViewValue(int value, TextView textView) {
        // A zero is shown as "0", not left blank.
        setTextViewValue(String.valueOf(value), textView);
    }

    public static void setTextInputValue(String value, EditText editText) {
        if (editText != null) {
            editText.setText(value == null ? "" : value);
        }
    }

    public static void setTextInputValue(int value, EditText editText) {
        setTextInputValue(String.valueOf(value), editText);
    }

    /**
     * Selects the first item whose text equals the value; nothing changes if none does.
     */
    public static void setSpinnerValue(String value, Spinner spinner) {
        // Without an adapter there are no items to compare, so nothing happens.
        if (spinner == null || value == null || spinner.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            // Compares each item's toString exactly and case-sensitively; with duplicate texts the
            // first one wins.
            if (item != null && value.equals(item.toString())) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Selects the item at the position, if the spinner has it.
     */
    public static void setSpinnerValue(int position, Spinner spinner) {
        if (spinner != null && spinner.getAdapter() != null
                && position >= 0 && position < spinner.getAdapter().getCount()) {
            spinner.setSelection(position);
        }
    }

    /**
     * Shows the text view only when the list is empty.
     */
    public static void showTextOnEmptyList(TextView textView, ArrayList<?> list) {
        if (textView != null) {
            // A null list counts as empty; GONE also frees the view's space in the layout.
            textView.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public static void setButtonEnabled(Button button, boolean isEnabled) {
        if (button != null) {
            button.setEnabled(isEnabled);
        }
    }
}
