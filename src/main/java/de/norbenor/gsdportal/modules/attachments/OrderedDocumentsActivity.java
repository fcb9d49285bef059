/*
 * Shows the ordered documents screen, with links to the shop and to the "my documents" group. It
 * shares the AttachmentsViewModel singleton list with the group screen. onStart empties that list,
 * and a row tap only stores the selection in the view model. The chip handler builds a group in
 * place and opens the group screen with PDF accepted.
 */
package de.norbenor.gsdportal.modules.attachments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.attachments.adapter.AttachmentAdapter;
import de.norbenor.gsdportal.modules.attachments.model.AttachmentsViewModel;
import de.norbenor.gsdportal.modules.attachments.vo.Attachment;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentGroup;
import de.norbenor.gsdportal.modules.shop.ShopActivity;

public class OrderedDocumentsActivity extends GsdPortalActivityBase
{
    AttachmentsViewModel attachmentsVM = AttachmentsViewModel.getInstance();
    AttachmentAdapter attachmentAdapter;
    AddressesViewModel addressesVM = AddressesViewModel.getInstance();

    ListView lvDocs;
    private TextView tvNoData;



    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_ordered_documents);

        tvNoData = findViewById (R.id.tv_no_data);

        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);

        lvDocs = findViewById (R.id.lv_docs);
        attachmentAdapter = new AttachmentAdapter (this);
        lvDocs.setAdapter (attachmentAdapter);
        // The empty text state is worked out here, from the list as the previous screen left it,
        // and again after loadAllData.
        ViewHelper.showTextOnEmptyList (tvNoData, attachmentsVM.getAttachments ());

        lvDocs.setOnItemClickListener
            (
                (parent, view, position, id) ->
                {
                    // Only records the selection; no editor is opened from this screen.
                    Attachment item = attachmentsVM.getAttachments ().get (position);
                    attachmentsVM.setSelectedAttachment (item);
                }
            );
    } /// onCreate


    @Override
    protected void onStart ()
    {
        super.onStart ();

        loadAllData ();
    } // onStart


    @Override
    public boolean onSupportNavigateUp ()
    {
        finish ();
        return true;
    } /// onSupportNavigateUp


    public void onBtnOrderDocsClick (View view)
    {
        // The shop opens on top and this screen stays on the back stack, since nothing here calls
        // finish.
        startActivity (new Intent (this, ShopActivity.class));
    }


    public void onBtnBackClick (View view)
    {
        onBackPressed ();
    } /// onBtnBackClick



    @Override
    public void onBackPressed ()
    {
        super.onBackPressed ();
    } /// onBackPressed



    // zu "Meine Dokumente" wechseln
    public void onChipMyDocsClick (View view)
    {
        // Gruppe fuer id ==1 generieren
        AttachmentGroup group = new AttachmentGroup ();
        // The group is built here instead of being loaded, so the group screen and the editors
        // find a selected group in the view model. Content "custom" and isPdfAccepted true let the
        // user add attachments, and the additions go to the PDF editor.
        group.id = "1";
        group.name = getString (R.string.my_documents);
        group.content = AttachmentGroup.CONTENT_CUSTOM;
        AttachmentsViewModel.getInstance ().setSelectedAttachmentGroup (group);
        Intent intent = new Intent (this, AttachmentGroupActivity.class);
        intent.putExtra ("groupContentType", AttachmentGroup.CONTENT_CUSTOM);
        intent.putExtra ("isPdfAccepted", true);
        startActivity (intent);
    } /// onChipMyDocsClick



    // Liste der Anhänge leeren
    private void loadAllData ()
    {
        // The list is the view model's shared instance, so clearing it also empties what other
        // screens hold until they load again.
        attachmentsVM.getAttachments ().clear ();
        attachmentAdapter.notifyDataSetChanged ();
        ViewHelper.showTextOnEmptyList (tvNoData, attachmentsVM.getAttachments ());
    } // loadAllData
}
