/*
 * Turns a Uri into a local file path. file: Uris give their path directly. content: Uris first try
 * the MediaStore DATA column, and when that yields no readable file they are copied into the app's
 * cache dir by copyToCache. Any other scheme, or a failed copy, gives null.
 */
package de.norbenor.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * A readable file path for a file: or content: Uri. Content without a readable file is copied
     * into the cache dir. Null if there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // The path of a file: Uri is returned without checking that it exists or can be read.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }

        String[] projection = {MediaStore.MediaColumns.DATA};
        // A provider may lack the DATA column or reject the query; any exception only falls
        // through to the copy below.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    // A listed path is still checked, since the column may name a file this app
                    // cannot open.
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        // The last path segment becomes the base name of the copy, e.g. "report 1.pdf" turns into
        // "report_1.pdf" after sanitising.
        String name = uri.getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "file";
        }
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        // Without a dot, the extension is derived from the provider's MIME type, e.g. "image/jpeg"
        // gives "jpg"; if none is found the name stays without one.
        if (!name.contains(".")) {
            String extension = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(context.getContentResolver().getType(uri));
            if (extension != null) {
                name = name + "." + extension;
            }
        }
        // The millisecond timestamp prefix keeps repeated copies of the same name from overwriting
        // each other.
        File target = new File(context.getCacheDir(), DateUtils.getCurrentTimeStamp() + "_" + name);

        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                // Returns before the target is opened, so no empty file is left in the cache.
                return null;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
            }
            // The copy stays in the cache dir; the caller only gets its path.
            return target.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
