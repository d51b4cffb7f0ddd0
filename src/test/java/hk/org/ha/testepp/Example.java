/*
 * Walks the two native modules through the app's flow and prints what happens instead of asserting
 * it. If a bundle path is given, the file is first copied to files/bundles/<appId>/<the name
 * BundleResolver gives>. Then openReactApp is called on the SuperAppLibrary module made from the
 * package list, and any activity it started is built so its ReactRootView's component, JS source
 * and props can be printed. Last, the media provider is registered, the image is moved into
 * MediaStore, and row 1 is printed with its path.
 */
package hk.org.ha.testepp;

import static hk.org.ha.testepp.superapplibrary.SuperAppLibraryTest.module;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.view.ViewGroup;

import com.android.providers.media.MediaProvider;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import hk.org.ha.testepp.mediahandler.AndroidQMediaHandler;
import hk.org.ha.testepp.superapplibrary.BundleResolver;
import hk.org.ha.testepp.superapplibrary.SuperAppLibraryModule;
import hk.org.ha.testepp.superapplibrary.SuperAppLibraryTest.Result;
import hk.org.ha.testepp.superapplibrary.SuperAppLibraryReactActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start: plays the host on input given as -D properties. Left out of the plain test run. */
@RunWith(RobolectricTestRunner.class)
public class Example {
  @Test
  public void run() throws Exception {
    String appId = System.getProperty("appId", "ehrDemoMiniProgram");
    String bundle = System.getProperty("bundle", "");
    String image = System.getProperty("image", "src/test/resources/example.png");
    Application app = RuntimeEnvironment.getApplication();

    // as the app's download would
    if (!bundle.isEmpty()) {
      File target = new File(app.getFilesDir(), "bundles/" + appId + "/" + BundleResolver.resolve(appId).getBundleName());
      target.getParentFile().mkdirs();
      // Files.copy with no options throws FileAlreadyExistsException if the target is already
      // there, so a second run with the same appId and bundle stops here.
      Files.copy(new File(bundle).toPath(), target.toPath());
    }
    WritableMap authInfo = Arguments.createMap();
    authInfo.putString("token", System.getProperty("token", "demo-token"));
    Result opened = new Result();
    ((SuperAppLibraryModule) module("SuperAppLibrary")).openReactApp(appId, System.getProperty("language", "en"),
      System.getProperty("textsize", "M"), authInfo, System.getProperty("pushContent", ""), opened);
    System.out.println("openReactApp resolved: " + opened.value);
    // Pops the intent that openReactApp sent; this is null when it resolved false and started
    // nothing.
    Intent started = shadowOf(app).getNextStartedActivity();
    if (started != null) {
      // setup runs create, start and resume, so by now the activity has placed its ReactRootView
      // as the content view's first child.
      ViewGroup content = Robolectric.buildActivity(SuperAppLibraryReactActivity.class, started).setup().get()
        .findViewById(android.R.id.content);
      ReactRootView root = (ReactRootView) content.getChildAt(0);
      System.out.println("component " + root.getJSModuleName() + " runs JS from "
        + root.getReactInstanceManager().getSourceURL() + " with props " + root.getAppProperties());
    }

    // as a device provides it
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    Result moved = new Result();
    ((AndroidQMediaHandler) module("AndroidQMediaHandler")).moveToMediaStore(image, new File(image).getName(), moved);
    System.out.println("moveToMediaStore " + (moved.error == null ? "resolved: " + moved.value : "rejected: " + moved.error));
    // Id 1 is right only when this move made the first row, because the provider numbers rows from
    // 1 in the order they are inserted.
    Uri row = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, 1);
    System.out.println("MediaStore row: " + DatabaseUtils.dumpCursorToString(app.getContentResolver().query(row, null, null, null, null)));
    System.out.println("its path: " + AndroidQMediaHandler.getNameFromContentUri(app, row));
  }
}
