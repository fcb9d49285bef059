/*
 * Builds the POST request that sends one fund as JSON to the "funds" route.
 * ServiceManagerFunds.create sets the fund before calling execute, since iniRestService serializes
 * whatever fund is set at that moment.
 */
package de.norbenor.gsdportal.modules.funds.service;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.funds.vo.Fund;

public class FundCreateService extends GsdServiceRepositoryBase<RestResponseBase> {
    private Fund fund;

    public void setFund(Fund fund) {
        this.fund = fund;
    }

    @Override
    public void iniRestService() {
        try {
            Gson gson = new GsonBuilder().create();

            GsdPortalRestService restService = new GsdPortalRestService();
            restService.setJsonParam(gson.toJson(fund));
            restService.setReqPOST().setRequestRoute("funds");
            this.restService = restService.create();
        }
        catch (Exception e) {
            Log.e("GSD ERROR","FundCreateService -> iniRestService()");
            e.printStackTrace();
        }
    }
}
