/*
 * Integer codes for the four attachment groups: images, X-rays, documents and videos.
 */
package de.norbenor.gsdportal.modules.attachments.api;

public final class AttachmentGroupID {
    public static final int IMAGES = 1;
    public static final int XRAYS = 2;
    public static final int DOCS = 3;
    public static final int VIDEOS = 4;

}
