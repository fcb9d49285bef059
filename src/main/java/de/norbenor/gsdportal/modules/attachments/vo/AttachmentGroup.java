/*
 * Attachment group with its attachments. The list starts empty rather than null, and id starts as
 * the string "0".
 */
package de.norbenor.gsdportal.modules.attachments.vo;

import java.util.ArrayList;

public class AttachmentGroup {
    public static final String CONTENT_PREDEFINED = "predefined";
    public static final String CONTENT_CUSTOM = "custom";
    public static final String CONTENT_MIXED = "mixed";

    public String id = "0";
    public String title = "";
    public String name = "";
    public String content = "";

    public ArrayList<Attachment> attachment = new ArrayList<>();
}
