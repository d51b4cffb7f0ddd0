// React Native stand-in: the application context of a React instance. No JavaScript
// runs here, so each call on a JavaScript module is logged instead.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.Arrays;

public class ReactApplicationContext extends ContextWrapper {
  public ReactApplicationContext(Context base) {
    super(base);
  }

  public <T> T getJSModule(Class<T> moduleInterface) {
    return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
      new Class<?>[] {moduleInterface}, (proxy, method, args) -> {
        // Each call only logs and returns null here; React Native's sends it on to JavaScript.
        Log.i("ReactNative", "JS " + moduleInterface.getSimpleName() + "." + method.getName() + " " + Arrays.toString(args));
        return null;
      }));
  }
}
