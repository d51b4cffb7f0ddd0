// React Native stand-in: an activity that asks Android for permissions for a module.
package com.facebook.react.modules.core;

/**
 * React Native's also declares checkPermission.
 */
public interface PermissionAwareActivity {
  void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
