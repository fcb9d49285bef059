/*
 * Builds a multipart upload from the caller's route plus a file part and form fields taken from
 * the AttachmentUploadRequest. setData must be called before iniRestService reads these values.
 */
package de.norbenor.gsdportal.modules.attachments.service;

import android.util.Log;

import de.norbenor.core.service.GsdServiceRepositoryBase;
import de.norbenor.gsdportal.http.GsdPortalFileService;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentUploadRequest;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentUploadRestResponse;

public class AttachmentUploadService extends GsdServiceRepositoryBase<AttachmentUploadRestResponse> {
    String requestRoute;
    AttachmentUploadRequest uploadRequest;

    /**
     * Stores both values without checks; a null request makes iniRestService fail on its first
     * field access and end in the catch block.
     */
    public void setData(String requestRoute, AttachmentUploadRequest uploadRequest)
    {
        this.requestRoute = requestRoute;
        this.uploadRequest = uploadRequest;
    }

    @Override
    public void iniRestService()
    {
        try
        {
            GsdPortalFileService service = new GsdPortalFileService();
            service.addFilePart("files", this.uploadRequest.files);
            service.setRequestRoute(this.requestRoute);
            // id is not declared in AttachmentUploadRequest, so it comes from a field inherited
            // through VoBase.
            service.addFormField("id", this.uploadRequest.id);
            service.addFormField("title", this.uploadRequest.title);
            service.addFormField("plot_id", this.uploadRequest.plot_id);
            service.addFormField("group_id", this.uploadRequest.group_id);
            // Example: exclude true is sent as 0.
            service.addFormField("exclude", this.uploadRequest.exclude ? 0 : 1);  // flag is sent inverted
            this.restService = service.create();
        }
        catch (Exception ex)
        {
            // Any exception is logged and restService stays unassigned.
            Log.e("GSD ERROR", "AttachmentUploadService -> iniRestService()");
            ex.printStackTrace();
        }
    }

}
