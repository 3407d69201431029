/*
 * First-run guide: it pages through three images and shows the start button on the last one. On
 * start it marks the first run done and routes to login or to the main screen. Swipe-to-close from
 * BaseActivity is turned off here.
 */
package com.hz.jrsm.kbzl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.hz.jrsm.kbzl.R;

/** 首次运行引导页 */
public class GuideActivity extends BaseActivity {
    private static final int[] GUIDE_IMAGES = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        final View btnStart = findViewById(R.id.btn_guide_start);
        ViewPager vpGuide = findViewById(R.id.vp_guide);
        vpGuide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return GUIDE_IMAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by the ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(GuideActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(GUIDE_IMAGES[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vpGuide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 只有最后一页显示按钮
                btnStart.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        addListener(R.id.btn_guide_start);
    }

    @Override
    public void onClick(View v) {
        // Marks the first run as done before either route is taken.
        SPUtil.putBoolean("is_first_run", false);
        // 与SplashActivity相同的去向
        User user = (User) CC.obtainBuilder("component_user").setActionName("user_get_user").build().call().getDataItem("user_key_user");
        // No user, no account, or the fixed test account (compared ignoring case) goes to login;
        // otherwise the user goes straight to MainActivity.
        if (user == null || user.Account == null || "electrombiletest".equalsIgnoreCase(user.Account)) {
            CC.obtainBuilder("component_user").setActionName("user_open_login").build().call();
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // The guide finishes in both cases, so back does not return to it.
        finish();
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }
}
