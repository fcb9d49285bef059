/*
 * Builds a POST request to the objects/plots route. The JSON body is the PlotAddress given to
 * setData, serialized by Gson, so setData must run before iniRestService.
 */
package de.norbenor.gsdportal.modules.addresses.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddressRestResponse;

/**
 * Create Address
 *
 */

public class AddressCreateService extends GsdServiceRepositoryBase<PlotAddressRestResponse> {

    private PlotAddress plotAddress;

    public void setData(PlotAddress pa) {
        plotAddress = pa;
    }

    @Override
    public void iniRestService() {
        try {
            // Convert Object to JSON String
            Gson gson = new GsonBuilder().create();

            GsdPortalRestService restService = new GsdPortalRestService();
            // Default Gson uses the Java field names, such as gv_min, as the JSON keys.
            restService.setJsonParam(gson.toJson(plotAddress));
            restService.setReqPOST().setRequestRoute("objects/plots");
            this.restService = restService.create();
        } catch (Exception e) {
            Log.e("GSD ERROR", "CreateNewAddressService -> iniRestService()");
            e.printStackTrace();
        }
    }


}
