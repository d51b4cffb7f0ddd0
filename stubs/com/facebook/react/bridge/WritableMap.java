// React Native stand-in: a map that native code builds for JavaScript.
package com.facebook.react.bridge;

/**
 * React Native's also has putInt and putBoolean.
 */
public interface WritableMap extends ReadableMap {
  void putString(String key, String value);

  void putMap(String key, ReadableMap value);
}
