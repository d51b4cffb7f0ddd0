// React Native stand-in: makes the maps that cross to and from JavaScript.
package com.facebook.react.bridge;

import java.util.HashMap;

public class Arguments {
  public static WritableMap createMap() {
    // A plain HashMap here, where React Native gives a WritableNativeMap.
    return new HashMapBackedMap();
  }

  private static class HashMapBackedMap extends HashMap<String, Object> implements WritableMap {
    @Override
    public void putString(String key, String value) {
      put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
      put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
      HashMap<String, Object> copy = new HashMap<>(this);
      copy.replaceAll((key, value) -> value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : value);
      return copy;
    }
  }
}
