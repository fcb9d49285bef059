/*
 * Covers the image editor for attachments. One test adds an image with a name and the exclude
 * switch, reopens it, toggles the switch against the service, and shares it. The other uploads a
 * main image and checks that going back leads to the details screen. Both reuse the plot, intent,
 * group-opening and gallery-pick helpers of AttachmentJobsTest, so the same login and storage
 * permission setup applies.
 */
package de.norbenor.gsdportal.modules.attachments;

import static de.norbenor.gsdportal.modules.attachments.AttachmentJobsTest.openGroup;
import static de.norbenor.gsdportal.modules.attachments.AttachmentJobsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.gsdportal.AppTestBase;
import de.norbenor.gsdportal.R;
import de.norbenor.gsdportal.modules.addresses.AddressDetailsActivity;
import de.norbenor.gsdportal.modules.attachments.model.AttachmentsViewModel;
import de.norbenor.gsdportal.modules.attachments.service.ServiceManagerAttachments;
import de.norbenor.gsdportal.modules.attachments.vo.Attachment;

/** Image editor (new image, main image, back to details), the documents' exclude switch and image share. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorJobsTest extends AppTestBase {

    @Test
    public void newImageOpenExcludeIncludeShare() throws Exception {
        login(newUser());
        int plotId = AttachmentJobsTest.selectNewPlot();
        // With PDFs not accepted, the add button opens the image editor instead of the PDF editor.
        AttachmentGroupActivity group = openGroup(AttachmentJobsTest.myDocumentsIntent().putExtra("isPdfAccepted", false));
        group.onBtnAddClick(null);
        Intent next = shadowOf(group).getNextStartedActivity();
        assertEquals(ImageEditorActivity.class.getName(), next.getComponent().getClassName());

        ImageEditorActivity editor = pick(Robolectric.buildActivity(ImageEditorActivity.class, next).setup().get(), 80);
        assertEquals("Neues Bild", editor.tvTitle.getText().toString());
        assertEquals(View.VISIBLE, editor.viewImageName.getVisibility());
        editor.tiAttachmentName.setText("Foto");
        // A checked switch is stored as exclude false, so the saved attachment below reads false.
        editor.switchExclude.setChecked(true);
        editor.btnSave.performClick();
        next = next(editor, AttachmentGroupActivity.class);
        Attachment held = ServiceManagerAttachments.getInstance().getAll(plotId).attachments.get(0);
        assertEquals("Foto", held.title);
        assertFalse(held.exclude);

        group = openGroup(next);
        ListView list = group.findViewById(R.id.lv_docs);
        // Clicking position 0 with no row view is enough to open the first attachment.
        list.performItemClick(null, 0, 0);
        next = shadowOf(group).getNextStartedActivity();
        assertEquals(ImageEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GsdIntentAction.Edit, next.getSerializableExtra("action"));
        editor = Robolectric.buildActivity(ImageEditorActivity.class, next).setup().get();
        idleWhileBusy();
        assertEquals(80, ((BitmapDrawable) editor.ivPreview.getDrawable()).getBitmap().getWidth());
        // On reload, the stored exclude of false shows as a checked switch again.
        assertTrue(editor.switchExclude.isChecked());

        // The selected attachment is held so that idleUntil can wait on its exclude field, which
        // each switch change updates.
        Attachment selected = AttachmentsViewModel.getInstance().getSelectedAttachment();
        editor.switchExclude.setChecked(false);
        // Unchecking sets exclude to true both in the selected attachment and in the service.
        idleUntil(() -> selected.exclude);
        assertTrue(ServiceManagerAttachments.getInstance().getAll(plotId).attachments.get(0).exclude);
        editor.switchExclude.setChecked(true);
        idleUntil(() -> !selected.exclude);
        assertFalse(ServiceManagerAttachments.getInstance().getAll(plotId).attachments.get(0).exclude);

        shadowOf(editor).clickMenuItem(R.id.img_share);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void mainImageIsUploadedAndBackLeadsToDetails() throws Exception {
        login(newUser());
        int plotId = AttachmentJobsTest.selectNewPlot();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class)
                .putExtra("action", GsdIntentAction.MainImage);
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, start).setup().get();
        assertEquals("Hauptbild", editor.tvTitle.getText().toString());
        // In main-image mode the exclude view is hidden.
        assertEquals(View.GONE, editor.viewExcluded.getVisibility());
        editor.btnReplace.performClick();
        pick(editor, 50).btnSave.performClick();
        next(editor, AttachmentGroupActivity.class);
        assertEquals("main_image", ServiceManagerAttachments.getInstance().getAll(plotId).attachments.get(0).attachable_type);

        // A fresh editor built with the same intent must go back to the details screen and close
        // itself.
        editor = Robolectric.buildActivity(ImageEditorActivity.class, start).setup().get();
        editor.onBackPressed();
        assertEquals(AddressDetailsActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }
}
