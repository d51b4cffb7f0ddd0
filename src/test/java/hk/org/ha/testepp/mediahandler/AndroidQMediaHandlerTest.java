/*
 * Checks AndroidQMediaHandler against the in-memory media provider. A move must insert an image
 * row under DIR whose _data file receives the source's bytes. A missing source must reject with
 * FileNotFoundException. getNameFromContentUri must map a row's URI back to its _data path. setUp
 * registers a new provider and writes a three-byte source before each test.
 */
package hk.org.ha.testepp.mediahandler;

import static hk.org.ha.testepp.superapplibrary.SuperAppLibraryTest.module;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import com.android.providers.media.MediaProvider;

import hk.org.ha.testepp.superapplibrary.SuperAppLibraryTest.Result;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidQMediaHandlerTest {
  /**
   * The relative path images are filed under; the expected _data is external storage + "/" + DIR +
   * "/" + the display name.
   */
  private static final String DIR = "DCIM/醫健通eHealth";

  private final File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.png");

  @Before
  public void setUp() throws Exception {
    // as a device provides it
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    Files.write(source.toPath(), new byte[] {1, 2, 3});
  }

  private static Result move(String sourceFile, String fileName) {
    Result result = new Result();
    ((AndroidQMediaHandler) module("AndroidQMediaHandler")).moveToMediaStore(sourceFile, fileName, result);
    return result;
  }

  @Test
  public void moveToMediaStoreCopiesTheBytesIntoANewImage() throws Exception {
    Result result = move(source.getPath(), "photo.png");
    // A successful move resolves with null, so null here, rather than "unsettled", shows that
    // resolve ran.
    assertNull(result.value);
    Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null, null);
    row.moveToFirst();
    String data = new File(Environment.getExternalStorageDirectory(), DIR + "/photo.png").getPath();
    // Whitespace is collapsed because dumpCurrentRowToString puts each column on its own padded
    // line; is_pending=0 means the row ended up no longer pending.
    assertTrue(DatabaseUtils.dumpCurrentRowToString(row).replaceAll("\\s+", " ").contains(" _id=1 _data=" + data
      + " _display_name=photo.png mime_type=image/png relative_path=" + DIR + " is_pending=0 "));
    assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(data).toPath()));
  }

  @Test
  public void aMissingSourceFileRejects() {
    Result result = move("/nonexistent.png", "photo.png");
    // value is still "unsettled", so the failed move rejected without also resolving.
    assertEquals("unsettled", result.value);
    assertTrue(result.error instanceof FileNotFoundException);
  }

  @Test
  public void getNameFromContentUriGivesTheImagesDataPath() {
    // Two moves make rows 1 and 2; asking for id 2 shows that the lookup takes the matching row
    // and not simply the first one.
    move(source.getPath(), "first.png");
    move(source.getPath(), "second.png");
    assertEquals(new File(Environment.getExternalStorageDirectory(), DIR + "/second.png").getPath(),
      AndroidQMediaHandler.getNameFromContentUri(RuntimeEnvironment.getApplication(),
        ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 2)));
  }
}
