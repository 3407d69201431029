/*
 * Robolectric tests of BaseActivity and BaseFragment through a minimal Screen activity. They cover
 * the locale tag, the loading dialog, how a user refresh reaches screens, the no-network toast,
 * swipe-to-close and Device parcelling through an Intent.
 */
package cn.zalvotec.base.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvotec.base.R;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.login.LoginUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Minimal concrete BaseActivity holding one BaseFragment, so tests can check that both receive
     * user updates.
     */
    public static class Screen extends BaseActivity {
        BaseFragment fragment = new BaseFragment();

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow attaches the fragment before onCreate returns, so it is live as soon as
            // setup finishes.
            getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void languageTagFollowsTheLocale() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The zh-rCN resource qualifier must come back as the language tag zh-CN.
        assertEquals("zh-CN", screen.getLanguage());
    }

    @Test
    public void loadingDialogShowsAndHides() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.mLoadingDialog.show();
        assertTrue(screen.mLoadingDialog.isShow());
        screen.mLoadingDialog.dismiss();
        assertFalse(screen.mLoadingDialog.isShow());
    }

    @Test
    public void refreshedUserReachesLiveScreensOnly() throws Exception {
        Screen first = Robolectric.buildActivity(Screen.class).setup().get();
        ActivityController<Screen> second = Robolectric.buildActivity(Screen.class).setup();
        User one = new User("one", "p");
        // The refresh runs on a worker thread, and the main looper is drained afterwards so
        // anything posted there is delivered before the asserts.
        Thread worker = new Thread(() -> LoginUserManager.refreshLoginUser(one));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(one, first.mUser);
        assertSame(one, second.get().mUser);
        // The fragment inside a live screen gets the very same User instance.
        assertSame(one, first.fragment.mUser);

        // Once the second screen is destroyed it keeps the old user: only live screens and their
        // fragments are updated.
        second.pause().stop().destroy();
        User two = new User("two", "p");
        // This time the refresh is called on the main thread with no idle step, and first still
        // sees the new user at once.
        LoginUserManager.refreshLoginUser(two);
        assertSame(two, first.mUser);
        assertSame(two, first.fragment.mUser);
        assertSame(one, second.get().mUser);
        assertSame(one, second.get().fragment.mUser);
    }

    @Test
    public void noNetworkShowsTheCheckNetToast() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network during setup, the screen toasts the check_net string.
        shadowOf(manager).setActiveNetworkInfo(null);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertEquals(screen.getString(R.string.check_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeRightClosesASlidingScreen() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // The last child of the decor view is taken as the sliding layer BaseActivity adds.
        View sliding = decor.getChildAt(decor.getChildCount() - 1);
        sliding.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        sliding.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // Example: a 90 px drag from x 10 to 100 on a 480 px wide layer does not close the screen.
        sliding.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 105, 0));
        assertFalse(screen.isFinishing());
        sliding.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 110, 0));
        // Releasing after 290 px of rightward travel does finish it.
        sliding.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 300, 110, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deviceArrivesThroughAnIntent() {
        Device device = new Device();
        device.TerId = 501;
        device.TerName = "Van";
        device.MLatitude = 30.5;
        device.address = "Road 1";
        device.IsRecordings = Arrays.asList("110", "120");
        Parcel parcel = Parcel.obtain();
        // Writing the whole Intent to a Parcel and reading it back forces the Device through its
        // Parcelable code, as happens between processes.
        new Intent().putExtra("d", device).writeToParcel(parcel, 0);
        // The position is rewound to the start before reading, or the read would begin past the
        // written data.
        parcel.setDataPosition(0);
        Intent arrived = Intent.CREATOR.createFromParcel(parcel);
        // The extras need Device's class loader to rebuild it.
        arrived.setExtrasClassLoader(Device.class.getClassLoader());
        Device back = arrived.getParcelableExtra("d");
        assertEquals(501, back.TerId);
        assertEquals("Van", back.TerName);
        assertEquals(30.5, back.MLatitude, 0);
        assertEquals("Road 1", back.address);
        assertEquals(Arrays.asList("110", "120"), back.IsRecordings);
        // menu was never set, so it must come back null.
        assertNull(back.menu);
    }
}
