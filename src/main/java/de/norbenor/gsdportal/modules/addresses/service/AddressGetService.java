/*
 * Builds a GET request that fetches a single plot by appending the id from setAddressId to the
 * objects/plots route.
 */
package de.norbenor.gsdportal.modules.addresses.service;

import android.util.Log;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddressRestResponse;

public class AddressGetService extends GsdServiceRepositoryBase<PlotAddressRestResponse> {

    /**
     * Stays at 0 unless setAddressId is called first, which gives the route objects/plots/0.
     */
    int addressId = 0;

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    @Override
    public void iniRestService() {
        try {
            GsdPortalRestService restService = new GsdPortalRestService();
            restService.setReqGET().setRequestRoute("objects/plots/" + addressId);
            this.restService = restService.create();
        } catch (Exception e) {
            Log.e("GSD ERROR", "AddressGetService -> iniRestService()");
            e.printStackTrace();
        }
    }

}
