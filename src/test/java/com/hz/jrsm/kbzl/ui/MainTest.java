/*
 * Robolectric tests for the app's main screen: the tabs and new-alarm badge, the tips overlay,
 * back-to-quit, the auto-login check against the server, and the location tab, where the device
 * list drives the map centre. setUp starts StubServer, clears the cached user and grants storage
 * and phone-state permissions. launch stores a login key and builds MainActivity. Waits poll with
 * main-looper idles and fail if their condition never holds.
 */
package com.hz.jrsm.kbzl.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.device.ui.AgentListActivity;
import cn.zalvotec.map.ui.RouteActivity;
import cn.zalvotec.mapbase.StandInMapView;
import cn.zalvotec.msg.service.AlarmPollingService;
import cn.zalvotec.user.ComponentUser;
import cn.zalvotec.user.ui.LoginActivity;

import com.billy.cc.core.component.CC;
import com.hz.jrsm.kbzl.R;
import com.hz.jrsm.kbzl.adapter.DeviceChangeAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Every launch here also runs the update check (job 6). */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Before
    public void setUp() throws Exception {
        StubServer.start(81, new File("stubs/sample-data.json"));
        ComponentUser.sUser = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private MainActivity launch(String userId, String password) {
        // Builds the key from the user id and password, with unquoted names and values, and
        // AgentID 1.
        SPUtil.putString("auto_login_key", "{Account:demo,password:" + password + ",UserId:" + userId + ",AgentID:1}");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Unlike the other suites' waits, a timeout fails here.
        assertTrue(cond.getAsBoolean());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void started(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    @Test
    public void mainScreen() {
        // A stored count of 150 is shown capped as " 99+ ".
        SPUtil.putInt("1001new_alarm_count", 150);
        MainActivity main = launch("1001", "123456");
        // Launching the main screen starts the polling service.
        started(AlarmPollingService.class, shadowOf(main).getNextStartedService());
        TabLayout tabs = main.findViewById(R.id.tl_tab);
        String titles = "";
        for (int i = 0; i < 3; i++) {
            View v = tabs.getTabAt(i).getCustomView();
            titles += text(v, R.id.tv_menu_item) + " ";
            assertNotNull(((ImageView) v.findViewById(R.id.iv_icon)).getDrawable());
        }
        assertEquals("Location Messages Mine ", titles);
        TextView badge = tabs.getTabAt(1).getCustomView().findViewById(R.id.tv_new_msg);
        assertEquals(" 99+ ", badge.getText().toString());
        View top = main.findViewById(R.id.iv_tips_top), bottom = main.findViewById(R.id.iv_tips_bottom);
        // The first tap on the top tip hides the bottom one, the second hides the top one, and a
        // tap on the bottom tip hides it.
        top.performClick();
        assertEquals(View.GONE, bottom.getVisibility());
        top.performClick();
        assertEquals(View.GONE, top.getVisibility());
        bottom.performClick();
        assertEquals(View.GONE, bottom.getVisibility());
        // The count broadcast's action is the fixed prefix plus the package name; a count of 7
        // shows as " 7 ".
        Intent count = new Intent("action_send_agent_alarm_count" + main.getPackageName()).putExtra("new_alarm_count", 7);
        main.sendBroadcast(count);
        idle();
        assertEquals(" 7 ", badge.getText().toString());
        // Selecting the messages tab hides the badge and resets the stored count to 0, and later
        // counts stay hidden while that tab is current.
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, SPUtil.getInt("1001new_alarm_count", -1));
        main.sendBroadcast(count);
        idle();
        assertEquals(View.GONE, badge.getVisibility());
        main.onBackPressed();
        // The first back press only shows a toast; the second finishes.
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // no tips on the next start; app_open_main from a non-Activity context opens main in a new task
        assertEquals(View.GONE, launch("1001", "123456").findViewById(R.id.iv_tips_top).getVisibility());
        CC.obtainBuilder("component_app").setActionName("app_open_main").build().call();
        Intent open = shadowOf(main).getNextStartedActivity();
        started(MainActivity.class, open);
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void autoLogin() throws Exception {
        // the server holds its answers till the tab asked with a stale UserId: only the restarted loop lists
        MainActivity main;
        // Holding the StubServer class lock during the launch keeps the server from answering
        // until the block ends.
        synchronized (StubServer.class) {
            main = launch("9999", "123456");
        }
        RecyclerView rv = main.findViewById(R.id.rv_device);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Clearing the cached user makes the next launch check the stored key against the server
        // again.
        ComponentUser.sUser = null;
        MainActivity refused = launch("1001", "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(refused.getString(R.string.user_check_error), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        idle();
        // The wrong password brings up a dialog with user_check_error; dismissing it finishes main
        // and opens LoginActivity.
        assertTrue(refused.isFinishing());
        started(LoginActivity.class, shadowOf(refused).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w260dp") // one 260dp item fills the list: no scroll is clipped
    public void locationTab() throws Exception {
        MainActivity main = launch("1001", "123456");
        RecyclerView rv = main.findViewById(R.id.rv_device);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Van 01 Located 3 min ago", text(rv, R.id.tv_device_name) + " " + text(rv, R.id.tv_locate_time));
        Field f = LocationFragment.class.getDeclaredField("mIMapView");
        f.setAccessible(true);
        // The map view is read by reflection from page 0's fragment, found under the ViewPager's
        // tag for that page.
        StandInMapView map = (StandInMapView) f.get(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_content + ":0"));
        // The map centres on the first device's latitude.
        waitFor(() -> map.mCenter.BLatitude == 30.2802);
        int width = ((DeviceChangeAdapter) rv.getAdapter()).mItemWidth;
        // Scrolling one item width brings the second device into view and moves the map centre to
        // it.
        rv.smoothScrollBy(width, 0);
        waitFor(() -> map.mCenter.BLatitude == 30.2561);
        // The only child shown is now the second device, so its route button opens RouteActivity
        // for it.
        rv.getChildAt(0).findViewById(R.id.tv_route).performClick();
        Intent route = shadowOf(main).getNextStartedActivity();
        started(RouteActivity.class, route);
        assertEquals("Truck 02", ((Device) route.getParcelableExtra("map_key_selected_device")).TerName);
        // choosing an agent scrolls back 1 x mItemWidth and lists its devices
        assertEquals(width, rv.computeHorizontalScrollOffset());
        main.findViewById(R.id.iv_head_agent).performClick();
        Intent agents = shadowOf(main).peekNextStartedActivityForResult().intent;
        started(AgentListActivity.class, agents);
        // An agent result with AgentID 4 resets the scroll to 0 and lists that agent's single
        // device.
        shadowOf(main).receiveResult(agents, Activity.RESULT_OK, new Intent().putExtra("AgentID", 4));
        assertEquals(0, rv.computeHorizontalScrollOffset());
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && "Bike 03".equals(text(rv, R.id.tv_device_name)));
    }
}
