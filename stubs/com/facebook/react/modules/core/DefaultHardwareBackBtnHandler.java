// React Native stand-in: the host's back action, taken when JavaScript does not.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
  void invokeDefaultOnBackPressed();
}
