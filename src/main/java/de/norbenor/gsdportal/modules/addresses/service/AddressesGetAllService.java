/*
 * Builds a GET request on the objects/plots route with no id or body. Its response type parameter
 * is PlotAddressesRestResponse, which holds a list of PlotAddress.
 */
package de.norbenor.gsdportal.modules.addresses.service;

import android.util.Log;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddressesRestResponse;

public class AddressesGetAllService extends GsdServiceRepositoryBase<PlotAddressesRestResponse> {

    @Override
    public void iniRestService() {
        try {
            GsdPortalRestService restService = new GsdPortalRestService();
            restService.setReqGET().setRequestRoute("objects/plots");
            this.restService = restService.create();
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so this method gives the caller no signal of
            // failure.
            Log.e("GSD ERROR", "AddressesGetAllService -> iniRestService()");
            e.printStackTrace();
        }
    }

}
