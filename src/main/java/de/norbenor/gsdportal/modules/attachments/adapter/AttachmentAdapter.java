/*
 * Renders the attachment rows: each row shows an attachment's title and, if it has a creation
 * timestamp, that timestamp plus an include or exclude marker; otherwise it shows a no-document
 * marker. The row count and each row's data come from the shared AttachmentsViewModel list, not
 * from the ArrayAdapter's own item store, so the rows follow that list.
 */
package de.norbenor.gsdportal.modules.attachments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.attachments.model.AttachmentsViewModel;
import de.norbenor.gsdportal.modules.attachments.vo.Attachment;

public class AttachmentAdapter extends ArrayAdapter<Attachment> {
    private final AttachmentsViewModel attachmentsVM;

    /**
     * Resource 0 is passed because getView inflates its own row layout, and no items are handed to
     * the superclass.
     */
    public AttachmentAdapter(Context context) {
        super(context, 0);
        this.attachmentsVM = AttachmentsViewModel.getInstance();
    }

    @Override
    public int getCount() {
        // Counts the view model's list, so the positions given to getView index into that same
        // list.
        return this.attachmentsVM.getAttachments().size();
    }

    // entry point for rendering data view
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Attachment attachment = attachmentsVM.getAttachments().get(position);

        // Inflates only when no recycled row is offered; a reused row keeps whatever visibility
        // and text it was last given.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.li_elem_attachment, parent, false);

        View view_no_doc = convertView.findViewById(R.id.view_no_doc);
        View view_doc_created = convertView.findViewById(R.id.view_doc_created);
        TextView tv_documentation = convertView.findViewById(R.id.tv_documentation);
        View view_exclude = convertView.findViewById(R.id.view_exclude);
        View view_include = convertView.findViewById(R.id.view_include);
        TextView tv_doc_title = convertView.findViewById(R.id.tv_doc_title);
        TextView tv_created_at = convertView.findViewById(R.id.tv_created_at);


        // Both branches below set the visibility of all five indicator views, so a recycled row
        // carries none of them over from its previous attachment.
        if (attachment != null) {
            tv_doc_title.setText(attachment.title);

            if (attachment.isCreated()) {
                view_no_doc.setVisibility(View.GONE);
                view_doc_created.setVisibility(View.VISIBLE);
                tv_created_at.setText(
                        attachment.getFormattedCreatedAt(
                                getContext().getString(R.string.local_datetime_format)));

                // indicate attachment documentation
                tv_documentation.setVisibility(View.VISIBLE);
                // Exactly one of the exclude and include markers is visible for a created
                // attachment.
                if (attachment.exclude) {
                    view_exclude.setVisibility(View.VISIBLE);
                    view_include.setVisibility(View.GONE);
                } else {
                    view_exclude.setVisibility(View.GONE);
                    view_include.setVisibility(View.VISIBLE);
                }

            } else {
                // Example: created_at is empty, so isCreated is false and only the no-document
                // marker remains visible.
                view_no_doc.setVisibility(View.VISIBLE);
                view_doc_created.setVisibility(View.GONE);

                // indicate attachment documentation
                tv_documentation.setVisibility(View.GONE);
                view_include.setVisibility(View.GONE);
                view_exclude.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

}
