// Stand-in for FastPermission (com.hzh.fast.permission.callback), which no registry serves: the
// outcome of a permission request.
package com.hzh.fast.permission.callback;

import java.util.List;

public interface PermissionCallback {
    void onGranted();

    /** perms: the requested permissions that were not granted. */
    void onDenied(List<String> perms);
}
