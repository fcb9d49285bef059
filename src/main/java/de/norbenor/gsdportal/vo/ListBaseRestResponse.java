/*
 * Generic response whose data list starts empty, so getObjects returns an empty list rather than
 * null until data is replaced.
 */
package de.norbenor.gsdportal.vo;

import de.norbenor.core.vo.RestResponseBase;

import java.util.ArrayList;

public class ListBaseRestResponse<T> extends RestResponseBase {

    public ListBaseRestResponse() {

        this.data = new ArrayList<>();
    }

    //region Properties

    public ArrayList<T> data;

    //endregion Properties

    //region Publics

    public  ArrayList<T> getObjects() {
        return this.data;
    }

    //endregion Publics
}
