/*
 * A stand-in for the library TedPermission 2.x (com.gun0912.tedpermission), which is not served
 * here in a form that fits android.support (its served releases need AndroidX).
 * It checks each permission for real; the system grant dialog is the host's part.
 */
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String[] permissions = new String[0];
        private PermissionListener listener;

        Builder(Context context) {
            this.context = context;
        }

        /** The text the library shows before asking; asking is the host's part here. */
        public Builder setRationaleMessage(String rationaleMessage) {
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        /** Calls onPermissionGranted when every permission is held, else onPermissionDenied with the missing ones. */
        public void check() {
            // Only reads the current grants; the library asks the user for missing ones before
            // calling the listener.
            ArrayList<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (listener == null) {
                return;
            }
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
