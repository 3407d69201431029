/*
 * Robolectric tests of the launch flow. Each test builds a SplashActivity, lets the paused main
 * looper run one second of simulated time, and checks which screen the splash started. The first
 * test then drives the guide pager and comes back through the splash. The second seeds the stored
 * preferences and the stored user text for each case. The third marks the splash as not the task
 * root.
 */
package com.hz.jrsm.kbzl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.user.ComponentUser;

import com.hz.jrsm.kbzl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Shared by the first two tests. It sets up the splash and advances the main looper by one
     * second so that any step posted within that time runs. It requires the splash to be finishing
     * by then and returns the next intent it started, which Robolectric gives as null when nothing
     * was started.
     */
    private Intent startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsGuideOnce() {
        // With nothing stored yet, the first splash run must route to the guide.
        assertEquals(GuideActivity.class.getName(), startSplash().getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View start = guide.findViewById(R.id.btn_guide_start);
        // The start button must be hidden at first and shown once the pager is set straight to
        // index 2, the third page.
        assertEquals(View.GONE, start.getVisibility());
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // Pressing start must finish the guide and store is_first_run as false. It is read here
        // with true as the default, so a key that was never written fails the check.
        assertTrue(guide.isFinishing());
        assertFalse(SPUtil.getBoolean("is_first_run", true));
        Intent next = startSplash();
        // A second splash run may start nothing or any screen but the guide, so the guide shows
        // only on the first run.
        assertTrue(next == null || !GuideActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void onlyAStoredRealUserGoesToMain() {
        // The guide is skipped so that only the login routing is tested. Each case clears the
        // in-memory ComponentUser.sUser, so the stored auto_login_key text alone decides the
        // route.
        SPUtil.putBoolean("is_first_run", false);
        // Expected routes: empty text and an entry with only an Account go to login; an entry with
        // both Account and AgentID goes to main.
        String[][] cases = {{"", "LoginActivity"}, {"{Account:electrombiletest}", "LoginActivity"}, {"{Account:demo,AgentID:1}", "MainActivity"}};
        for (String[] c : cases) {
            ComponentUser.sUser = null;
            SPUtil.putString("auto_login_key", c[0]);
            // endsWith compares against the simple class name, with no package prefix.
            assertTrue(startSplash().getComponent().getClassName().endsWith(c[1]));
        }
    }

    @Test
    public void splashThatIsNotTaskRootFinishesAtOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        // The flag has to be set before onCreate runs; create alone, without start or resume, must
        // already leave the splash finishing.
        shadowOf(controller.get()).setIsTaskRoot(false);
        assertTrue(controller.create().get().isFinishing());
    }
}
