/*
 * A stand-in for the library TedPermission 2.x (com.gun0912.tedpermission), which is not served
 * here in a form that fits android.support (its served releases need AndroidX).
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

/**
 * Answer of {@link TedPermission.Builder#check()}.
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
