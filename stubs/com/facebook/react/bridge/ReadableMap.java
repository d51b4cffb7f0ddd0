// React Native stand-in: a map that JavaScript passes to native code.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * React Native's also has getters such as getString.
 */
public interface ReadableMap {
  /** A new copy; nested maps come as HashMap. */
  HashMap<String, Object> toHashMap();
}
