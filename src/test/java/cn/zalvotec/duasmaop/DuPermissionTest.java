/*
 * Tests DuPermission on a minimal BaseActivity under Robolectric. Each callback is recorded as one
 * string, so a single assertion checks which callback ran and both of its lists. A permission that
 * is already granted needs no system request. For the others, the system's answer, delivered
 * through onRequestPermissionsResult, decides between hasPermission and noPermissions.
 */
package cn.zalvotec.duasmaop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.duasmaop.permission.DuPermission;
import cn.zalvotec.duasmaop.permission.PermissionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DuPermissionTest {
    /**
     * A BaseActivity subclass that gives DuPermission an activity to request from; its click
     * handler does nothing.
     */
    public static class Screen extends BaseActivity {
        @Override
        public void onClick(View v) {
        }
    }

    private final List<String> answers = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void hasPermission(List<String> succeed, List<String> fail) {
            // Lists are appended using their toString, e.g. has [A][] for one granted permission
            // and none failed.
            answers.add("has " + succeed + fail);
        }

        @Override
        public void noPermissions(List<String> fail, List<String> permanent) {
            answers.add("no " + fail + permanent);
        }
    };

    @Test
    public void grantedAndUndeclaredPermissionsNeedNoRequest() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DuPermission.with(screen).permissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION).request(callback);
        // CAMERA is granted up front and the location permission appears in neither list, so the
        // success callback runs at once.
        assertEquals("[has [android.permission.CAMERA][]]", answers.toString());
    }

    @Test
    public void systemAnswerDecidesTheCallback() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
        DuPermission.with(screen).permissions(asked).request(callback);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The shadow application's grants are set to match the answer passed next, so the granted
        // state agrees with that answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(request.requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // A refusal whose rationale the system would not show counts as permanent.
        assertEquals("[no [android.permission.READ_PHONE_STATE][android.permission.READ_PHONE_STATE]]", answers.toString());

        screen = Robolectric.buildActivity(Screen.class).setup().get();
        DuPermission.with(screen).permissions(asked).request(callback);
        request = shadowOf(screen).getLastRequestedPermission();
        // On a new screen CAMERA is already granted, so only READ_PHONE_STATE is asked for.
        // Granting it yields the success callback as the second recorded answer.
        assertEquals(1, request.requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("has [android.permission.READ_PHONE_STATE][]", answers.get(1));
    }
}
