// React Native stand-in: collects what a React instance is made of.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.List;

public class ReactInstanceManagerBuilder {
  private final ReactInstanceManager manager = new ReactInstanceManager();

  public ReactInstanceManagerBuilder setApplication(Application application) {
    manager.application = application;
    return this;
  }

  public ReactInstanceManagerBuilder setCurrentActivity(Activity activity) {
    manager.currentActivity = activity;
    return this;
  }

  public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
    manager.lifecycleState = state;
    return this;
  }

  public ReactInstanceManagerBuilder setJSBundleFile(String path) {
    manager.jsBundleFile = path;
    return this;
  }

  public ReactInstanceManagerBuilder setBundleAssetName(String name) {
    manager.bundleAssetName = name;
    return this;
  }

  public ReactInstanceManagerBuilder addPackages(List<ReactPackage> reactPackages) {
    manager.packages.addAll(reactPackages);
    return this;
  }

  /**
   * Returns the same manager on every call and skips React Native's check that an application was
   * set.
   */
  public ReactInstanceManager build() {
    return manager;
  }
}
