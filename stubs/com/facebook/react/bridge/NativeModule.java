// React Native stand-in: a module that JavaScript reaches by its name.
package com.facebook.react.bridge;

/**
 * React Native's also declares initialize.
 */
public interface NativeModule {
  String getName();
}
