package de.norbenor.core.vo;

/**
 * Response of a check request (e.g. username available).
 */
public class CheckRestResponse extends RestResponseBase {

    public boolean valid = false;

    public CheckRestResponse() {
    }
}
