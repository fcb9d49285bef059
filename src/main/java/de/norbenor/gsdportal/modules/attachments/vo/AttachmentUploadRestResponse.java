/*
 * Upload reply carrying the returned attachment record in data.
 */
package de.norbenor.gsdportal.modules.attachments.vo;

import de.norbenor.core.vo.RestResponseBase;

public class AttachmentUploadRestResponse extends RestResponseBase {
    public Attachment data;
}
