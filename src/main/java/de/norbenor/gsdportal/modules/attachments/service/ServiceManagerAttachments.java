/*
 * Single entry point for attachment network calls. Each method creates a fresh service object,
 * hands it its parameters, then calls execute with the response class the reply is mapped into, so
 * no request state is shared between calls. The instance is created eagerly and looks up the
 * AppManager instance once in its constructor.
 */
package de.norbenor.gsdportal.modules.attachments.service;

import de.norbenor.gsdportal.AppManager;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentDownloadRestResponse;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentUploadRequest;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentUploadRestResponse;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentsRestResponse;

public class ServiceManagerAttachments
{
    protected AppManager appManager;


    private static final ServiceManagerAttachments ourInstance = new ServiceManagerAttachments();

    public static ServiceManagerAttachments getInstance() {
        return ourInstance;
    }

    private ServiceManagerAttachments() {
        this.appManager = AppManager.getInstance();
    }


    public AttachmentsRestResponse getAll(int plotId) {
        final AttachmentsGetAllService service = new AttachmentsGetAllService();
        service.setPlotId(plotId);

        // The plot id must be set before execute, because the route is built from it.
        return service.execute(AttachmentsRestResponse.class);
    }

    public AttachmentDownloadRestResponse download(int attachmentId) {
        final AttachmentDownloadService service = new AttachmentDownloadService();
        service.setAttachmentId(attachmentId);

        return service.execute(AttachmentDownloadRestResponse.class);
    }

    /**
     * The route is passed through unchanged; the request's other values travel as form fields.
     */
    public AttachmentUploadRestResponse upload(String requestRoute, AttachmentUploadRequest uploadRequest) {
        final AttachmentUploadService service = new AttachmentUploadService();
        service.setData(requestRoute, uploadRequest);

        return service.execute(AttachmentUploadRestResponse.class);
    }
}
