/*
 * Tests the React Native host side under Robolectric. module builds native modules the way React
 * Native does, from PackageList. open calls openReactApp with fixed inputs (en, L, push1, token
 * t1), and start turns the intent that call sent into a running SuperAppLibraryReactActivity whose
 * ReactRootView is read back. The tests cover which bundle file or asset is chosen, the extras and
 * props handed on, BundleResolver's names and convertMapToBundle. They also check that the
 * activity passes lifecycle, back, menu, activity results, payha links and permission results to
 * the React instance. No JavaScript runs, so what would reach it is read from the ReactNative log
 * tag.
 */
package hk.org.ha.testepp.superapplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;

import hk.org.ha.testepp.mediahandler.AndroidQMediaHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SuperAppLibraryTest {
  /**
   * Set by start; tests drive the activity's lifecycle through it.
   */
  private ActivityController<SuperAppLibraryReactActivity> controller;
  private SuperAppLibraryReactActivity activity;
  private ReactRootView root;

  /** Keeps how a promise was settled. */
  public static class Result implements Promise {
    /**
     * "unsettled" differs from null, so a promise resolved with null can be told apart from one
     * that was never resolved.
     */
    public Object value = "unsettled";
    /**
     * Stays null unless reject ran; resolve and reject are recorded separately, so both could end
     * up set.
     */
    public Throwable error;

    @Override
    public void resolve(Object value) {
      this.value = value;
    }

    @Override
    public void reject(Throwable throwable) {
      error = throwable;
    }
  }

  /** Made as React Native makes it: from the app's package list, by name. */
  public static NativeModule module(String name) {
    Application app = RuntimeEnvironment.getApplication();
    // Every call builds new packages and modules on a new ReactApplicationContext, so two calls
    // never share a module instance.
    for (ReactPackage reactPackage : new PackageList(app).getPackages()) {
      for (NativeModule module : reactPackage.createNativeModules(new ReactApplicationContext(app))) {
        if (module.getName().equals(name)) {
          return module;
        }
      }
    }
    // Null when no module has that name; callers cast it without checking, so a wrong name shows
    // up as a NullPointerException at the method call.
    return null;
  }

  private static Result open(String appId) {
    WritableMap authInfo = Arguments.createMap();
    authInfo.putString("token", "t1");
    Result result = new Result();
    ((SuperAppLibraryModule) module("SuperAppLibrary")).openReactApp(appId, "en", "L", authInfo, "push1", result);
    return result;
  }

  private static File write(String path) throws IOException {
    File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
    file.getParentFile().mkdirs();
    // Files.writeString creates the file or overwrites an existing one and returns the path, so
    // the caller gets the File it wrote.
    return Files.writeString(file.toPath(), "// js").toFile();
  }

  private static Intent startedIntent() {
    // Each started intent is returned only once; null when nothing is left.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  @Test
  public void packageListMakesBothModules() {
    assertTrue(module("SuperAppLibrary") instanceof SuperAppLibraryModule);
    assertTrue(module("AndroidQMediaHandler") instanceof AndroidQMediaHandler);
  }

  @Test
  public void bundleFileStartsTheActivityWithTheExtras() throws IOException {
    File file = write("bundles/foo/foo.bundle");
    // true means a bundle was found and the activity was started.
    assertEquals(true, open("foo").value);
    Intent intent = startedIntent();
    assertEquals(SuperAppLibraryReactActivity.class.getName(), intent.getComponent().getClassName());
    // Exactly this flag and no other; it is required when an activity is started from an
    // application context.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    Bundle extras = intent.getExtras();
    assertEquals("en L push1 foo", String.join(" ", extras.getString("language"), extras.getString("textsize"),
      extras.getString("push_content"), extras.getString("app_id")));
    assertEquals("t1", extras.getBundle("hago_auth_info").getString("token"));
    // bundle_dir_path is files/bundles, the parent of the app's folder foo, and not that folder
    // itself.
    assertEquals(file.getParentFile().getParent(), extras.getString("bundle_dir_path"));
  }

  @Test
  public void assetAloneStartsTheActivity() {
    // No file is written, so this success comes from the asset bundled for this app id.
    assertEquals(true, open("ehrDemoMiniProgram").value);
    assertEquals(SuperAppLibraryReactActivity.class.getName(), startedIntent().getComponent().getClassName());
  }

  @Test
  public void noBundleOrAPathOutOfBundlesStartsNothing() throws IOException {
    // files/bundles/../x/../x.bundle exists, outside files/bundles
    write("bundles/x");
    // Together with bundles/x, this makes files/bundles and files/x real directories, so the ../
    // path exists on disk and only the check for leaving files/bundles can make open resolve
    // false.
    write("x/x");
    write("x.bundle");
    assertEquals(false, open("nothere").value);
    assertEquals(false, open("../x").value);
    // Null shows that neither of the two calls sent an intent, not just the last one.
    assertNull(startedIntent());
  }

  private static String resolve(String appId) {
    BundleResolver.BundleInfo info = BundleResolver.resolve(appId);
    return info.getBundleName() + " " + info.getAppName();
  }

  @Test
  public void bundleResolverSharesListedBundlesAndKeepsOtherIds() {
    assertEquals("ehrMiniProgram.bundle ehrMiniProgram", resolve("ehrDemoMiniProgram_RN_external"));
    assertEquals("ProfessionalApp.bundle ProfessionalApp", resolve("professionalApp_RN_internal"));
    // The two listed ids map to shared bundles; any other id, such as foo, gives foo.bundle and
    // app name foo.
    assertEquals("foo.bundle foo", resolve("foo"));
  }

  @Test
  public void convertMapToBundleKeepsStringsAndNestedMapsAndEmptiesTheMap() {
    // Copied into HashMaps because convertMapToBundle empties the map it gets, which Map.of's
    // unmodifiable maps would refuse.
    HashMap<String, Object> map = new HashMap<>(Map.of("a", "1", "inner", new HashMap<>(Map.of("b", "2")), "n", 3));
    Bundle bundle = ((SuperAppLibraryModule) module("SuperAppLibrary")).convertMapToBundle(map);
    assertEquals("1", bundle.getString("a"));
    assertEquals("2", bundle.getBundle("inner").getString("b"));
    assertFalse(bundle.containsKey("n"));
    assertTrue(map.isEmpty());
  }

  private void start(Intent intent) {
    controller = Robolectric.buildActivity(SuperAppLibraryReactActivity.class, intent).setup();
    activity = controller.get();
    // The activity's content view holds the ReactRootView as its first child.
    root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  /** Android starts the activity from the intent that openReactApp sent; its JS is an asset. */
  private void start() {
    // The intent comes from openReactApp, so it carries the same extras a real start would.
    open("ehrDemoMiniProgram");
    start(startedIntent());
  }

  private static String reactLog() {
    // Calls that would reach JavaScript are logged under this tag, so tests search its text.
    return ShadowLog.getLogsForTag("ReactNative").toString();
  }

  @Test
  public void runsTheBundleFileInFilesBundlesWithTheExtrasAsProps() throws Exception {
    File file = write("bundles/ehrDemoMiniProgram/ehrMiniProgram.bundle");
    start();
    assertEquals(file.getAbsolutePath(), root.getReactInstanceManager().getSourceURL());
    assertEquals("ehrMiniProgram", root.getJSModuleName());
    Bundle props = root.getAppProperties();
    assertEquals("en L push1", String.join(" ", props.getString("language"), props.getString("textsize"), props.getString("push_content")));
    assertEquals("t1", props.getBundle("hago_auth_info").getString("token"));
    // The props carry subapp_dir_path, the app's own folder, while the intent carried
    // bundle_dir_path, its parent.
    assertEquals(file.getParent(), props.getString("subapp_dir_path"));
  }

  @Test
  public void aBundleFileOutsideItsOwnFilesBundlesGivesWayToTheAsset() throws Exception {
    write("x/ehrDemoMiniProgram/ehrMiniProgram.bundle");
    open("ehrDemoMiniProgram");
    // bundle_dir_path is replaced with files/x, where a matching file does exist; the activity
    // must still refuse it because it is not under files/bundles.
    start(startedIntent().putExtra("bundle_dir_path", RuntimeEnvironment.getApplication().getFilesDir() + "/x"));
    assertEquals("assets://ehrMiniProgram.bundle", root.getReactInstanceManager().getSourceURL());
  }

  @Test
  public void pauseResumeAndDestroyReachReact() {
    start();
    ReactInstanceManager manager = root.getReactInstanceManager();
    controller.pause();
    // Pause gives BEFORE_RESUME, resume gives RESUMED and destroy gives BEFORE_CREATE.
    assertEquals(LifecycleState.BEFORE_RESUME, manager.getLifecycleState());
    controller.resume();
    assertEquals(LifecycleState.RESUMED, manager.getLifecycleState());
    controller.pause().stop().destroy();
    assertEquals(LifecycleState.BEFORE_CREATE, manager.getLifecycleState());
  }

  @Test
  public void backWithNoJsHandlerFinishes() {
    start();
    // With no JavaScript handler, the back press goes to the host's default action, which finishes
    // the activity.
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void menuKeyShowsDevOptions() {
    start();
    // true means the activity used the menu key itself.
    assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void activityResultReachesReact() {
    start();
    activity.onActivityResult(7, Activity.RESULT_OK, null);
    // RESULT_OK is -1, which is why the log line reads "7 -1".
    assertTrue(reactLog().contains("onActivityResult 7 -1"));
  }

  @Test
  public void aPayhaUrlReachesJsAsAUrlEventAndOtherUrlsDoNot() {
    start();
    // newIntent hands each link to the running activity through onNewIntent.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://payha/done")));
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://other")));
    assertTrue(reactLog().contains("RCTDeviceEventEmitter.emit [url, {url=app://payha/done}]"));
    assertFalse(reactLog().contains("app://other"));
  }

  @Test
  public void aPermissionResultReachesTheListenerOnResumeUntilItIsHandled() {
    start();
    List<String> heard = new ArrayList<>();
    String[] permissions = {Manifest.permission.CAMERA};
    // add returns true: the listener reports the request handled
    activity.requestPermissions(permissions, 5, (requestCode, perms, grantResults) ->
      heard.add(requestCode + " " + Arrays.toString(perms) + " " + Arrays.toString(grantResults)));
    // The request reaches Android with the same request code.
    assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
    // A grant (0) is held until the next resume passes it to the listener.
    activity.onRequestPermissionsResult(5, permissions, new int[] {0});
    controller.pause().resume();
    // The listener returned true the first time, so it was dropped; this denial (-1) reaches no
    // one, and heard keeps a single entry.
    activity.onRequestPermissionsResult(5, permissions, new int[] {-1});
    controller.pause().resume();
    assertEquals(List.of("5 [android.permission.CAMERA] [0]"), heard);
  }
}
