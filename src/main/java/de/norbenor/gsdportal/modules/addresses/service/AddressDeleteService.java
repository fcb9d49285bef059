/*
 * Builds a DELETE request for one plot by appending the id set through setAddressId to the
 * objects/plots route.
 */
package de.norbenor.gsdportal.modules.addresses.service;

import android.util.Log;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;

/**
 * Delete address
 */

public class AddressDeleteService extends GsdServiceRepositoryBase<RestResponseBase> {

    /**
     * Defaults to 0, so without setAddressId the route is objects/plots/0.
     */
    int addressId = 0;

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    @Override
    public void iniRestService() {
        try {
            GsdPortalRestService restService = new GsdPortalRestService();
            // For id 42 the route becomes objects/plots/42. The id is read when this method runs,
            // so it must be set first.
            restService.setReqDELETE().setRequestRoute("objects/plots/" + addressId);
            this.restService = restService.create();
        } catch (Exception e) {
            Log.e("GSD ERROR", "AddressDeleteService -> iniRestService()");
            e.printStackTrace();
        }
    }


}
