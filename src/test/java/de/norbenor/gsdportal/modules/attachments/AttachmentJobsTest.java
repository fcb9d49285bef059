/*
 * Walks the "my documents" screens end to end. A PDF is created from two picked gallery images,
 * uploaded, listed, reopened and deleted; the ordered-documents screen leads to the shop and back.
 * The two nested shadows let PdfRenderer open any file as two 35x40 pages that are never drawn on.
 * The package-level static helpers selectNewPlot, myDocumentsIntent, openGroup and pick are reused
 * by ImageEditorJobsTest. The helpers expect a logged-in user, and pick needs an editor whose
 * source selector is showing.
 */
package de.norbenor.gsdportal.modules.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.gsdportal.AppTestBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.addresses.AddressDetailsActivity;
import de.norbenor.gsdportal.modules.addresses.vo.PlotAddress;
import de.norbenor.gsdportal.modules.attachments.model.AttachmentsViewModel;
import de.norbenor.gsdportal.modules.attachments.service.ServiceManagerAttachments;
import de.norbenor.gsdportal.modules.attachments.vo.Attachment;

/** My documents (list, new PDF, open, delete) and the ordered documents screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AttachmentJobsTest.ShadowPdfRenderer.class, AttachmentJobsTest.ShadowPdfPage.class})
public class AttachmentJobsTest extends AppTestBase {

    /** PdfRenderer does not run under Robolectric: this one reads any file as two 35x40 pages. */
    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        /**
         * Robolectric injects the renderer being shadowed, so openPage can pass it on to the Page
         * it builds.
         */
        @RealObject
        PdfRenderer renderer;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) {
        }

        @Implementation
        protected int getPageCount() {
            // Two pages matches the two page views the edit test expects after reopening the
            // document.
            return 2;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // The Page constructor cannot be called directly, so it is invoked by reflection;
            // ShadowPdfPage makes that constructor do nothing.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, renderer), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPdfPage {
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            // The edit test expects a preview 70 pixels wide, twice this width.
            return 35;
        }

        @Implementation
        protected int getHeight() {
            return 40;
        }

        /**
         * Leaves the target bitmap untouched, so rendered pages stay blank.
         */
        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
        }

        @Implementation
        protected void close() {
        }
    }

    @Test
    public void myDocumentsNewOpenDelete() throws Exception {
        int plotId = loginWithPlot();
        AttachmentGroupActivity group = openGroup(myDocumentsIntent());
        // A new plot has no documents yet, so the empty-list view shows.
        assertEquals(View.VISIBLE, group.findViewById(R.id.tv_no_data).getVisibility());
        group.onBtnAddClick(null);
        Intent next = shadowOf(group).getNextStartedActivity();
        assertEquals(PdfEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GsdIntentAction.New, next.getSerializableExtra("action"));

        PdfEditorActivity editor = Robolectric.buildActivity(PdfEditorActivity.class, next).setup().get();
        assertEquals("Neues Dokument", text(editor.findViewById(R.id.tv_title)));
        // Saving before any page was added must show the creation error and leave no progress
        // dialog showing.
        editor.onBtnSaveClick(null);
        assertEquals(editor.getString(R.string.error_creating_doc_msg), alert());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Each pass adds one page through the gallery, so the page container grows to 1 and then 2
        // children.
        for (int page = 1; page <= 2; page++) {
            editor.findViewById(R.id.btn_add_page).performClick();
            pick(editor, 60);
            assertEquals(page, editor.viewPdfPageContainer.getChildCount());
        }
        // PdfDocument does not run here: hand the editor a ready PDF as pdfGenerationSuccess would.
        editor.tmpFilePath = new File(editor.getCacheDir(), "ready.pdf");
        // Only the bytes matter here: after reopening, the editor must hold exactly this content
        // again.
        Files.write(editor.tmpFilePath.toPath(), "%PDF-1.4 test".getBytes());
        // Uploads the file and returns to the group screen, whose intent is reused to reopen the
        // list.
        editor.uploadDocument();
        next = next(editor, AttachmentGroupActivity.class);
        // The upload stored one attachment titled "Dokument", named after the temporary file.
        List<Attachment> held = ServiceManagerAttachments.getInstance().getAll(plotId).attachments;
        assertEquals(1, held.size());
        assertEquals("Dokument", held.get(0).title);
        assertEquals("ready.pdf", held.get(0).filename);

        group = openGroup(next);
        ListView list = group.findViewById(R.id.lv_docs);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dokument", text(row.findViewById(R.id.tv_doc_title)));
        // Clicking the only row must open the editor in edit mode rather than new.
        list.performItemClick(row, 0, 0);
        next = shadowOf(group).getNextStartedActivity();
        assertEquals(GsdIntentAction.Edit, next.getSerializableExtra("action"));

        editor = Robolectric.buildActivity(PdfEditorActivity.class, next).setup().get();
        // Waits for the download of the stored file before its content and pages are checked.
        idleWhileBusy();
        assertEquals("pdf", editor.attachmentData.Extension);
        assertEquals("%PDF-1.4 test", new String(Files.readAllBytes(editor.tmpFilePath.toPath())));
        assertEquals(2, editor.viewPdfPageContainer.getChildCount());
        // The preview is 70 pixels wide, twice the 35-pixel page width reported by ShadowPdfPage.
        assertEquals(70, ((BitmapDrawable) editor.ivPreview.getDrawable()).getBitmap().getWidth());

        // Deleting needs the menu item and then confirmation in the alert; after that the editor
        // returns to the group and the plot has no attachments left.
        shadowOf(editor).clickMenuItem(R.id.delete_doc_or_img);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next = next(editor, AttachmentGroupActivity.class);
        assertTrue(ServiceManagerAttachments.getInstance().getAll(plotId).attachments.isEmpty());
    }

    @Test
    public void orderedDocumentsLeadToShopAndMyDocuments() {
        loginWithPlot();
        AttachmentGroupActivity group = openGroup(myDocumentsIntent());
        group.onChipOrderedDocsClick(null);
        Intent next = shadowOf(group).getNextStartedActivity();
        assertEquals(OrderedDocumentsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(group.isFinishing());

        // Clearing the selected group first means the later check for id "1" shows that
        // onChipMyDocsClick set it.
        AttachmentsViewModel.getInstance().setSelectedAttachmentGroup(null);
        OrderedDocumentsActivity ordered = Robolectric.buildActivity(OrderedDocumentsActivity.class, next).setup().get();
        ordered.onBtnOrderDocsClick(null);
        assertEquals("de.norbenor.gsdportal.modules.shop.ShopActivity",
                shadowOf(ordered).getNextStartedActivity().getComponent().getClassName());
        ordered.onChipMyDocsClick(null);
        next = shadowOf(ordered).getNextStartedActivity();
        assertEquals(AttachmentGroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("custom", next.getStringExtra("groupContentType"));
        assertTrue(next.getBooleanExtra("isPdfAccepted", false));
        assertEquals("1", AttachmentsViewModel.getInstance().getSelectedAttachmentGroup().id);
        // Unlike the group screen, the ordered-documents screen stays open after its chip is
        // clicked.
        assertFalse(ordered.isFinishing());
    }

    // Returns the id of the new plot, which callers use to query the attachment service.
    private int loginWithPlot() {
        login(newUser());
        return selectNewPlot();
    }

    /** Creates a plot, selected as the address list would select it, and grants storage access. */
    static int selectNewPlot() {
        PlotAddress plot = newPlot("Hauptstraße", "10115");
        // Grants write access to external storage before any editor starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return plot.id;
    }

    /** The intent the details screen's "my documents" button starts. */
    static Intent myDocumentsIntent() {
        // Builds the details screen for the current session and captures the intent its button
        // would start, so tests open the group exactly as a user would.
        AddressDetailsActivity details = Robolectric.buildActivity(AddressDetailsActivity.class).setup().get();
        details.onBtnMyDocsClick(null);
        return shadowOf(details).getNextStartedActivity();
    }

    static AttachmentGroupActivity openGroup(Intent intent) {
        AttachmentGroupActivity group = Robolectric.buildActivity(AttachmentGroupActivity.class, intent).setup().get();
        // Waits until the group screen has finished loading its attachments.
        idleWhileBusy();
        return group;
    }

    /** Picks a JPEG of the given width (a media store image) through the editor's gallery button. */
    static <T extends AttachmentEditorBaseActivity> T pick(T editor, int width) throws Exception {
        // Preconditions: the source selector must be visible and the gallery button enabled, or
        // picking fails here.
        assertEquals(View.VISIBLE, editor.viewSourceSelector.getVisibility());
        assertTrue(editor.btnGallery.isEnabled());
        editor.btnGallery.performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentResolver resolver = editor.getContentResolver();
        // Inserts an empty media store row and writes a blue JPEG into it; the height is always 40
        // and only the width varies.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Bitmap bitmap = Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the pick result as the gallery would, carrying the new image's URI.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The preview bitmap keeps the picked width; the save button then becomes visible.
        assertEquals(width, ((BitmapDrawable) editor.ivPreview.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, editor.btnSave.getVisibility());
        return editor;
    }
}
