/*
 * Attachment record whose creation state comes from the inherited created_at field: null or empty
 * means not created.
 */
package de.norbenor.gsdportal.modules.attachments.vo;

import de.norbenor.core.vo.VoBase;

public class Attachment extends VoBase {
    public String default_id = "";
    public String group_id = "";
    public String title = "";
    public String attachable_type = "";
    public String filename = "";
    public boolean exclude = false;


    public boolean isCreated()
    {
        return (this.created_at != null) && (this.created_at.length() > 0);
    }
}
