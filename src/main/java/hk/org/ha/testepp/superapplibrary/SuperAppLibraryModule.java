/*
 * Starts the sub-app only once its bundle can be found. The bundle is found either as
 * files/bundles/<appId>/<bundleName>, canonically inside the bundles directory, or as an asset
 * named bundleName. The auth map is flattened into a Bundle, and this Bundle goes to
 * SuperAppLibraryReactActivity as intent extras together with the language, text size, push
 * content, app id and bundles directory. The promise reports whether the activity was started and
 * is never rejected.
 */
package hk.org.ha.testepp.superapplibrary;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * React Native module that starts a sub-app activity. The activity loads its JS bundle from
 * files/bundles/<appId>/ or, if that file is absent, from the app's assets.
 */
public class SuperAppLibraryModule extends ReactContextBaseJavaModule {
  public static final String NAME = "SuperAppLibrary";

  public SuperAppLibraryModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Recurses into nested HashMaps. Only String and HashMap values are copied, so numbers, booleans
   * and lists are dropped. Keys are cast to String, and iterator.remove empties the input map as
   * it goes.
   */
  public Bundle convertMapToBundle(HashMap map) {
    Bundle bundle = new Bundle();
    Iterator iterator = map.entrySet().iterator();
    while(iterator.hasNext()) {
      Map.Entry pair = (Map.Entry)iterator.next();
      if(pair.getValue() instanceof String) {
        bundle.putString((String)pair.getKey(), (String)pair.getValue());
      } else if(pair.getValue() instanceof HashMap) {
        bundle.putBundle((String)pair.getKey(), convertMapToBundle((HashMap)pair.getValue()));
      }
      iterator.remove();
    }
    return bundle;
  }

  /**
   * Canonical paths resolve ".." and symlinks. The added separator keeps "/x/bundles2/a" from
   * matching the base "/x/bundles", and an I/O error counts as outside.
   */
  private static boolean isInsideDir(String dirPath, String filePath) {
    try {
      String base = new File(dirPath).getCanonicalPath();
      String target = new File(filePath).getCanonicalPath();
      return target.startsWith(base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Opening and then closing the asset tests that it exists. Any IOException, including a missing
   * file, returns false.
   */
  public boolean doesAssetFileExist(Context context, String fileName) {
    AssetManager assetManager = context.getAssets();
    InputStream inputStream = null;
    try {
      inputStream = assetManager.open(fileName);
      inputStream.close();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  @ReactMethod
  public void openReactApp(String appId, String language, String textsize, ReadableMap hagoAuthInfo, String pushContent,
                           Promise promise) {
    Context context = getReactApplicationContext();
    Intent intent = new Intent(context, SuperAppLibraryReactActivity.class);
    String bundlesDirPath = context.getFilesDir().getAbsolutePath() + "/bundles";
    Bundle _hagoAuthInfo = convertMapToBundle(hagoAuthInfo.toHashMap());
    String bundleName = BundleResolver.resolve(appId).getBundleName();
    // For example, appId "foo" gives "<files>/bundles/foo/foo.bundle".
    String bundleFilePath = String.format("%s/%s/%s", bundlesDirPath, appId, bundleName);
    // Because && binds tighter than ||, this reads (dir exists, file exists and lies inside dir)
    // || asset exists. So an app id that leads outside the directory can still open when an asset
    // with the bundle name exists.
    if ((!bundlesDirPath.equals("") && (new File(bundlesDirPath).exists())) &&
      (!bundleFilePath.equals("") && (new File(bundleFilePath).exists())
        && isInsideDir(bundlesDirPath, bundleFilePath)) ||
      doesAssetFileExist(context, bundleName)) {
      // Only the keys are logged; the values may hold credentials.
      Log.d("hagoAuthInfoBundle", _hagoAuthInfo.keySet().toString());
      Bundle bundle = new Bundle();
      bundle.putString("language", language);
      bundle.putString("textsize", textsize);
      bundle.putBundle("hago_auth_info", _hagoAuthInfo);
      bundle.putString("push_content", pushContent);
      bundle.putString("app_id", appId);
      bundle.putString("bundle_dir_path", bundlesDirPath);
      intent.putExtras(bundle);
      // The context here is the application context and not an activity, so Android requires
      // NEW_TASK to start the activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);

      promise.resolve(true);
    } else {
      Log.d("hagoAuthInfoBundle", "js bundle not found");
      promise.resolve(false);
    }
  }
}
