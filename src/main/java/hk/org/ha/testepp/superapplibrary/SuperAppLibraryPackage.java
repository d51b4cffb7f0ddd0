/*
 * Hands React Native a SuperAppLibraryModule and an AndroidQMediaHandler, both built on the
 * context it is given; each call to createNativeModules makes new instances in an unmodifiable
 * list.
 */
package hk.org.ha.testepp.superapplibrary;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import hk.org.ha.testepp.mediahandler.AndroidQMediaHandler;

import java.util.List;

/**
 * Registers the app's native modules with React Native.
 */
public class SuperAppLibraryPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return List.of(new SuperAppLibraryModule(reactContext), new AndroidQMediaHandler(reactContext));
  }
}
