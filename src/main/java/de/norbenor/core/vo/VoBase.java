/*
 * Holds the id, created_at and updated_at fields common to backend value objects and formats those
 * timestamps. getFormattedDateTime trims the text and passes it to parseDateTime. That method
 * normalises ISO forms by dropping a trailing Z, the fractional seconds and the T, then tries
 * three patterns strictly. The parsed date is reformatted with the caller's pattern.
 */
package de.norbenor.core.vo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of all value objects filled from the backend.
 */
public class VoBase {

    public int id = 0;
    public String created_at = "";
    public String updated_at = "";

    public VoBase() {
    }

    /**
     * Formats a backend timestamp ("yyyy-MM-dd HH:mm:ss" or ISO "yyyy-MM-dd'T'HH:mm:ss[.SSSSSS]Z")
     * with the given pattern (the time is shown as sent); "" if the value is empty or unreadable.
     */
    protected String getFormattedDateTime(String value, String outFormat) {
        // A null output pattern gives "" just like an empty value.
        if (value == null || value.trim().isEmpty() || outFormat == null) {
            return "";
        }
        try {
            Date date = this.parseDateTime(value.trim());
            if (date == null) {
                return "";
            }
            // An invalid output pattern throws IllegalArgumentException, which the catch below
            // turns into "".
            return new SimpleDateFormat(outFormat, Locale.GERMANY).format(date);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    public String getFormattedCreatedAt(String format) {
        return this.getFormattedDateTime(this.created_at, format);
    }

    private Date parseDateTime(String value) {
        String text = value;
        if (text.contains("T")) {
            if (text.endsWith("Z")) {
                text = text.substring(0, text.length() - 1);
            }
            int dot = text.indexOf('.');
            // Cuts at the first dot, so only a seconds fraction is removed.
            if (dot > 0) {
                text = text.substring(0, dot);
            }
            text = text.replace('T', ' ');
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.GERMANY);
            // Non-lenient parsing rejects impossible values such as month 13 instead of rolling
            // them over.
            parser.setLenient(false);
            try {
                Date date = parser.parse(text);
                // The round trip rejects partial or loosely written matches, e.g. an hour written
                // as "9:05" formats back as "09:05" and fails, so the next pattern is tried.
                if (date != null && parser.format(date).equals(text)) {
                    return date;
                }
            } catch (ParseException ignored) {
            }
        }
        // Null when no pattern matches, which the caller reports as "".
        return null;
    }
}
