/*
 * Holds attachment state shared across the app in one eagerly created instance: the loaded
 * attachment list, the selected group and the selected attachment. The list is final and returned
 * by reference, so the adapter and any code that fills it work on the same object.
 */
package de.norbenor.gsdportal.modules.attachments.model;

import de.norbenor.core.model.IGsdViewModel;
import de.norbenor.gsdportal.modules.attachments.vo.Attachment;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentGroup;

import java.util.ArrayList;

public class AttachmentsViewModel implements IGsdViewModel {
    private static final AttachmentsViewModel ourInstance = new AttachmentsViewModel();
    private final ArrayList<Attachment> attachments;

    public static AttachmentsViewModel getInstance() {
        return ourInstance;
    }

    private AttachmentsViewModel() {
        this.attachments = new ArrayList<>();
    }

    public ArrayList<Attachment> getAttachments() {
        return this.attachments;
    }

    private AttachmentGroup selectedAttachmentGroup;

    public AttachmentGroup getSelectedAttachmentGroup()
    {
        return this.selectedAttachmentGroup;
    }

    public void setSelectedAttachmentGroup(AttachmentGroup attachmentGroup)
    {
        this.selectedAttachmentGroup = attachmentGroup;
    }

    private Attachment selectedAttachment;

    public Attachment getSelectedAttachment()
    {
        return this.selectedAttachment;
    }

    public void setSelectedAttachment(Attachment attachment)
    {
        this.selectedAttachment = attachment;
    }

    @Override
    public void reset() {
        this.selectedAttachmentGroup = null;
        this.selectedAttachment = null;
        // Clears the list in place rather than replacing it, so every holder of the reference sees
        // it empty.
        this.attachments.clear();
    }


    /**
     * True exactly when an attachment is selected; no other field is consulted.
     */
    public boolean isAttachmentEditable()
    {
        if (this.selectedAttachment == null)
            return false;

        return true;
    }
}
