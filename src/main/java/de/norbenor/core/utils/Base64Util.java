/*
 * Converts strings to and from Base64 of their UTF-8 bytes on a single line. Null or empty input
 * gives "" in both directions, and decrypt also returns "" for text that is not valid Base64.
 */
package de.norbenor.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding of stored values (no encryption).
 */
public class Base64Util {

    public static String encrypt(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
