/*
 * Converts between views and PDF pages. generatePDF gets a bitmap for each view through
 * getBitmapOfView and draws it onto its own A4 page. getFittedRect scales and centres each bitmap,
 * then the document is written to the file and the outcome reported to the listener. pdfToBitmap
 * goes the other way, rendering each page of a file at twice its point size. generatePDF is
 * reached through the lazily created singleton, while pdfToBitmap and the helpers are static.
 */
package de.norbenor.core.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds PDFs from views' images and renders PDF pages to bitmaps.
 */
public class PDFUtil {

    /** A4 in PostScript points. */
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    /**
     * Applied on each side, which leaves a 555x802 area for the image.
     */
    private static final int PAGE_MARGIN = 20;
    /**
     * One point becomes two pixels, so an A4 page renders as a 1190x1684 bitmap.
     */
    private static final int RENDER_SCALE = 2;

    private static PDFUtil instance;

    public interface PDFUtilListener {
        void pdfGenerationSuccess(File savedPDFFile);

        void pdfGenerationFailure(Exception exception);
    }

    private PDFUtil() {
    }

    /**
     * Synchronized so two first callers cannot each create an instance.
     */
    public static synchronized PDFUtil getInstance() {
        if (instance == null) {
            instance = new PDFUtil();
        }
        return instance;
    }

    /**
     * Writes one A4 page per view (its image fitted in) to the path and reports to the listener.
     */
    public void generatePDF(ArrayList<View> views, String filePath, PDFUtilListener listener) {
        // Created outside the try so the finally block can always close it.
        PdfDocument document = new PdfDocument();
        try {
            if (views == null || views.isEmpty()) {
                // An empty or null list goes to the failure callback and no file is written.
                throw new IllegalArgumentException("No pages to write");
            }
            int pageNumber = 1;
            for (View view : views) {
                Bitmap bitmap = getBitmapOfView(view);
                // Page numbers start at 1 and rise with each view, including views that yield no
                // bitmap.
                PdfDocument.PageInfo pageInfo =
                        new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber++).create();
                PdfDocument.Page page = document.startPage(pageInfo);
                // A view without a bitmap still produces a blank page, keeping one page per view.
                if (bitmap != null) {
                    // A null source rect draws the whole bitmap, scaled into the fitted rect.
                    page.getCanvas().drawBitmap(bitmap, null, getFittedRect(bitmap), null);
                }
                document.finishPage(page);
            }

            File pdfFile = new File(filePath);
            try (FileOutputStream out = new FileOutputStream(pdfFile)) {
                // The file is written only after every page has been finished.
                document.writeTo(out);
            }
            listener.pdfGenerationSuccess(pdfFile);
        } catch (Exception e) {
            e.printStackTrace();
            listener.pdfGenerationFailure(e);
        } finally {
            try {
                // Close is guarded so an exception there cannot replace the result already
                // reported.
                document.close();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders every page of the PDF to a bitmap; null if the file can't be read.
     */
    public static ArrayList<Bitmap> pdfToBitmap(File pdfFile) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            // PdfRenderer allows only one open page at a time, so each page is closed by its own
            // try before the next opens.
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * RENDER_SCALE,
                            page.getHeight() * RENDER_SCALE, Bitmap.Config.ARGB_8888);
                    // Rendering keeps the bitmap's existing pixels as background, so it is filled
                    // white first instead of staying transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    bitmaps.add(bitmap);
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Any failure discards pages already rendered and returns null instead of a partial
            // list.
            return null;
        }
        return bitmaps;
    }

    private static Bitmap getBitmapOfView(View view) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                // The drawable's own bitmap is used at its full size, not the view's on-screen
                // size.
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        // Other views are drawn at their laid-out size; a view not yet measured has size 0 and
        // yields null.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        }
        return null;
    }

    private static Rect getFittedRect(Bitmap bitmap) {
        int maxWidth = PAGE_WIDTH - 2 * PAGE_MARGIN;
        int maxHeight = PAGE_HEIGHT - 2 * PAGE_MARGIN;
        // E.g. a 1000x500 bitmap: min(555/1000, 802/500) = 0.555 gives 555x278, so left =
        // (595-555)/2 = 20 and top = (842-278)/2 = 282. Smaller bitmaps get a scale above 1 and
        // are enlarged.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        int left = (PAGE_WIDTH - width) / 2;
        int top = (PAGE_HEIGHT - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
