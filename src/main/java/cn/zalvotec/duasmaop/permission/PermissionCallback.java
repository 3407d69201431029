package cn.zalvotec.duasmaop.permission;

import java.util.List;

public interface PermissionCallback {
    /** Every permission asked for (and declared in the manifest) is granted. */
    void hasPermission(List<String> succeedPermissions, List<String> failPermissions);

    /** At least one permission was refused; the second list holds those refused for good. */
    void noPermissions(List<String> failPermissions, List<String> permanentDeniedPermissions);
}
