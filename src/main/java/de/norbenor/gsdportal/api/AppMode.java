/*
 * Enumerates the three application modes as the constants DEBUG, TEST and LIVE.
 */
package de.norbenor.gsdportal.api;

public enum AppMode {
    DEBUG,
    TEST,
    LIVE
}
