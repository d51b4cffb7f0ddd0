/*
 * Hosts a separate React Native instance for one sub-app. onCreate reads the app id and bundles
 * directory from the intent extras and resolves the component and bundle names through
 * BundleResolver. It loads the bundle file if that file lies under this app's own bundles
 * directory, and the named asset otherwise, then starts the root view with the extras as initial
 * props. Lifecycle, back, menu-key and activity-result events go to the instance manager. Deep
 * links containing "payha" are sent to JS as "url" events, and permission results wait until the
 * next onResume.
 */
package hk.org.ha.testepp.superapplibrary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import java.io.File;
import java.io.IOException;

public class SuperAppLibraryReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

  /**
   * This is built in onCreate. The null checks in the lifecycle and key callbacks guard against
   * its being absent.
   */
  private ReactInstanceManager reactInstanceManager;
  private PermissionListener permissionListener;
  private Callback permissionCallback;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The extras come from SuperAppLibraryModule.openReactApp. If the activity is started without
    // extras, the getString call on the next line throws.
    Bundle bundle = getIntent().getExtras();
    String appId = bundle.getString("app_id");
    ReactRootView reactRootView = new ReactRootView(this);

    ReactInstanceManagerBuilder builder = ReactInstanceManager
      .builder()
      .setApplication(getApplication())
      .setCurrentActivity(this)
      .setInitialLifecycleState(LifecycleState.RESUMED)
    ;

    String bundlesDirPath = bundle.getString("bundle_dir_path");
    BundleResolver.BundleInfo bundleInfo = BundleResolver.resolve(appId);
    String appName = bundleInfo.getAppName();
    String bundleName = bundleInfo.getBundleName();
    String bundleFilePath = String.format("%s/%s/%s", bundlesDirPath, appId, bundleName);

    Log.d("bundlePath",bundleFilePath);
    // The containment check uses a base taken from this activity's own files directory and not the
    // bundle_dir_path extra, so a changed extra cannot widen the allowed area.
    String ownBundlesDirPath = getFilesDir().getAbsolutePath() + "/bundles";
    // A missing file, or one whose canonical path lies outside the bundles directory, falls back
    // to the asset named bundleName.
    if (!bundleFilePath.equals("") && (new File(bundleFilePath).exists())
      && isInsideDir(ownBundlesDirPath, bundleFilePath)) {
      Log.d("bundlePath","fileExists");
      builder.setJSBundleFile(bundleFilePath);
      bundle.putString("subapp_dir_path", String.format("%s/%s", bundlesDirPath, appId));
    } else {
      builder.setBundleAssetName(bundleName);
    }
    // This runs in either branch, so JS always gets the sub-app directory, even when the bundle
    // comes from assets.
    bundle.putString("subapp_dir_path", String.format("%s/%s", bundlesDirPath, appId));
    // The sub-app gets every package the host application's PackageList provides.
    builder.addPackages(new PackageList(getApplication()).getPackages());
    reactInstanceManager = builder.build();

    // appName must match the component that the bundle registers. The whole extras bundle,
    // including hago_auth_info, becomes the root component's initial props.
    reactRootView.startReactApplication(reactInstanceManager, appName, bundle);
    setContentView(reactRootView);
  }

  private static boolean isInsideDir(String dirPath, String filePath) {
    try {
      String base = new File(dirPath).getCanonicalPath();
      String target = new File(filePath).getCanonicalPath();
      return target.startsWith(base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (reactInstanceManager != null) {
      reactInstanceManager.onHostPause(this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (reactInstanceManager != null) {
      // Passing this as the back handler lets JS call invokeDefaultOnBackPressed.
      reactInstanceManager.onHostResume(this, this);
    }
    // Results stored by onRequestPermissionsResult are delivered here once, after the React host
    // has resumed, and then dropped.
    if (permissionCallback != null) {
      permissionCallback.invoke();
      permissionCallback = null;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (reactInstanceManager != null) {
      reactInstanceManager.onHostDestroy(this);
    }
  }

  @Override
  public void onBackPressed() {
    if (reactInstanceManager != null) {
      // JS handles the press first. If it does not consume it, invokeDefaultOnBackPressed falls
      // through to the normal activity behaviour.
      reactInstanceManager.onBackPressed();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // The menu key opens the React dev options dialog and is consumed; other keys go to the
    // default handling.
    if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
      reactInstanceManager.showDevOptionsDialog();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode,
                                  Intent data) {
    // With no null check, this relies on onCreate having built the manager before any result
    // arrives.
    reactInstanceManager.onActivityResult(this, requestCode,
      resultCode, data);
  }

  @Override
  public void onNewIntent(Intent intent) {
    try {
      // A null data URI throws here and is caught below, so such intents reach super.onNewIntent.
      String url = intent.getData().toString();

      // This matches "payha" anywhere in the URL string, not only in the scheme or host.
      if (url.indexOf("payha") >= 0) {
        WritableMap event = Arguments.createMap();
        event.putString("url", url);
        // getCurrentReactContext is null until the JS context is ready. An exception thrown then
        // is caught, and the intent goes to super instead.
        reactInstanceManager.getCurrentReactContext()
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit("url", event);
      } else {
        super.onNewIntent(intent);
      }
    } catch (Exception e) {
      super.onNewIntent(intent);
    }
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode,
                                         final String[] permissions,
                                         final int[] grantResults) {
    // The results are kept in permissionCallback, which onResume invokes once. Then the listener
    // runs, and it is cleared once it reports the request handled.
    permissionCallback = new Callback() {
      @Override
      public void invoke(Object... args) {
        // The listener returns true once it has handled the request, and only then is it released.
        // A false result keeps it for later results.
        if (permissionListener != null && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
          permissionListener = null;
        }
      }
    };
  }

  @Override
  public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
    // The listener is stored before the request, so the result can find it. The two-argument call
    // is Activity's own overload and not this method.
    permissionListener = listener;
    this.requestPermissions(permissions, requestCode);
  }
}
