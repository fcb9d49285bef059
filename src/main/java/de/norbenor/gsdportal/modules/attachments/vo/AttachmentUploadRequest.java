/*
 * Upload input: the file plus the plot, group, title and exclude values that
 * AttachmentUploadService sends.
 */
package de.norbenor.gsdportal.modules.attachments.vo;

import de.norbenor.core.vo.VoBase;

import java.io.File;

public class AttachmentUploadRequest extends VoBase{
    public int user_id = 0;
    public int plot_id = 0;
    public int group_id = 0;
    public String title = "";
    public File files;
    public boolean exclude = false;
}
