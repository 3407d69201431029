/*
 * Decides which runtime permissions an app still has to request, and reads back the outcome of a
 * request. filterPermissions checks each wanted permission against the manifest list from
 * getManifestPermissions. It then tests each one with the matching check: overlay and
 * install-package permissions through their own platform calls, and the rest through
 * checkSelfPermission, with the API-level helpers gating each path. After the system dialog
 * returns, getSucceedPermissions and getFailPermissions split the parallel permission and result
 * arrays. checkPermissionPermanentDenied tells whether a denied permission can no longer be asked
 * for in the dialog.
 */
package cn.zalvotec.duasmaop.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    /**
     * Reads the permissions requested in this app's own manifest. The list from Arrays.asList is
     * fixed-size, and the method returns null if the package lookup throws.
     */
    public static List<String> getManifestPermissions(Context context) {
        List<String> requestedPermission = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // null when the manifest declares no permission
            requestedPermission = Arrays.asList(packageInfo.requestedPermissions == null ? new String[0] : packageInfo.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return requestedPermission;
    }

    /**
     * Returns the subset of needRequestedPermissions that is declared but not yet held, keeping
     * input order. Below API 23 it always returns an empty list, because nothing is collected
     * outside the version check.
     */
    public static List<String> filterPermissions(Context context, List<String> needRequestedPermissions) {
        List<String> permissions = new ArrayList<>();
        if (isOverMarshmallow()) {
            List<String> manifestPermissions = getManifestPermissions(context);
            for (String permission : needRequestedPermissions) {
                if (!manifestPermissions.contains(permission)) {
                    // 表示权限未注册。
                    Log.e("duaoplib", permission + " 权限未注册。");
                    continue;
                }
                if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                }
                // Overlay and install-package permissions are granted through system settings
                // rather than the runtime dialog, so they are tested first with their own checks.
                // The order matters, because the final checkSelfPermission branch would otherwise
                // catch them.
                if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                    if (!isHasOverlaysPermission(context)) {
                        permissions.add(permission);
                    }
                } else if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
                    if (!isHasInstallPermission(context)) {
                        permissions.add(permission);
                    }
                } else if ((Manifest.permission.ANSWER_PHONE_CALLS.equals(permission)
                        || Manifest.permission.READ_PHONE_NUMBERS.equals(permission)) && !isOverOreo()) {
                    // android 8.0以下的手机不需要申请有关权限
                } else if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    permissions.add(permission);
                }
            }
        }



        return permissions;
    }

    public static boolean isOverOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }


    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    /**
     * Below API 23 overlays need no grant, so true is returned without asking the system.
     */
    public static boolean isHasOverlaysPermission(Context context) {
        if (!isOverMarshmallow()) {
            return true;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }


    /**
     * Before API 26 there is no per-app install-unknown-sources switch to query, so true is
     * returned.
     */
    public static boolean isHasInstallPermission(final Context context) {
        if (!isOverOreo()) {
            return true;
        } else {
            return context.getPackageManager().canRequestPackageInstalls();
        }
    }

    /**
     * 获取已经授权成功的权限
     */
    public static List<String> getSucceedPermissions(String[] permissions, int[] grantResults) {
        // Pairs entries by index, so grantResults must be at least as long as permissions. For
        // example, permissions [A, B] with results [GRANTED, DENIED] give [A].
        List<String> succeedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                succeedPermissions.add(permissions[i]);
            }
        }
        return succeedPermissions;
    }

    /**
     * 获取已经授权失败的权限
     */
    public static List<String> getFailPermissions(String[] permissions, int[] grantResults) {
        // Uses the same index pairing as getSucceedPermissions; permissions [A, B] with results
        // [GRANTED, DENIED] give [B].
        List<String> failPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                failPermissions.add(permissions[i]);
            }
        }
        return failPermissions;
    }


    /**
     * 判断权限是否被永久拒绝 开启  用户点击了不再提醒复选框，而且点了拒绝
     */
    public static boolean checkPermissionPermanentDenied(Activity activity, String permission) {

        // Stays false for overlay, install-package and the pre-26 phone permissions, and for any
        // permission below API 23.
        boolean permissionPermanentDenied = false;
        if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {

        } else if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {

        } else if (Build.VERSION.SDK_INT < 26 && (Manifest.permission.ANSWER_PHONE_CALLS.equals(permission)
                || Manifest.permission.READ_PHONE_NUMBERS.equals(permission))) {
            // android 8.0以下的手机不需要申请有关权限 权限认为已经授权
        } else if (PermissionUtil.isOverMarshmallow()) { // 在6.0以下的手机中即使是申请了危险的权限那也是默认授予的，所以说这里检测在6.0或者更高的版本才有意义
            boolean rationale = activity.shouldShowRequestPermissionRationale(permission);
            boolean denied = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED;
            // Worked out: denied with rationale false gives true, while rationale true or a held
            // permission gives false.
            if (rationale || !denied) { // 没有拒绝（用户点击了不再提醒，且点击拒绝）
                permissionPermanentDenied = false;
            } else { // 拒绝了
                permissionPermanentDenied = true;
            }
        }


        return permissionPermanentDenied;
    }


}
