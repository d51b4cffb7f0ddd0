// React Native stand-in: the promise that a native method settles for JavaScript.
package com.facebook.react.bridge;

/**
 * React Native's also has reject overloads taking a code and a message.
 */
public interface Promise {
  void resolve(Object value);

  void reject(Throwable throwable);
}
