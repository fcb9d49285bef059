package de.norbenor.core.vo;

/**
 * Common part of every REST response.
 */
public class RestResponseBase {

    public int status = 0;
    public boolean success = false;
    public String error;

    public RestResponseBase() {
    }
}
