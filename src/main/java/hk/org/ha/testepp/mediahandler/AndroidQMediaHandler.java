/*
 * Copies a local file into the shared image MediaStore on Android 10 and later, and exposes that
 * to React Native as moveToMediaStore. The method first inserts a pending PNG entry in a DCIM
 * subfolder, then streams the file's bytes into it through copy, and last clears the pending flag
 * so the entry becomes visible. getNameFromContentUri is a static helper that turns a content URI
 * into a file path with two queries: one reads an id from the URI, and the other reads the DATA
 * column of the image with that id.
 */
package hk.org.ha.testepp.mediahandler;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AndroidQMediaHandler extends ReactContextBaseJavaModule {
    public AndroidQMediaHandler(ReactApplicationContext context) {
        super(context);

    }

    @Override
    public String getName() {
        // JavaScript reaches the module through this string, so renaming it breaks every caller on
        // the JS side.
        return "AndroidQMediaHandler";
    }


    @ReactMethod
    public void moveToMediaStore(String sourceFile, String fileName, Promise promise) {
        // RELATIVE_PATH and IS_PENDING exist only from API 29, so older devices resolve null
        // without copying anything, which JS cannot tell apart from success.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            promise.resolve(null);
        } else {
            // Add a media item that other apps shouldn't see until the item is
            // fully written to the media store.
            ContentResolver resolver = getReactApplicationContext().getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            // The MIME type is always PNG, whatever the source file holds.
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/醫健通eHealth");
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            try {
                // Write data into the pending image file.
                try (OutputStream outputStream = resolver.openOutputStream(imageUri)) {
                    copy(new File(sourceFile), outputStream);
                }
                // Clearing first makes the update send only IS_PENDING, rather than resending the
                // name and path.
                contentValues.clear();
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(imageUri, contentValues, null, null);
                // The promise resolves only after the update has run; any exception from the open,
                // copy or update rejects it instead.
                promise.resolve(null);
            } catch (Exception e) {
                e.printStackTrace();
                promise.reject(e);
            }


        }
    }

    /**
     * android.os.FileUtils.copy needs API 29, which is why the annotation is here. Only the input
     * stream is closed, so the caller owns dst, as the try-with-resources in moveToMediaStore
     * does.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static void copy(File src, OutputStream dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            // Transfer bytes from in to out
            android.os.FileUtils.copy(in, dst);
        }
    }

    /**
     * Reads column 0 of the URI's first row and keeps the text after the last ':', so "image:42"
     * gives "42". It then queries external images with that _ID and returns the DATA path of the
     * first match.
     */
    public static String getNameFromContentUri(Context context, Uri contentUri) {
        String filePath, document_id;
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(contentUri, null, null, null, null);
        try {
            cursor.moveToFirst();
            System.err.println("contentUri:"+contentUri);
            // The DATA index is used only for the debug print, but getColumnIndexOrThrow still
            // throws when the column is missing, before any id is read. The finally block closes
            // the cursor either way.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            System.err.println("column_index:"+column_index);
            System.err.println("cursor.getString:"+cursor.getString(column_index));
            document_id = cursor.getString(0);
            System.err.println("document_id 1:"+document_id);
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            System.err.println("document_id 2:"+document_id);
        } finally {
            cursor.close();
        }

        cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return filePath;
    }
}
