// React Native stand-in: one React instance. It loads its JS bundle but runs no
// JavaScript: what would reach JavaScript is logged, and a back press goes to the host's default.
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  static final String TAG = "ReactNative";
  Application application;
  Activity currentActivity;
  LifecycleState lifecycleState = LifecycleState.BEFORE_CREATE;
  String jsBundleFile;
  String bundleAssetName;
  final List<ReactPackage> packages = new ArrayList<>();
  private DefaultHardwareBackBtnHandler backBtnHandler;
  private ReactApplicationContext currentReactContext;
  private String sourceURL;

  public static ReactInstanceManagerBuilder builder() {
    return new ReactInstanceManagerBuilder();
  }

  /** Reads the JS bundle: the file if one was set, else the asset. */
  void createReactContext() {
    String source = jsBundleFile != null ? jsBundleFile : "assets://" + bundleAssetName;
    try (InputStream in = jsBundleFile != null ? new FileInputStream(jsBundleFile) : application.getAssets().open(bundleAssetName)) {
      Log.i(TAG, "loaded " + in.readAllBytes().length + " bytes of JS from " + source);
    } catch (IOException e) {
      throw new RuntimeException("Unable to load script from " + source, e);
    }
    sourceURL = source;
    currentReactContext = new ReactApplicationContext(application);
  }

  public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
    currentActivity = activity;
    backBtnHandler = defaultBackButtonImpl;
    lifecycleState = LifecycleState.RESUMED;
  }

  public void onHostPause(Activity activity) {
    lifecycleState = LifecycleState.BEFORE_RESUME;
  }

  /**
   * Ignores which activity is passed; React Native's acts only when it is the current activity.
   */
  public void onHostDestroy(Activity activity) {
    lifecycleState = LifecycleState.BEFORE_CREATE;
  }

  public void onBackPressed() {
    // Always goes to the host's default here; React Native's sends a hardware back press to
    // JavaScript once a React context exists.
    backBtnHandler.invokeDefaultOnBackPressed();
  }

  public void showDevOptionsDialog() {
    new AlertDialog.Builder(currentActivity).setTitle("Developer options").setMessage("none: no JavaScript runs").show();
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // Only logs; React Native's passes the result to the context's activity event listeners.
    Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
  }

  public ReactApplicationContext getCurrentReactContext() {
    return currentReactContext;
  }

  public LifecycleState getLifecycleState() {
    return lifecycleState;
  }

  public List<ReactPackage> getPackages() {
    return packages;
  }

  /** The bundle file's path, or "assets://" + the asset's name; null until an app runs. */
  public String getSourceURL() {
    return sourceURL;
  }
}
