/*
 * Gives React Native an unmodifiable list holding only a new SuperAppLibraryPackage, made afresh
 * on each call to getPackages.
 */
package com.facebook.react;

import android.app.Application;

import hk.org.ha.testepp.superapplibrary.SuperAppLibraryPackage;

import java.util.List;

/**
 * The app's list of React packages, from which React Native makes its native modules.
 */
public class PackageList {
  public PackageList(Application application) {
  }

  public List<ReactPackage> getPackages() {
    return List.of(new SuperAppLibraryPackage());
  }
}
