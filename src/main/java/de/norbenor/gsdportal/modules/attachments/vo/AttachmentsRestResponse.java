/*
 * Reply carrying a plot's attachments; the field has no initializer, so it may be null.
 */
package de.norbenor.gsdportal.modules.attachments.vo;

import de.norbenor.core.vo.RestResponseBase;

import java.util.ArrayList;

public class AttachmentsRestResponse extends RestResponseBase {
    public ArrayList<Attachment> attachments;
}
