/*
 * Builds the GET request that lists the funds of one property, with the property id as the last
 * path segment.
 */
package de.norbenor.gsdportal.modules.funds.service;

import android.util.Log;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.funds.vo.FundsRestResponse;

public class FundsGetAllService extends GsdServiceRepositoryBase<FundsRestResponse> {
    /**
     * Defaults to 0, which gives the route "funds/objects/0" when setPropertyId is not called.
     */
    int propertyId = 0;

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    @Override
    public void iniRestService() {
        try {
            GsdPortalRestService restService = new GsdPortalRestService();
            // For propertyId 42 the route becomes "funds/objects/42".
            restService.setReqGET().setRequestRoute("funds/objects/" + propertyId);
            this.restService = restService.create();
        }
        catch (Exception e) {
            Log.e("GSD ERROR","FundsGetAllService -> iniRestService()");
            e.printStackTrace();
        }
    }
}
