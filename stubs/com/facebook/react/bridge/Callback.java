// React Native stand-in: a function handed to native code.
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
