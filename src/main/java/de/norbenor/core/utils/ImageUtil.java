/*
 * Loads an image from a Uri in three reads of the same content. The first decodes only the bounds,
 * and calculateInSampleSize picks a power-of-two factor from them. The second decodes the sampled
 * bitmap, and the third reads the EXIF orientation so rotateImageIfRequired can turn the bitmap
 * upright. Each read goes through openInputStream, which turns a null stream into
 * FileNotFoundException. The saveImage overloads compress to JPEG at quality 90 and hand back the
 * same bitmap.
 */
package de.norbenor.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers: load sampled and upright, save as JPEG, decode Base64.
 */
public class ImageUtil {

    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 1024;
    private static final int JPEG_QUALITY = 90;

    /**
     * Loads the image, sampled down by powers of two to at most 1024 px per side and rotated by its EXIF orientation.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode allocates no pixels and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        // Each decode consumes its stream, so the Uri is opened anew for every pass.
        try (InputStream imageStream = openInputStream(context, selectedImage)) {
            BitmapFactory.decodeStream(imageStream, null, options);
        }

        // E.g. a 4000x3000 image: 4000/2=2000 is over 1024, while 4000/4=1000 and 3000/4=750 fit,
        // so the factor is 4 and the result is 1000x750.
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
        // Without clearing this flag the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream imageStream = openInputStream(context, selectedImage)) {
            bitmap = BitmapFactory.decodeStream(imageStream, null, options);
        }
        // decodeStream returns null when the data is not a recognised image.
        if (bitmap == null) {
            throw new IOException("Image could not be decoded: " + selectedImage);
        }

        return rotateImageIfRequired(context, bitmap, selectedImage);
    }

    /**
     * Writes the bitmap as JPEG to the Uri and returns it.
     */
    public static Bitmap saveImage(Context context, Bitmap bitmap, Uri imageUri) throws IOException {
        try (OutputStream out = context.getContentResolver().openOutputStream(imageUri)) {
            if (out == null) {
                throw new FileNotFoundException("No output stream for " + imageUri);
            }
            // The result of compress is not checked; the bitmap is returned unchanged, not re-read
            // from the written data.
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as JPEG to the file and returns it.
     */
    public static Bitmap saveImage(Context context, Bitmap bitmap, File imageFile) throws IOException {
        try (OutputStream out = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        }
        return bitmap;
    }

    /**
     * Decodes a Base64 image; null if it can't be read.
     */
    public static Bitmap getBitmapFromBase64(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            // DEFAULT accepts line breaks in the input; bad Base64 throws
            // IllegalArgumentException, and bytes that are no image make decodeByteArray return
            // null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static InputStream openInputStream(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("No input stream for " + uri);
        }
        return in;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        // Integer division decides fit, e.g. a 2049 px side: 2049/2=1024 is not over 1024, so the
        // factor is 2. If the bounds decode failed and the sizes are -1, the loop never runs and
        // the factor stays 1.
        while (height / inSampleSize > reqHeight || width / inSampleSize > reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static Bitmap rotateImageIfRequired(Context context, Bitmap bitmap, Uri selectedImage) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // A failure to read EXIF leaves ORIENTATION_NORMAL, so the bitmap is returned as decoded.
        try (InputStream in = openInputStream(context, selectedImage)) {
            orientation = new ExifInterface(in).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the three pure rotations change the bitmap; every other orientation value returns
        // it as is.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(bitmap, 270);
            default:
                return bitmap;
        }
    }

    private static Bitmap rotateImage(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A 90 or 270 degree turn swaps width and height. createBitmap can return the same object,
        // so the source is recycled only when a new bitmap was made; otherwise the result itself
        // would be recycled.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
