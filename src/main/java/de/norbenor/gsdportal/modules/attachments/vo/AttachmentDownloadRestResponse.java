/*
 * Download reply carrying the attachment's file payload in attachment_data.
 */
package de.norbenor.gsdportal.modules.attachments.vo;

import de.norbenor.core.vo.RestResponseBase;

public class AttachmentDownloadRestResponse extends RestResponseBase {
    public AttachmentData attachment_data;
}
