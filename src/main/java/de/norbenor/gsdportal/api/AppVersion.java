/*
 * Enumerates the two application versions as the constants STANDARD and BUSINESS.
 */
package de.norbenor.gsdportal.api;

public enum AppVersion {
    STANDARD,
    BUSINESS
}
