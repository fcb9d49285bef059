/*
 * Builds a GET request for one attachment's file. The route is fixed when iniRestService runs, so
 * setAttachmentId must come first.
 */
package de.norbenor.gsdportal.modules.attachments.service;

import android.util.Log;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentDownloadRestResponse;

public class AttachmentDownloadService  extends GsdServiceRepositoryBase<AttachmentDownloadRestResponse> {
    int attachmentId = 0;

    public void setAttachmentId(int attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    @Override
    public void iniRestService()
    {
        try
        {
            GsdPortalRestService service = new GsdPortalRestService();
            // Example: id 42 gives the route attachments/42/download; without a setter call the id
            // stays 0.
            service.setReqGET()
                    .setRequestRoute("attachments/" + attachmentId + "/download");
            this.restService = service.create();
        }
        catch (Exception ex)
        {
            // Any failure is logged and restService is left unassigned.
            Log.e("GSD ERROR", "AttachmentDownloadService -> iniRestService()");
            ex.printStackTrace();
        }
    }

}
