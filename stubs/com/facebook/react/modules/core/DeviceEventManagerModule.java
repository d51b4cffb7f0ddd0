// React Native stand-in: holds the JavaScript module that receives device events.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
  /**
   * React Native's extends JavaScriptModule.
   */
  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
