// Stand-in for the device's media provider (stubs/), registered for the authority "media" as a
// device provides it: image rows in memory, row n with _id n, each image's bytes in its _data file.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {
  private static final String[] COLUMNS =
    {Media._ID, Media.DATA, Media.DISPLAY_NAME, Media.MIME_TYPE, Media.RELATIVE_PATH, Media.IS_PENDING};
  private final List<ContentValues> rows = new ArrayList<>();

  @Override
  public boolean onCreate() {
    return true;
  }

  private ContentValues row(Uri uri) {
    return rows.get((int) ContentUris.parseId(uri) - 1);
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    ContentValues row = new ContentValues(values);
    row.put(Media._ID, rows.size() + 1);
    row.put(Media.DATA, new File(Environment.getExternalStorageDirectory(),
      values.getAsString(Media.RELATIVE_PATH) + "/" + values.getAsString(Media.DISPLAY_NAME)).getPath());
    rows.add(row);
    return ContentUris.withAppendedId(uri, rows.size());
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Always reports one row and ignores the selection, unlike Android's media provider, which
    // counts the rows it changed.
    row(uri).putAll(values);
    return 1;
  }

  /** A row's URI gives that row; the table gives the row of "_id = ?", or every row. */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Projection and sort order are ignored here, and every column comes back in insertion order,
    // unlike Android's media provider.
    String id = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment()
      : selection != null ? selectionArgs[0].trim() : null;
    MatrixCursor cursor = new MatrixCursor(COLUMNS);
    for (ContentValues row : rows) {
      if (id == null || id.equals(row.getAsString(Media._ID))) {
        cursor.addRow(Arrays.stream(COLUMNS).map(row::get).toArray());
      }
    }
    return cursor;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    File file = new File(row(uri).getAsString(Media.DATA));
    file.getParentFile().mkdirs();
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // Deletes nothing and returns 0 in this stub, whereas Android's media provider removes the
    // matching rows.
    return 0;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }
}
