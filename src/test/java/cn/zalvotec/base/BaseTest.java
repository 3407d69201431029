package cn.zalvotec.base;

import static org.junit.Assert.assertEquals;

import android.view.View;

import cn.zalvotec.base.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {
    public static class Screen extends BaseActivity {
        @Override
        public void onClick(View v) {
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void languageTagFollowsTheLocale() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertEquals("zh-CN", screen.getLanguage());
    }
}
