/*
 * Edits a single image attachment, or the main image, on top of the shared editor base class.
 * onCreate picks a start routine from the intent action. For new images, and for edited
 * attachments with id 0, it may open the camera or the gallery at once, as the action_open extra
 * asks, but only when write storage permission is held. The same choice is repeated after a
 * permission result. onActivityResult passes the picked image to the base class, or leaves the
 * screen on cancel. Back leads to the details screen for the main image and to the group screen
 * otherwise.
 */
package de.norbenor.gsdportal.modules.attachments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.attachments.api.AttachmentGroupID;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentGroup;

/*
    Activity zur Bearbeitung eines Bildes
*/
public class ImageEditorActivity extends AttachmentEditorBaseActivity
{
    /**
     * Says which picker to open on its own. It is null when the extra is missing, and then no
     * picker opens automatically.
     */
    private GsdIntentAction intentActionOpen;


    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_image_editor);

        iniView ();

        intentActionOpen = (GsdIntentAction) getIntent ().getSerializableExtra ("action_open");

        // Any other action closes the screen. finish does not leave onCreate, so the next line
        // still runs.
        switch (getIntentAction ())
        {
            case MainImage:
                iniActionMainImg ();
                break;

            case Edit:
                iniActionEdit ();
                break;

            case New:
                iniActionNew ();
                break;

            default:
                finish ();
        }

        // The PDF page toolbar is hidden for every start routine, because this editor holds one
        // image.
        viewPdfToolbar.setVisibility (View.GONE);
    } /// onCreate


    // start für action_main_img
    protected void iniActionMainImg ()
    {
        viewImageName.setVisibility (View.GONE);
        tvTitle.setText (R.string.main_image);
        viewExcluded.setVisibility (View.GONE);

        // The main image starts by showing the logo drawable until another image is picked.
        ivPreview.setImageResource (R.drawable.logo_header);
    } /// iniActionMainImg


    // Start für intentAction == action_edit
    @Override
    protected void iniActionEdit ()
    {
        super.iniActionEdit ();

        // For id 0 there is nothing to download, so a picker may be opened instead. For any other
        // id nothing more happens here.
        if (attachmentsVM.getSelectedAttachment ().id == 0) // kein download
        {
            // Without the permission nothing opens here. onRequestPermissionsResult repeats the
            // same switch once the base class reports permissionGranted.
            if ((checkSelfPermission (Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && intentActionOpen != null)
            {
                // Only Camera and Gallery act. Any other value, such as Selector, leaves the
                // choice of source to the user.
                switch (intentActionOpen)
                {
                    case Camera:
                        onBtnCameraClick (null);
                        break;

                    case Gallery:
                        onBtnGalleryClick (null);
                        break;
                } // switch
            } // PERMISSION_GRANTED
        } // id == 0
    } /// iniActionEdit


    // Start für intentAction == action_new
    @Override
    protected void iniActionNew ()
    {
        super.iniActionNew ();

        tvTitle.setText (R.string.new_image);

        if ((checkSelfPermission (Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            && intentActionOpen != null)
        {
            switch (intentActionOpen)
            {
                case Camera:
                    onBtnCameraClick (null);
                    break;

                case Gallery:
                    onBtnGalleryClick (null);
                    break;
            } // switch
        } // PERMISSION_GRANTED

        // The group id is held as a string and parsed for the comparison. For the DOCS group the
        // name field is prefilled with the document text.
        if (attachmentsVM.getSelectedAttachmentGroup () != null
            && Integer.parseInt (attachmentsVM.getSelectedAttachmentGroup ().id) == AttachmentGroupID.DOCS) // Dokumentgruppe
        {
            tiAttachmentName.setText (getText (R.string.document));
        }
    } /// iniActionNew



    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult (requestCode, permissions, grantResults);

        // permissionGranted is read after the base class has handled the result, so a picker opens
        // only once the grant has been recorded.
        if (permissionGranted
            && intentActionOpen != null)
        {
            switch (intentActionOpen)
            {
                case Camera:
                    onBtnCameraClick (null);
                    break;

                case Gallery:
                    onBtnGalleryClick (null);
                    break;
            } // switch
        } // permission granted
    } // onRequestPermissionsResult


    // Neues  Bild einsetzen
    @Override
    public void onBtnReplaceClick (View view)
    {
        // The main image can always be replaced. Other attachments can be replaced only when the
        // view model marks them as editable.
        if (getIntentAction () == GsdIntentAction.MainImage
            || attachmentsVM.isAttachmentEditable ())
        {
            viewSourceSelector.setVisibility (View.VISIBLE);
            viewPdfToolbar.setVisibility (View.GONE);
            tvIsPdfInfo.setVisibility (View.GONE);
            // Clears any PDF pages, so that only the source selector is left visible.
            viewPdfPageContainer.removeAllViews ();
        }
        else
        {
            showSimpleAlert (getString (R.string.doc_not_editable_msg));
        }
    } /// onBtnReplaceClick


    // Zurück zur Detail- bzw. Gruppenactivity
    @Override
    public void onBtnBackClick (View view)
    {
        if (getIntentAction () == GsdIntentAction.MainImage)
        {
            goBackToDetailsActivity ();
        }
        else
        {
            goBackToGroupActivity ();
        }
    } /// onBtnBackClick


    @Override
    public void onBackPressed ()
    {
        // The system back key goes through the same routing as the back button instead of plainly
        // finishing.
        onBtnBackClick (null);
    } /// onBackPressed


    // neues Bild/Doc wurde erzeugt
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult (requestCode, resultCode, data);

        switch (requestCode)
        {
            case RQ_CAMERA_PICK: // Kamera
                if (resultCode == RESULT_OK)
                {
                    // The camera result carries no data and relies on imageUri being set already.
                    // When it is null, the screen just closes.
                    if (imageUri != null)
                    {
                        onCameraPickNewImgAction ();
                    }
                    else
                    {
                        finish ();
                    }
                }
                else // cancelled
                {
                    // On cancel the main image flow closes, while other flows return to the group
                    // screen.
                    if (getIntentAction () == GsdIntentAction.MainImage)
                    {
                        finish ();
                    }
                    else
                    {
                        goBackToGroupActivity ();
                    }
                }
                break;

            case RQ_GALLERY_PICK: // Galerie
                if (resultCode == RESULT_OK)
                {
                    if (data != null)
                    {
                        // The gallery returns the chosen image as the intent data URI, which
                        // becomes imageUri for the base class. RESULT_OK with null data does
                        // nothing and the screen stays open.
                        imageUri = data.getData ();

                        if (imageUri != null)
                        {
                            onGalleryPickNewImgAction ();
                        }
                        else
                        {
                            finish ();
                        }
                    }
                }
                else // cancelled
                {
                    Log.d (TAG, "RQ_GALLERY_PICK cancelled");

                    if (getIntentAction () == GsdIntentAction.MainImage)
                    {
                        finish ();
                    }
                    else
                    {
                        goBackToGroupActivity ();
                    }
                }
                break;
        } // switch requestCode

        // Runs after every result, cancels included: groups that are not predefined show the name
        // field again.
        if ((groupContentType != null) && !groupContentType.equals (AttachmentGroup.CONTENT_PREDEFINED))
        {
            viewImageName.setVisibility (View.VISIBLE);
        }
    } /// onActivityResult

}
