/*
 * Lists the attachments of the selected address for one group and sends the user into an editor to
 * add or change one. onCreate reads the group flags from the launching intent and binds the list
 * to the shared AttachmentsViewModel singleton. onStart reloads the data on a worker thread each
 * time the screen becomes visible, then replaces the view model's list on the UI thread. A row tap
 * or the add action forwards the same flags to the image editor or the PDF editor, chosen by
 * isPdfAccepted, and closes this screen.
 */
package de.norbenor.gsdportal.modules.attachments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.attachments.adapter.AttachmentAdapter;
import de.norbenor.gsdportal.modules.attachments.model.AttachmentsViewModel;
import de.norbenor.gsdportal.modules.attachments.service.ServiceManagerAttachments;
import de.norbenor.gsdportal.modules.attachments.vo.Attachment;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentsRestResponse;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentGroup;

// Activity zeigt die Anhänge einer Gruppe
public class AttachmentGroupActivity extends GsdPortalActivityBase
{
    /**
     * Both flags come from the launching intent and are forwarded unchanged to the editor, so the
     * editor sees the same group settings.
     */
    private boolean isPdfAccepted = false;
    private boolean isVideoGroup = false;

    /**
     * Singleton shared with the editors. The click handler indexes its attachment list by row
     * position, so that list must stay in step with the rows on screen.
     */
    AttachmentsViewModel attachmentsVM = AttachmentsViewModel.getInstance();
    AttachmentAdapter attachmentAdapter;
    AddressesViewModel addressesVM = AddressesViewModel.getInstance();

    ListView lvDocs;
    private TextView tvNoData;
    /**
     * Intent extra. Only the exact value "predefined" hides the add button. The menu needs a
     * non-null value other than "predefined", so with no extra the button shows but the menu does
     * not.
     */
    private String groupContentType;


    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_attachment_group);

        tvNoData = findViewById (R.id.tv_no_data);

        // Menü
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);

        Button btnAdd = findViewById (R.id.btn_add);

        // bei vordefinierten Gruppen kann kein neues Dok oder Bild hochgeladen werden
        groupContentType = getIntent ().getStringExtra ("groupContentType");
        if (groupContentType != null && groupContentType.equals (AttachmentGroup.CONTENT_PREDEFINED))
        {
            btnAdd.setVisibility (View.GONE);
        }
        else
        {
            btnAdd.setVisibility (View.VISIBLE);
        }

        isPdfAccepted = getIntent ().getBooleanExtra ("isPdfAccepted", false);
        isVideoGroup = getIntent ().getBooleanExtra ("isVideoGroup", false);

        lvDocs = findViewById (R.id.lv_docs);
        attachmentAdapter = new AttachmentAdapter (this);
        lvDocs.setAdapter (attachmentAdapter);
        // Runs before any loading, so it reflects whatever list the view model still holds from an
        // earlier screen; loadAllData checks again after the fetch.
        ViewHelper.showTextOnEmptyList (tvNoData, attachmentsVM.getAttachments ());

        lvDocs.setOnItemClickListener
        (
            (parent, view, position, id) ->
            {
                // The selection is stored in the view model rather than in the intent, and the
                // editor reads it from there.
                Attachment item = attachmentsVM.getAttachments ().get (position);
                attachmentsVM.setSelectedAttachment (item);
                // Opens the tapped attachment in the editor in edit mode.
                addNewImgOrDoc (GsdIntentAction.Edit, GsdIntentAction.Selector);
            }
        );
    } /// onCreate


    @Override
    protected void onStart ()
    {
        super.onStart ();

        // Loading here rather than in onCreate refetches the list every time the activity becomes
        // visible.
        loadAllData ();
    } // onStart


    @Override
    public boolean onSupportNavigateUp ()
    {
        // Up navigation only closes this screen.
        finish ();
        return true;
    } /// onSupportNavigateUp


    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // With a null content type no menu is inflated, even though the add button is shown.
        if (groupContentType != null && !groupContentType.equals (AttachmentGroup.CONTENT_PREDEFINED))
        {
            getMenuInflater ().inflate (R.menu.doc_group_menu, menu);
        }

        return super.onCreateOptionsMenu (menu);
    } /// onCreateOptionsMenu


    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        if (item.getItemId () == R.id.add)
        {
            // Same path as the add button.
            addNewImgOrDoc (GsdIntentAction.New, GsdIntentAction.Selector);
            return true;
        }
        else
        {
            return super.onOptionsItemSelected (item);
        }
    } /// onOptionsItemSelected


    // Button Hinzufügen Click
    public void onBtnAddClick (View view)
    {
        addNewImgOrDoc (GsdIntentAction.New, GsdIntentAction.Selector);
    } /// onBtnAddClick



    public void onBtnBackClick (View view)
    {
        onBackPressed ();
    } /// onBtnBackClick



    @Override
    public void onBackPressed ()
    {
        super.onBackPressed ();
    } /// onBackPressed



    public void onChipOrderedDocsClick (View view)
    {
        startActivity (new Intent (this, OrderedDocumentsActivity.class));
        // Finishing keeps this group screen off the back stack below the ordered documents screen.
        finish ();
    } /// onChipOrderedDocsClick



    public void addNewImgOrDoc (GsdIntentAction action, GsdIntentAction actionOpen)
    {
        Intent intent;

        // Groups that accept PDF use the PDF editor, which joins several images into one document;
        // all others use the single-image editor.
        if (!isPdfAccepted)
        {
            intent = new Intent (this, ImageEditorActivity.class);
        }
        else
        {
            intent = new Intent (this, PdfEditorActivity.class);
        }

        // The whole group context is forwarded because this activity finishes right after, so the
        // editor cannot read it from here later.
        intent.putExtra ("action", action);
        intent.putExtra ("action_open", actionOpen);
        intent.putExtra ("groupContentType", groupContentType);
        intent.putExtra ("isPdfAccepted", isPdfAccepted);
        intent.putExtra ("isVideoGroup", isVideoGroup);
        startActivity (intent);
        finish ();
    } /// addNewImgOrDoc



    // Anhänge der gewählten Adresse holen
    private void loadAllData ()
    {
        // isLoadingData stops a second fetch while one is running. It is reset only on the UI
        // thread, after the response has been handled.
        if (!isLoadingData)
        {
            showProgressDialog (getString (R.string.data_loading_msg));
            isLoadingData = true;

            new Thread
            (
                () ->
                {
                    try
                    {
                        // The network call runs on this worker thread. The id of the address
                        // selected in AddressesViewModel decides whose attachments are fetched.
                        if (isServiceAvailable (appManager.getApiDomainName ()))
                        {
                            setRestResponse (ServiceManagerAttachments.getInstance ().getAll (addressesVM.getSelectedPlotAddress ().id));
                        }
                    }
                    catch (Exception e)
                    {
                        // Errors are only flagged here; the message is shown later from the UI
                        // thread.
                        setServiceHadErrors (true);
                        e.printStackTrace ();
                    }

                    // Views and the shared list are changed only on the UI thread, so the adapter
                    // never sees the list change from the worker thread.
                    runOnUiThread
                    (
                        () ->
                        {
                            hideProgressDialog ();
                            isLoadingData = false;

                            if (isRestResponseSuccess ())
                            {
                                AttachmentsRestResponse attachmentsRestResponse = (AttachmentsRestResponse) getRestResponse ();

                                // Clear plus addAll updates the list in place, so the instance
                                // that the click handler indexes stays the same.
                                attachmentsVM.getAttachments ().clear ();
                                attachmentsVM.getAttachments ().addAll (attachmentsRestResponse.attachments);

                                ViewHelper.showTextOnEmptyList (tvNoData, attachmentsVM.getAttachments ());
                                // Makes the list view rebuild all of its rows from the new
                                // contents.
                                attachmentAdapter.notifyDataSetInvalidated ();
                            }
                            else
                            {
                                // Adds the generic load error text to the base class error buffer
                                // before that buffer is shown.
                                getRestErrorMsg (true).append (getString (R.string.error_loading_data_msg));
                                setServiceHadErrors (true);
                                showServiceHadErrors (true);
                            }
                        }
                    );
                }
            ).start ();
        }
    } // loadAllData

}
