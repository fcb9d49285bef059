/*
 * Builds a GET request that lists all attachments of one plot, using the plot id set before
 * iniRestService runs.
 */
package de.norbenor.gsdportal.modules.attachments.service;

import android.util.Log;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentsRestResponse;

public class AttachmentsGetAllService extends GsdServiceRepositoryBase<AttachmentsRestResponse> {
    int plotId = 0;

    public void setPlotId(int plotId)
    {
        this.plotId = plotId;
    }

    @Override
    public void iniRestService()
    {
        try
        {
            GsdPortalRestService service = new GsdPortalRestService();
            // Example: plot 7 gives attachments/plots/7; if the id was never set, the route ends
            // in 0.
            service.setReqGET()
                    .setRequestRoute("attachments/plots/" + plotId);
            this.restService = service.create();
        }
        catch (Exception ex)
        {
            // On any exception the error is logged and restService stays unassigned.
            Log.e("GSD ERROR", "AttachmentsGetAllService -> iniRestService()");
            ex.printStackTrace();
        }
    }

}
