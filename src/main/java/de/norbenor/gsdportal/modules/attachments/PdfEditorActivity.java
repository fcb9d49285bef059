/*
 * Builds a PDF from several picked images, or opens an existing document, on top of the shared
 * editor base class. Each camera or gallery pick becomes one page: the base class shows it as a
 * thumbnail in the page container, and an ImageView of it is kept in pdfPageList. Saving hands
 * pdfPageList to PDFUtil, which writes a uniquely named file in the cache directory, and uploads
 * the file when generation succeeds. Replacing discards every page collected so far.
 */
package de.norbenor.gsdportal.modules.attachments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import de.norbenor.core.utils.PDFUtil;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/*
    Activity zur Erstellung einen neuen PDF (Bilder zusammen kleben).
*/
public class PdfEditorActivity extends AttachmentEditorBaseActivity
{
    /**
     * Page views in the order they were picked; PDFUtil receives them in this order.
     */
    private final ArrayList<View> pdfPageList = new ArrayList<> ();
    private Button btnAddPage;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        // Reuses the image editor layout, which also holds the page button and the PDF toolbar.
        setContentView (R.layout.activity_image_editor);

        iniView ();

        btnAddPage = findViewById (R.id.btn_add_page);
        btnAddPage.setOnClickListener (this::onBtnAddPageClick);

        // The default name and hint are set before the start routine, which may overwrite the name
        // with the existing title.
        tiAttachmentName.setText (getText (R.string.document));
        tiLayoutAttachmentName.setHint (getText (R.string.document_name));

        switch (getIntentAction ())
        {
            case Edit:
                iniActionEdit ();
                break;

            case New:
                iniActionNew ();
                break;

            // Only Edit and New are handled; any other action, MainImage included, closes the
            // screen.
            default:
                finish ();
        }
    } /// onCreate



    private void onBtnAddPageClick (View view)
    {
        // Only shows the source selector. The page itself is appended when the pick result
        // arrives, through onCameraPickNewImgAction or onGalleryPickNewImgAction.
        viewSourceSelector.setVisibility (View.VISIBLE);
    }



    // Start für intentAction == action_new
    @Override
    protected void iniActionNew ()
    {
        viewPdfToolbar.setVisibility (View.VISIBLE);
        setTitle (attachmentsVM.getSelectedAttachmentGroup ().name);
        tvTitle.setText (R.string.title_new_doc);
    } /// iniActionNew



    // Start für intentAction == action_edit
    @Override
    protected void iniActionEdit ()
    {
        setTitle (attachmentsVM.getSelectedAttachmentGroup ().name);
        viewImageName.setVisibility (View.GONE);
        viewPdfToolbar.setVisibility (View.VISIBLE);

        // Both branches set the title, but only groups that are not predefined also prefill the
        // editable name.
        if (groupContentType.equals (AttachmentGroup.CONTENT_PREDEFINED))
        {
            tvTitle.setText (attachmentsVM.getSelectedAttachment ().title);
        }
        else
        {
            tvTitle.setText (attachmentsVM.getSelectedAttachment ().title);
            tiAttachmentName.setText (attachmentsVM.getSelectedAttachment ().title);
        }

        // vorhandenes Dokument herunterladen
        if (attachmentsVM.getSelectedAttachment ().id != 0)
        {
            currentViewMode = VIEW_MODE_VIEWER;
            setExcludeFlagSilent (!attachmentsVM.getSelectedAttachment ().exclude);
            viewSourceSelector.setVisibility (View.GONE);
            btnAddPage.setVisibility (View.GONE);
            downloadDocument ();
            tvIsPdfInfo.setVisibility (View.GONE);
        }
    } /// iniActionEdit



    // neues Bild einsetzen
    @Override
    public void onBtnReplaceClick (View view)
    {
        if (attachmentsVM.isAttachmentEditable ())
        {
            viewSourceSelector.setVisibility (View.VISIBLE);
            viewPdfToolbar.setVisibility (View.VISIBLE);
            tvIsPdfInfo.setVisibility (View.GONE);
            btnAddPage.setVisibility (View.VISIBLE);
            // The page list and the container are cleared together, so the thumbnails and the PDF
            // content stay in step.
            pdfPageList.clear ();
            viewPdfPageContainer.removeAllViews ();
            ivPreview.setImageBitmap (null);
        }
        else
        {
            showSimpleAlert (getString (R.string.doc_not_editable_msg));
        }
    } /// onBtnReplaceClick



    @Override
    protected void onCameraPickNewImgAction ()
    {
        super.onCameraPickNewImgAction ();

        // The super call comes first so that lastPickedBitmap holds the new image before it
        // becomes a page.
        addPage ();
    } /// onCameraPickNewImgAction



    @Override
    protected void onGalleryPickNewImgAction ()
    {
        super.onGalleryPickNewImgAction ();

        addPage ();
    } /// onGalleryPickNewImgAction



    private void addPage ()
    {
        try
        {
            // The thumbnail comes first. If it throws, the ImageView below is never added, so the
            // page is missing from both the screen and the PDF.
            addImgBtnPdfPage (lastPickedBitmap);

            // als UI Element fuer die PDF-Erzeugung merken
            ImageView iv = new ImageView (this);
            iv.setImageBitmap (lastPickedBitmap);
            pdfPageList.add (iv);
        }
        catch (Exception e)
        {
            Log.e ("GSD RAPID ERROR", "PdfEditorActivity -> addPage()");
        }
    } /// addPage



    // Save PDF
    @Override
    public void onBtnSaveClick (View view)
    {
        showProgressDialog (getString (R.string.creating_doc_msg));
        // imageUri is cleared because the content to upload is now the generated file. A fresh
        // UUID in the name gives every save its own cache file.
        imageUri = null;
        tmpFilePath = new File (getCacheDir (), "rapid_doc-" + UUID.randomUUID () + ".pdf");

        PDFUtil.getInstance ().generatePDF
            (
                pdfPageList,
                tmpFilePath.getPath (),
                new PDFUtil.PDFUtilListener ()
                {
                    @Override
                    public void pdfGenerationSuccess (File savedPDFFile)
                    {
                        // The upload starts only after generation has succeeded.
                        hideProgressDialog ();
                        uploadDocument ();
                    }

                    @Override
                    public void pdfGenerationFailure (Exception exception)
                    {
                        // On failure no upload happens; an alert with the error text is shown.
                        Log.i ("ERROR RAPID", "PdfEditorActivity->onBtnSaveClick->pdfGenerationFailure!!!!!!!!!");
                        hideProgressDialog ();
                        showSimpleAlert (getString (R.string.error_creating_doc_msg));
                    }
                }
            );
    } /// onBtnSaveClick

}
