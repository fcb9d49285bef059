/*
 * Base Activity for viewing, replacing and uploading one attachment of a plot address: a subclass
 * fills the views through iniView, then calls iniActionEdit or iniActionNew depending on the
 * intent action. A new image comes from the camera or the gallery through onActivityResult and is
 * kept either as a MediaStore Uri (imageUri) or as a cache file (tmpFilePath). uploadDocument,
 * downloadDocument, deleteDocument and the exclude switch each run their REST call on a background
 * thread and apply the outcome on the UI thread. The shared singletons AttachmentsViewModel and
 * AddressesViewModel supply the selected plot, group and attachment. Busy flags from the base
 * class stop a second upload, download or delete from starting while one is running.
 */
package de.norbenor.gsdportal.modules.attachments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.DateUtils;
import de.norbenor.core.utils.FileUtil;
import de.norbenor.core.utils.ImageUtil;
import de.norbenor.core.utils.PDFUtil;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.gsdportal.GsdPortalActivityBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.http.GsdPortalRestService;
import de.norbenor.gsdportal.modules.addresses.AddressDetailsActivity;
import de.norbenor.gsdportal.modules.addresses.model.AddressesViewModel;
import de.norbenor.gsdportal.modules.attachments.model.AttachmentsViewModel;
import de.norbenor.gsdportal.modules.attachments.service.ServiceManagerAttachments;
import de.norbenor.gsdportal.modules.attachments.vo.Attachment;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentData;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentDownloadRestResponse;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentUploadRequest;
import de.norbenor.gsdportal.modules.attachments.vo.AttachmentGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Abstract so that concrete editor screens supply the layout and choose the entry action; the
 * shared view ids looked up in iniView must exist in each subclass layout.
 */
public abstract class AttachmentEditorBaseActivity extends GsdPortalActivityBase {

    protected static final String TAG = AttachmentEditorBaseActivity.class.getSimpleName();
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a camera result
     * from a gallery result.
     */
    protected static final int RQ_CAMERA_PICK = 1;
    protected static final int RQ_GALLERY_PICK = 2;
    /**
     * The two view modes are only compared against currentViewMode; their numeric values carry no
     * other meaning in this class.
     */
    protected static final int VIEW_MODE_VIEWER = 5555;
    protected static final int VIEW_MODE_SAVE = 8888;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the storage permission
     * request made in onStart.
     */
    protected final static int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123;

    protected AttachmentsViewModel attachmentsVM = AttachmentsViewModel.getInstance();
    protected AddressesViewModel addressesVM = AddressesViewModel.getInstance();

    /**
     * Holds a cache file for the picked gallery image or the downloaded PDF. After either pick
     * handler runs, only one of tmpFilePath and imageUri is non-null, and uploadDocument checks
     * imageUri first.
     */
    protected File tmpFilePath;
    /**
     * Last downloaded payload; sharePDF reads its Base64 Blob again, so it must stay set after
     * downloadDocument.
     */
    protected AttachmentData attachmentData;
    protected String groupContentType;
    protected Uri imageUri;

    /**
     * Starts at 0, which is neither mode, so the exclude switch listener ignores changes until
     * iniActionEdit opens a stored attachment.
     */
    int currentViewMode = 0;
    protected boolean isPdfDownloaded = false;
    protected boolean permissionGranted = false;
    /**
     * Copied from the intent in iniView and passed back in goBackToGroupActivity; it also picks
     * the PDF or image options menu.
     */
    private boolean isPdfAccepted = false;

    protected Bitmap lastPickedBitmap;

    protected View viewImageName;
    TextView tvTitle;
    TextView tvIsPdfInfo;
    ImageView ivPreview;
    protected LinearLayout viewPdfToolbar;
    protected LinearLayout viewPdfPageContainer;
    FrameLayout viewSourceSelector;
    protected Button btnCamera;
    protected Button btnGallery;
    protected Button btnReplace;
    protected Button btnSave;
    protected Button btnBack;
    protected TextInputEditText tiAttachmentName;
    protected TextInputLayout tiLayoutAttachmentName;

    Switch switchExclude;
    View viewExcluded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after the subclass sets its content view and before onStart, because onStart
     * enables or disables btnCamera and btnGallery. Listeners are wired last because they need the
     * looked-up views.
     */
    protected void iniView() {
        tvTitle = findViewById(R.id.tv_title);
        ivPreview = findViewById(R.id.iv_preview);
        viewPdfToolbar = findViewById(R.id.view_pdf_toolbar);
        viewPdfPageContainer = findViewById(R.id.view_pdf_page_container);
        viewSourceSelector = findViewById(R.id.view_source_selector);
        btnCamera = findViewById(R.id.btn_camera);
        btnGallery = findViewById(R.id.btn_gallery);
        btnReplace = findViewById(R.id.btn_replace);
        btnSave = findViewById(R.id.btn_save);
        btnBack = findViewById(R.id.btn_back);
        viewImageName = findViewById(R.id.view_image_name);
        tiAttachmentName = findViewById(R.id.ti_attachment_name);
        tiLayoutAttachmentName = findViewById(R.id.ti_layout_attachment_name);
        tvIsPdfInfo = findViewById(R.id.tv_is_pdf_info);
        viewExcluded = findViewById(R.id.view_exclude);
        switchExclude = findViewById(R.id.switch_exclude);

        // groupContentType may be null if the extra is missing; iniActionEdit, uploadDocument and
        // deleteDocument call equals on it without a null check, while onActivityResult does
        // check.
        groupContentType = getIntent().getStringExtra("groupContentType");
        this.isPdfAccepted = getIntent().getBooleanExtra("isPdfAccepted", false);

        iniEventListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Camera and gallery stay disabled until the storage permission is granted;
        // onRequestPermissionsResult re-enables them when the user accepts.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            permissionGranted = false;
            btnCamera.setEnabled(false);
            btnGallery.setEnabled(false);
        } else {
            permissionGranted = true;
            btnCamera.setEnabled(true);
            btnGallery.setEnabled(true);
        }
    }

    private void iniEventListener() {
        btnCamera.setOnClickListener(this::onBtnCameraClick);
        btnGallery.setOnClickListener(this::onBtnGalleryClick);
        btnReplace.setOnClickListener(this::onBtnReplaceClick);
        btnSave.setOnClickListener(this::onBtnSaveClick);
        btnBack.setOnClickListener(this::onBtnBackClick);

        iniSwitchExcludeChangeListener();
    }

    private void iniSwitchExcludeChangeListener() {
        // Programmatic changes never reach here because setExcludeFlagSilent removes this listener
        // first, so only user taps in viewer mode trigger an upload.
        switchExclude.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (this.currentViewMode == VIEW_MODE_VIEWER) {
                // The switch shows "included", so its checked state is inverted into an exclude
                // flag. Example: turning the switch off gives isChecked false, so exclude is true.
                setAttachmentExcludeFlag(!isChecked);
            }
        });
    }

    /**
     * Sends the current attachment's id, plot, group and title together with the new flag to the
     * attachment's own route, so the server record is updated in place instead of creating a new
     * one.
     */
    private void setAttachmentExcludeFlag(boolean exclude) {
        Attachment attachment = attachmentsVM.getSelectedAttachment();
        AttachmentUploadRequest attachmentUploadRequest = new AttachmentUploadRequest();
        attachmentUploadRequest.id = attachment.id;
        attachmentUploadRequest.plot_id = addressesVM.getSelectedPlotAddress().id;
        // The group id is stored as a String in the view model and parsed here; a non-numeric id
        // throws NumberFormatException on the UI thread before the thread starts.
        attachmentUploadRequest.group_id = Integer.parseInt(attachmentsVM.getSelectedAttachmentGroup().id);
        attachmentUploadRequest.title = attachment.title;
        // The request carries the inverse of the exclude argument, which equals the switch state.
        // Example: switch turned off gives exclude true, so request.exclude is false, and on
        // success attachment.exclude becomes true.
        attachmentUploadRequest.exclude = !exclude;

        new Thread(() -> {
            try {
                // If the service is unreachable no request is sent, and the UI step below decides
                // on the base class's stored response state.
                if (isServiceAvailable(appManager.getApiDomainName())) {
                    setRestResponse(ServiceManagerAttachments.getInstance().upload("attachments/" + attachment.id, attachmentUploadRequest));
                }
            } catch (Exception e) {
                setServiceHadErrors(true);
                e.printStackTrace();
            }

            runOnUiThread(() -> {
                if (isRestResponseSuccess()) {
                    attachment.exclude = exclude;
                } else {
                    // attachment.exclude has not changed on failure, so inverting it puts the
                    // switch back to where it was before the tap, without firing another upload.
                    setExcludeFlagSilent(!attachment.exclude);
                    getRestErrorMsg(true).append(getString(R.string.error_save_msg));
                    showServiceHadErrors(true);
                }
            });
        }).start();
    }

    /**
     * Detaching the listener before setChecked and reattaching afterwards keeps this call from
     * triggering setAttachmentExcludeFlag and a server round trip.
     */
    protected void setExcludeFlagSilent(boolean include) {
        switchExclude.setOnCheckedChangeListener(null);
        switchExclude.setChecked(include);
        iniSwitchExcludeChangeListener();
    }

    /**
     * Predefined groups only show the title; other groups also prefill the editable name field so
     * a later upload keeps the existing title unless the user changes it.
     */
    protected void iniActionEdit() {
        setTitle(attachmentsVM.getSelectedAttachmentGroup().name);
        viewImageName.setVisibility(View.GONE);

        if (groupContentType.equals(AttachmentGroup.CONTENT_PREDEFINED)) {
            tvTitle.setText(attachmentsVM.getSelectedAttachment().title);
        } else {
            tvTitle.setText(attachmentsVM.getSelectedAttachment().title);
            tiAttachmentName.setText(attachmentsVM.getSelectedAttachment().title);
        }

        // An id of 0 means the attachment is not yet stored on the server; only stored attachments
        // enter viewer mode, sync the switch and load their content. The source selector is hidden
        // until the user asks to replace the content.
        if (attachmentsVM.getSelectedAttachment().id != 0) {
            this.currentViewMode = VIEW_MODE_VIEWER;
            setExcludeFlagSilent(!attachmentsVM.getSelectedAttachment().exclude);
            downloadDocument();
            viewSourceSelector.setVisibility(View.GONE);
        }
    }

    protected void iniActionNew() {
        setTitle(attachmentsVM.getSelectedAttachmentGroup().name);
    }

    public void onBtnSaveClick(View view) {
        uploadDocument();
    }

    /**
     * Replacing is allowed only when the view model says the attachment is editable; otherwise the
     * source selector stays hidden and an alert explains why.
     */
    public void onBtnReplaceClick(View view) {
        if (attachmentsVM.isAttachmentEditable()) {
            viewSourceSelector.setVisibility(View.VISIBLE);
        } else {
            showSimpleAlert(getString(R.string.doc_not_editable_msg));
        }
    }

    public void onBtnBackClick(View view) {
        goBackToGroupActivity();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through onBackPressed, so both end in goBackToGroupActivity
        // instead of the default back stack behaviour.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        goBackToGroupActivity();
    }

    /**
     * Restarts the group list with a Refresh action and the same groupContentType and
     * isPdfAccepted extras, then finishes this screen so it does not stay on the back stack.
     */
    public void goBackToGroupActivity() {
        Intent intent = new Intent(this, AttachmentGroupActivity.class);
        intent.putExtra("action", GsdIntentAction.Refresh);
        intent.putExtra("groupContentType", groupContentType);
        intent.putExtra("isPdfAccepted", isPdfAccepted);

        startActivity(intent);
        finish();
    }

    public void goBackToDetailsActivity() {
        startActivity(new Intent(this, AddressDetailsActivity.class));
        finish();
    }

    /**
     * A MediaStore row is inserted first so the camera app writes the full-size photo to imageUri;
     * if the capture is cancelled, onActivityResult deletes this row again.
     */
    public void onBtnCameraClick(View v) {

        viewSourceSelector.setVisibility(View.INVISIBLE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
        values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.image_shot_description));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert can return null; onActivityResult then finishes the activity on a successful
        // capture because there is nothing to read.
        this.imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, RQ_CAMERA_PICK);
    }

    public void onBtnGalleryClick(View v) {
        viewSourceSelector.setVisibility(View.INVISIBLE);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, RQ_GALLERY_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // For the camera, the image location comes from imageUri set before the launch, not from
        // the returned intent.
        if (requestCode == RQ_CAMERA_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                if (imageUri != null) {
                    onCameraPickNewImgAction();
                } else {
                    finish();
                }
            } else if (imageUri != null) {
                // Removes the empty MediaStore entry left behind by a cancelled capture.
                int rowsDeleted = getContentResolver().delete(imageUri, null, null);
                Log.d(TAG, rowsDeleted + " rows deleted");
            }
        } else if (requestCode == RQ_GALLERY_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful gallery result without an intent is ignored and leaves the screen
                // unchanged.
                if (data != null) {
                    imageUri = data.getData();
                    if (imageUri != null) {
                        onGalleryPickNewImgAction();
                    } else {
                        finish();
                    }
                }
            } else {
                Log.d(TAG, "RQ_GALLERY_PICK cancelled");
            }
        }

        // Runs after every result, cancellations included, so non-predefined groups always show
        // the name field once a source was chosen.
        if (groupContentType != null && !groupContentType.equals(AttachmentGroup.CONTENT_PREDEFINED)) {
            viewImageName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps imageUri as the upload source and clears tmpFilePath, which could still point at a
     * downloaded PDF, so uploadDocument sends the photo.
     */
    protected void onCameraPickNewImgAction() {
        try {
            Bitmap bitmap = ImageUtil.handleSamplingAndRotationBitmap(this, imageUri);
            // The sampled and rotated bitmap is written back to imageUri so the uploaded file
            // matches the preview.
            lastPickedBitmap = ImageUtil.saveImage(this, bitmap, imageUri);
            ivPreview.setImageBitmap(lastPickedBitmap);
            btnReplace.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);
            tmpFilePath = null;
            this.currentViewMode = VIEW_MODE_SAVE;

        } catch (IOException e) {
            Log.e(TAG, "RQ_CAMERA_PICK", e);
            finish();
        }
    }

    /**
     * The gallery Uri may not map to a readable file path, so the bitmap is copied into a
     * timestamped cache JPEG and imageUri is cleared to make uploadDocument use that file.
     */
    protected void onGalleryPickNewImgAction() {
        try {
            Bitmap bitmap = ImageUtil.handleSamplingAndRotationBitmap(this, imageUri);
            ivPreview.setImageBitmap(bitmap);
            btnReplace.setVisibility(View.GONE);
            btnSave.setVisibility(View.VISIBLE);

            //save bitmap to file to make a file upload from Uri possible
            this.tmpFilePath = new File(getCacheDir(), DateUtils.getCurrentTimeStamp() + ".jpg");
            lastPickedBitmap = ImageUtil.saveImage(this, bitmap, tmpFilePath);
            this.imageUri = null;
            this.currentViewMode = VIEW_MODE_SAVE;

        } catch (IOException e) {
            Log.e(TAG, "RQ_GALLERY_PICK", e);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first result is checked because only one permission is requested; a denial
        // leaves both buttons disabled until the next onStart asks again.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            this.permissionGranted = true;
            btnCamera.setEnabled(true);
            btnGallery.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Deletion needs explicit confirmation; only the positive button calls deleteDocument, and
        // both buttons dismiss the dialog.
        if (itemId == R.id.delete_doc_or_img) {

            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {

                dialog.dismiss();
                deleteDocument();
            };

            DialogInterface.OnClickListener dialogAbortClickListener = (dialog, which) -> dialog.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.doc_delete_confirm_msg)
                    .setPositiveButton(getText(R.string.yes), dialogClickListener)
                    .setNegativeButton(getText(R.string.abort), dialogAbortClickListener)
                    .show();

            return true;
        } else if (itemId == R.id.img_share) {
            shareImage();
            return true;
        } else if (itemId == R.id.doc_share) {
            sharePDF();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu appears for the main image, or in Edit mode for an editable attachment that
        // already has a server id; a new, unsaved attachment gets no delete or share options.
        if (getIntentAction() == GsdIntentAction.MainImage
                || (attachmentsVM.isAttachmentEditable()
                && getIntentAction() == GsdIntentAction.Edit
                && attachmentsVM.getSelectedAttachment() != null
                && attachmentsVM.getSelectedAttachment().id != 0)) {

            MenuInflater menuInflater = getMenuInflater();
            // isPdfAccepted chooses between the PDF and image menu resources, which determines
            // whether doc_share or img_share reaches onOptionsItemSelected.
            if (this.isPdfAccepted) {
                menuInflater.inflate(R.menu.activity_pdf_editor_menu, menu);
            } else {
                menuInflater.inflate(R.menu.activity_image_editor_menu, menu);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shares whatever the preview currently shows, which for a PDF is the selected page bitmap. A
     * missing or non-bitmap drawable throws and is reported through the generic share error.
     */
    private void shareImage() {
        try {
            BitmapDrawable drawable = (BitmapDrawable) ivPreview.getDrawable();
            Bitmap bitmap = drawable.getBitmap();

            if (bitmap != null) {
                // insertImage stores the bitmap in the shared image collection, using the title as
                // name and description, and returns a Uri string that the share intent streams.
                String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, String.valueOf(tvTitle.getText()), String.valueOf(tvTitle.getText()));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(bitmapPath));
                startActivity(Intent.createChooser(intent, getString(R.string.share_image_title)));

            } else {
                showSimpleAlert(getString(R.string.error_share_no_image_selected_msg));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            showSimpleAlert(getString(R.string.error_share_msg));
        }
    }

    private void sharePDF() {

        // Sharing needs a downloaded Base64 payload whose Blob is longer than 10 characters;
        // anything shorter is treated as no document.
        if (attachmentData != null && attachmentData.Base64 && attachmentData.Blob != null && attachmentData.Blob.length() > 10) {
            try {
                // A timestamped name in the app's external downloads folder keeps shares from
                // overwriting each other.
                File pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "gsd_portal_doc_" + DateUtils.getCurrentTimeStamp() + ".pdf");
                byte[] decodedBytes = Base64.decode(attachmentData.Blob, Base64.DEFAULT);

                // A failed write is only logged, so the share below still runs with whatever the
                // file holds.
                try {
                    FileOutputStream file = new FileOutputStream(pdfFile, false);
                    file.write(decodedBytes);
                    file.flush();
                    file.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The file is registered in the external Files collection with its path and PDF
                // MIME type to obtain a content Uri for the share intent, and a media scan
                // broadcast is sent for that Uri.
                ContentValues values = new ContentValues(2);
                values.put(MediaStore.Files.FileColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
                values.put(MediaStore.Files.FileColumns.DATA, pdfFile.getAbsolutePath());
                Uri pdfUri = getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pdfUri));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
                intent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                startActivity(Intent.createChooser(intent, getString(R.string.share_doc_title)));

            } catch (Exception ex) {
                ex.printStackTrace();
                showSimpleAlert(getString(R.string.error_share_msg));
            }

        } else {
            showSimpleAlert(getString(R.string.error_share_no_doc_selected_msg));
        }
    }

    /**
     * Thumbnail clicks copy the page bitmap into the large preview; view must be an ImageButton
     * holding a BitmapDrawable, as created by addImgBtnPdfPage.
     */
    protected void onImgBtnPdfPageClick(View view) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageButton) view).getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        ivPreview.setImageBitmap(bitmap);
    }

    /**
     * Adds one fixed-size thumbnail of 63 by 66 dp per PDF page to the page strip, in call order,
     * so pages appear in the order they are added.
     */
    protected void addImgBtnPdfPage(Bitmap bitmap) {
        ImageButton imgBtnPdfPage = new ImageButton(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dpToPx(63), dpToPx(66));
        imgBtnPdfPage.setLayoutParams(layoutParams);
        imgBtnPdfPage.setScaleType(ImageView.ScaleType.CENTER);
        imgBtnPdfPage.setAdjustViewBounds(true);
        imgBtnPdfPage.setImageBitmap(bitmap);
        viewPdfPageContainer.addView(imgBtnPdfPage);
        imgBtnPdfPage.setOnClickListener(this::onImgBtnPdfPageClick);
    }

    /**
     * isUploadingData blocks a second upload while one runs; it is reset on the UI thread after
     * the request finishes, whatever the result.
     */
    protected void uploadDocument() {

        if (!isUploadingData) {
            showProgressDialog(getString(R.string.uploading_file_msg));
            isUploadingData = true;

            Thread thread = new Thread(() -> {
                try {
                    // Without a picked image (neither imageUri nor tmpFilePath) or a reachable
                    // service, no request is sent.
                    if ((imageUri != null || tmpFilePath != null) && isServiceAvailable(appManager.getApiDomainName())) {

                        AttachmentUploadRequest attachmentUploadRequest = new AttachmentUploadRequest();
                        String requestRoute = "attachments/plots";

                        String mediaFilePath;
                        if (imageUri != null) {
                            // imageUri comes from the camera flow and is resolved to a file path;
                            // a null path leaves files unset and the request is sent without a
                            // file.
                            mediaFilePath = FileUtil.getPath(this, imageUri);
                        } else {
                            mediaFilePath = tmpFilePath.getPath();
                        }
                        if (mediaFilePath != null) {
                            attachmentUploadRequest.files = new File(mediaFilePath);
                        }

                        attachmentUploadRequest.plot_id = addressesVM.getSelectedPlotAddress().id;

                        // The route depends on the action. Main images go to "attachments/main"
                        // without group or exclude; New keeps "attachments/plots"; Edit uses the
                        // attachment's own route, for example id 42 gives "attachments/42".
                        if (getIntentAction() == GsdIntentAction.MainImage) {
                            requestRoute = "attachments/main";
                        } else {
                            attachmentUploadRequest.group_id = Integer.parseInt(attachmentsVM.getSelectedAttachmentGroup().id);
                            // For uploads the switch state is sent as the exclude value as it
                            // stands, the same value that setAttachmentExcludeFlag sends.
                            attachmentUploadRequest.exclude = switchExclude.isChecked();
                        }

                        if (getIntentAction() == GsdIntentAction.New) {
                            attachmentUploadRequest.title = Objects.requireNonNull(tiAttachmentName.getText()).toString();

                        } else if (getIntentAction() == GsdIntentAction.Edit) {
                            attachmentUploadRequest.id = attachmentsVM.getSelectedAttachment().id;
                            requestRoute = "attachments/" + attachmentUploadRequest.id;
                            // Predefined groups keep their stored title because their name field
                            // is not shown; other groups take the possibly edited name from the
                            // input.
                            if (!groupContentType.equals(AttachmentGroup.CONTENT_PREDEFINED)) {
                                attachmentUploadRequest.title = Objects.requireNonNull(tiAttachmentName.getText()).toString();
                            } else {
                                attachmentUploadRequest.title = attachmentsVM.getSelectedAttachment().title;
                            }
                        }

                        setRestResponse(ServiceManagerAttachments.getInstance().upload(requestRoute, attachmentUploadRequest));
                    }

                } catch (Exception e) {
                    setServiceHadErrors(true);
                    e.printStackTrace();
                }

                runOnUiThread(() -> {
                    hideProgressDialog();
                    isUploadingData = false;
                    // On success the group list is reopened; on failure the error message is
                    // extended and shown while the user stays on this screen with the picked
                    // image.
                    if (isRestResponseSuccess()) {
                        goBackToGroupActivity();
                    } else {
                        getRestErrorMsg(true).append(getString(R.string.error_save_msg));
                        setServiceHadErrors(true);
                        showServiceHadErrors(true);
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * isLoadingData prevents parallel downloads; the selected attachment's id decides what is
     * fetched, so the view model must already hold the stored attachment.
     */
    protected void downloadDocument() {

        if (!isLoadingData) {
            showProgressDialog(getString(R.string.downloading_file_msg));
            isLoadingData = true;

            Thread thread = new Thread(() -> {
                try {
                    if (isServiceAvailable(appManager.getApiDomainName())) {
                        setRestResponse(ServiceManagerAttachments.getInstance().download(attachmentsVM.getSelectedAttachment().id));
                    }
                } catch (Exception e) {
                    setServiceHadErrors(true);
                    e.printStackTrace();
                }

                runOnUiThread(() -> {
                    hideProgressDialog();
                    isLoadingData = false;
                    if (isRestResponseSuccess()) {

                        // The cast relies on download returning an AttachmentDownloadRestResponse;
                        // attachmentData is kept for sharePDF.
                        AttachmentDownloadRestResponse restResponse = (AttachmentDownloadRestResponse) getRestResponse();
                        attachmentData = restResponse.attachment_data;
                        // Only Base64 payloads can be shown. A missing payload or a non-Base64 one
                        // is reported as a download error.
                        if (attachmentData != null && attachmentData.Base64) {
                            // The extension match is exact, so only the lowercase "pdf" follows
                            // the PDF path; every other extension is decoded as an image.
                            if (!attachmentData.Extension.equals("pdf")) {
                                this.isPdfDownloaded = false;
                                Bitmap bitmap = ImageUtil.getBitmapFromBase64(attachmentData.Blob);
                                ivPreview.setImageBitmap(bitmap);
                            } else {
                                this.isPdfDownloaded = true;
                                tvIsPdfInfo.setVisibility(View.GONE);
                                viewPdfToolbar.setVisibility(View.VISIBLE);

                                // The PDF is written to one fixed cache file and overwritten each
                                // time, because PDFUtil renders pages from a file, not from bytes.
                                // This also sets tmpFilePath, which both pick handlers later
                                // replace or clear.
                                this.tmpFilePath = new File(getCacheDir(), "tmp_gsdportaldoc.pdf");
                                byte[] decodedBytes = Base64.decode(attachmentData.Blob, Base64.DEFAULT);

                                try {
                                    FileOutputStream file = new FileOutputStream(tmpFilePath, false);
                                    file.write(decodedBytes);
                                    file.flush();
                                    file.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Every page gets a thumbnail and the first page is shown in
                                    // the preview. A null list or a rendering exception leaves the
                                    // toolbar visible but empty.
                                    ArrayList<Bitmap> pdfPageBitmaps = PDFUtil.pdfToBitmap(tmpFilePath);
                                    if (pdfPageBitmaps != null) {
                                        boolean firstPage = true;
                                        for (Bitmap bitmap : pdfPageBitmaps) {
                                            addImgBtnPdfPage(bitmap);
                                            if (firstPage) {
                                                ivPreview.setImageBitmap(bitmap);
                                            }
                                            firstPage = false;
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        } else {
                            getRestErrorMsg(true).append(getString(R.string.error_download_msg));
                            setServiceHadErrors(true);
                            showServiceHadErrors(true);
                        }

                    } else {
                        getRestErrorMsg(true).append(getString(R.string.error_download_msg));
                        setServiceHadErrors(true);
                        showServiceHadErrors(true);
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * The progress dialog opens before the guard, so the else branch must hide it again when a
     * delete is already running or the service is unreachable.
     */
    protected void deleteDocument() {
        showProgressDialog(getString(R.string.deleting_file_msg));

        // Unlike upload and download, the availability check here runs on the UI thread before the
        // background thread starts.
        if (!isDeletingData && isServiceAvailable(appManager.getApiDomainName())) {
            isDeletingData = true;
            // isDataDeleted is cleared for each attempt and set only when the server response
            // reports success, so the UI step can tell a rejected delete from a failed connection.
            isDataDeleted = false;

            Thread thread = new Thread(() -> {
                try {
                    GsdPortalRestService restService = new GsdPortalRestService();
                    restService.setReqDELETE();
                    // No route is set here for the main image; other attachments are deleted
                    // through their own id route.
                    if (getIntentAction() != GsdIntentAction.MainImage) {
                        restService.setRequestRoute("attachments/" + attachmentsVM.getSelectedAttachment().id);
                    }
                    this.restService = restService.create();

                    if (isServiceConnected()) {
                        setRestServiceResponse(this.restService, RestResponseBase.class);
                        if (getRestResponse().success) {
                            isDataDeleted = true;
                        }
                    }

                    // The connection is closed whether or not the response succeeded, but an
                    // exception before this line skips it.
                    this.restService.disconnect();
                } catch (Exception e) {
                    Log.e("ERROR", "on deleteDocument");
                    e.printStackTrace();
                }

                runOnUiThread(() -> {
                    hideProgressDialog();
                    isDeletingData = false;

                    // isServiceSuccess decides whether the call went through; a completed call
                    // that did not delete the attachment shows the image-deleted error instead.
                    if (isServiceSuccess(true)) {
                        if (isDataDeleted) {

                            if (getIntentAction() == GsdIntentAction.MainImage) {
                                goBackToDetailsActivity();
                            } else {
                                // Predefined groups keep their slot, so the selected attachment is
                                // reset to id 0 with empty dates and filename instead of removed;
                                // id 0 is what iniActionEdit and onCreateOptionsMenu read as not
                                // yet stored.
                                if (groupContentType.equals(AttachmentGroup.CONTENT_PREDEFINED)) {
                                    attachmentsVM.getSelectedAttachment().id = 0;
                                    attachmentsVM.getSelectedAttachment().created_at = "";
                                    attachmentsVM.getSelectedAttachment().filename = "";
                                    attachmentsVM.getSelectedAttachment().updated_at = "";
                                }
                                goBackToGroupActivity();
                            }

                        } else {
                            showSimpleAlert(getString(R.string.error_img_deleted_msg));
                        }
                    }
                });
            });
            thread.start();
        } else {
            hideProgressDialog();
        }
    }

}
