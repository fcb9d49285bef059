/*
 * Builds a POST request to the orders route. Its JSON body carries a plot id and an article id
 * supplied through setData.
 */
package de.norbenor.gsdportal.modules.addresses.service;

import android.util.Log;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddressRestResponse;

import org.json.JSONObject;

/**
 * Order ground values for a plot
 *
 */

public class AddressOrderGroundValuesService extends GsdServiceRepositoryBase<PlotAddressRestResponse> {

    /**
     * Both default to 0 until setData is called.
     */
    private int plotId, articleId;

    public void setData(int plotId, int artId) {
        this.plotId = plotId;
        this.articleId = artId;
    }

    @Override
    public void iniRestService() {
        try {
            GsdPortalRestService restService = new GsdPortalRestService();
            // The body is built by hand rather than with Gson, so its keys are exactly plot_id and
            // article_id. For plot 7 and article 2 the body is {"plot_id":7,"article_id":2}.
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("plot_id", plotId);
            jsonParam.put("article_id", articleId);

            this.restService = restService.setReqPOST().create("orders", jsonParam);
        } catch (Exception e) {
            Log.e("GSD ERROR", "AddressOrderGroundValuesService -> iniRestService()");
            e.printStackTrace();
        }
    }


}
