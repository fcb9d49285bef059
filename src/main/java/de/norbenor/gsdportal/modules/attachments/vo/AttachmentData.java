/*
 * Downloaded file payload: content string, extension, MIME type and Base64 flag.
 */
package de.norbenor.gsdportal.modules.attachments.vo;

public class AttachmentData {
    public boolean Base64 = true;
    public String Blob = "";
    public String Extension = "";
    public String MimeType = "";
}
