/*
 * Builds a permission request with with(...).permissions(...).request(callback). request keeps
 * only the permissions the manifest declares, drops those already granted, and answers at once if
 * none are left; otherwise it attaches a RequestFragment with no UI, asks the system through it,
 * and reports the answer from the fragment's result callback before the fragment removes itself.
 */
package cn.zalvotec.duasmaop.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.zalvotec.duasmaop.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Asks for runtime permissions through a headless fragment and reports the answer. */
public class DuPermission {
    private final Activity mActivity;
    private String[] mPermissions = new String[0];

    private DuPermission(Activity activity) {
        mActivity = activity;
    }

    public static DuPermission with(Activity activity) {
        return new DuPermission(activity);
    }

    public DuPermission permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void request(PermissionCallback callback) {
        List<String> declared = new ArrayList<>(Arrays.asList(mPermissions));
        List<String> manifest = PermissionUtil.getManifestPermissions(mActivity);
        // A null manifest list keeps none of the asked permissions.
        declared.retainAll(manifest == null ? new ArrayList<String>() : manifest);
        List<String> toAsk = PermissionUtil.filterPermissions(mActivity, declared);
        if (toAsk.isEmpty()) {
            // Nothing left to ask: the declared list is reported as granted, and it is empty when
            // the manifest declares none of them.
            callback.hasPermission(declared, new ArrayList<String>());
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mCallback = callback;
        ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "du_permission").commitNowAllowingStateLoss();
        // The fragment was attached by commitNow just above, so it can make the request now; 1 is
        // the only request code used.
        fragment.requestPermissions(toAsk.toArray(new String[0]), 1);
    }

    public static void startSettingPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Needed because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static class RequestFragment extends Fragment {
        PermissionCallback mCallback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<String> failed = PermissionUtil.getFailPermissions(permissions, grantResults);
            if (mCallback != null) {
                if (failed.isEmpty()) {
                    // All granted: the succeeded list is reported with an empty failed list.
                    mCallback.hasPermission(PermissionUtil.getSucceedPermissions(permissions, grantResults), failed);
                } else {
                    List<String> permanent = new ArrayList<>();
                    for (String permission : failed) {
                        // Each failed permission is checked for permanent denial, so the caller
                        // learns which ones only the settings page can grant.
                        if (PermissionUtil.checkPermissionPermanentDenied(getActivity(), permission)) {
                            permanent.add(permission);
                        }
                    }
                    mCallback.noPermissions(failed, permanent);
                }
            }
            // The fragment removes itself after each answer, so every request uses a new one.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
