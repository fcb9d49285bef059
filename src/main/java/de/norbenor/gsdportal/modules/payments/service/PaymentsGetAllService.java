/*
 * Builds the GET request for the "payments/user" route, which takes no parameter from this class,
 * and its reply maps to PaymentsRestResponse.
 */
package de.norbenor.gsdportal.modules.payments.service;

import android.util.Log;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.payments.vo.PaymentsRestResponse;

public class PaymentsGetAllService extends GsdServiceRepositoryBase<PaymentsRestResponse> {

    @Override
    public void iniRestService() {
        try {
            GsdPortalRestService restService = new GsdPortalRestService();
            restService.setReqGET().setRequestRoute("payments/user");
            this.restService = restService.create();
        }
        catch (Exception e) {
            Log.e("GSD ERROR","PaymentsGetAllService -> iniRestService()");
            e.printStackTrace();
        }
    }
}
