/*
 * Common base for the app's activities: on creation it fetches the current user through a CC
 * component call, optionally wraps the window in a sliding layout, warns when offline, starts a
 * login-state observer, creates a loading dialog, resets the font configuration and registers
 * itself in a static list. That list is filled in onCreate and pruned in onDestroy, and it is what
 * finishAll, go2MainPage and getFirstActivity act on. Each resume restyles the status bar for the
 * running API level and reports a page start to the statistics helper, and each pause reports the
 * page end. Subclasses must implement onClick, which addListener wires to views by id.
 */
package cn.zalvotec.base.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.zalvotec.base.R;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.login.ILoginObserver;
import cn.zalvotec.base.login.LoginObserverDyComponent;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.NetworkUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UmengStatisticUtil;
import cn.zalvotec.base.widget.LoadingDialog;
import cn.zalvotec.base.widget.SlidingLayout;

import com.billy.cc.core.component.CC;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ILoginObserver {
    /**
     * Registry of created, not yet destroyed activities in creation order; index 0 is the oldest
     * and the last index the newest.
     */
    private static List<Activity> sActivities = new ArrayList<>();
    protected User mUser;
    public LoadingDialog mLoadingDialog;
    private LoginObserverDyComponent mLoginObserverDyComponent;
    /**
     * True between onResume and onPause, so callers can check whether this screen is in the
     * foreground.
     */
    public boolean isResumed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read once here from the "component_user" component; later changes arrive
        // through refreshLoginUser.
        mUser = (User) CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build()
                .call()
                .getDataItem("user_key_user");
        // The portrait lock is applied only when sliding is disabled, so sliding activities keep
        // whatever orientation they otherwise get.
        if (enableSliding()) {//允许滑动
            SlidingLayout rootView = new SlidingLayout(this);//背景透明View
            rootView.bindActivity(this);
        } else {
            setOrientation();//横竖屏
        }
        // Only a toast is shown; creation continues while offline.
        if (!NetworkUtil.checkNetwork(this)) {
            ToastHelper.showToast(BaseActivity.this.getString(R.string.check_net));
        }
        startListenLoginState();
        mLoadingDialog =new LoadingDialog(this);
        setDefaultTextSize();
        // Registration comes last, so an exception earlier in onCreate leaves the activity out of
        // the registry.
        sActivities.add(this);
    }



    /**
     * Maps the current locale to one of four tags by its language prefix; for example "zh_TW"
     * gives "zh-CN", and an unlisted locale such as "de_DE" falls back to "en-US".
     */
    public String getLanguage() {

        Configuration config = getResources().getConfiguration();
        // 应用用户选择语言
        String language = config.locale.toString();

        if (language.startsWith("zh")) {
            language = "zh-CN";
        } else if (language.startsWith("en")) {
            language = "en-US";
        } else if (language.startsWith("vi")) {
            language = "vi-VN";
        } else if (language.startsWith("fa")) {
            language = "fa-IR";
        } else {
            language = "en-US";
        }
        return language;
    }
    /**
     * Requests finish on every registered activity, then empties the list at once; each activity's
     * later removal in onDestroy then finds nothing to remove.
     */
    public static void finishAll() {
        for (int i = 0; i < sActivities.size(); i++) {
            Activity activity = sActivities.get(i);
            activity.finish();
        }
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            sActivities.remove(i);
        }
    }
    /**
     * Finishes every activity except the one at index 0 and drops them from the list; with
     * registrations A, B, C only A remains.
     */
    public static void go2MainPage() {
        for (int i = 1; i < sActivities.size(); i++) {
            Activity activity = sActivities.get(i);
            activity.finish();
        }
        for (int i = sActivities.size() - 1; i >= 1; i--) {
            sActivities.remove(i);
        }
    }
    /**
     * Returns the last element, which is the most recently registered activity; on an empty list
     * get throws IndexOutOfBoundsException.
     */
    public static Activity getFirstActivity() {
        return sActivities.get(sActivities.size() - 1);
    }
    /**
     * @return 是否允许滑动。
     */
    protected boolean enableSliding() {
        return true;
    }
    /**
     * Every id must resolve to a view in the current content, because findViewById's result is
     * used without a null check.
     */
    protected void addListener(@IdRes int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }
    protected void setOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    /**
     * Chooses a status-bar treatment by API level. From M the bar is transparent with dark icons,
     * and the layout is drawn under it. From Lollipop the layout is fullscreen and the bar is
     * coloured colorPrimaryDark. On KitKat the bar is translucent, and a coloured view as tall as
     * the system status bar is added to the top of the decor view. Below KitKat a header view is
     * resized. Any exception is printed and swallowed, leaving the bar as it was.
     */
    protected void setStatus() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window win = getWindow();
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                win.setStatusBarColor(Color.TRANSPARENT);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                getWindow().getDecorView().setSystemUiVisibility(option);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
                        View statusBarView = new View(window.getContext());
                        int statusBarHeight = getStatusBarHeight(window.getContext());
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                        params.gravity = Gravity.TOP;
                        statusBarView.setLayoutParams(params);
                        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                        decorViewGroup.addView(statusBarView);
            }
            else {
                // Inspects the first child of the layout root: a RelativeLayout there is set to
                // 48dp tall, and a view whose height is exactly 25dp is collapsed to 0.
                View decorView = getWindow().getDecorView();
                if (decorView instanceof ViewGroup) {
                    ViewGroup vp = (ViewGroup)decorView;
                    ViewGroup content = (ViewGroup) ((ViewGroup) vp.findViewById(android.R.id.content)).getChildAt(0);
                    ViewGroup.LayoutParams layoutParams = null;
                    if (content.getChildAt(0)!=null&&content.getChildAt(0) instanceof RelativeLayout){
                        layoutParams = content.getChildAt(0).getLayoutParams();
                        layoutParams.height = ScreenUtil.dip2px(this,48);
                        content.getChildAt(0).setLayoutParams(layoutParams);
                    }else if (content.getChildAt(0)!=null&&content.getChildAt(0) instanceof View && content.getChildAt(0).getLayoutParams().height == ScreenUtil.dip2px(this,25)){
                        layoutParams  = content.getChildAt(0).getLayoutParams();
                        layoutParams.height = ScreenUtil.dip2px(this,0);
                        content.getChildAt(0).setLayoutParams(layoutParams);
                    }
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Reads the platform's status_bar_height dimension in pixels; returns 0 when the identifier
     * lookup yields no resource id.
     */
    private static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
    /**
     * 关闭软键盘
     */
    public void closeKeyboard() {
        // isActive skips the call when no view is active in the input method; the decor view's
        // window token covers whichever field has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
        }
    }
    /**
     * Concatenates str and coloredText and colours only the second part; with str "Total: " (7
     * chars) and coloredText "12" the span covers indices 7 to 9. SPAN_EXCLUSIVE_EXCLUSIVE keeps
     * text later inserted at either edge uncoloured.
     */
    @NonNull
    public static SpannableStringBuilder getSpannableStringBuilder(int textColor, String str, String coloredText) {
        SpannableStringBuilder style = new SpannableStringBuilder(str + coloredText);
        style.setSpan(new ForegroundColorSpan(textColor), str.length(), str.length() + coloredText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatus();
        // The page name is the concrete subclass's simple name, so each screen is tracked
        // separately; onPause reports the same name to close the page.
        UmengStatisticUtil.setPageStart(getClass() != null?this.getClass().getSimpleName():"_");
        UmengStatisticUtil.setPageOnresume(this);
        isResumed = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengStatisticUtil.setPageEnd(getClass() != null?this.getClass().getSimpleName():"_");
        UmengStatisticUtil.setPageOnpause(this);
        isResumed = false;
    }
    /**
     * Every click registered through addListener lands here; subclasses dispatch on v.getId().
     */
    @Override
    public abstract void onClick(View v);
    /**
     * 设置系统字体大小为默认，
     */
    protected void setDefaultTextSize() {
        // setToDefaults resets font scale to 1, so text is not enlarged by the system font size;
        // all other configuration fields are reset to defaults as well.
        Resources res = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();//设置默认
        res.updateConfiguration(configuration, res.getDisplayMetrics());
    }


    @Override
    protected void onDestroy() {
        // The dialog is dismissed only if it is showing.
        if(null != mLoadingDialog && mLoadingDialog.isShow()){
            mLoadingDialog.dismiss();
        }
        // Unregistering before super.onDestroy means the registry methods no longer see this
        // activity; the login observer is stopped last.
        sActivities.remove(this);
        super.onDestroy();
        stopListenLoginState();
    }

    @Override
    public void refreshLoginUser(User user) {
        // user must be non-null, because the log line reads its Account and UserId.
        mUser = user;
        LogUtil.e("刷新用户信息 " + user.Account + " " + user.UserId);
    }

    @Override
    public boolean isRefreshLoginUserRunOnMainThread() {
        return true;
    }

    /**
     * The observer is created once and reused; start runs on every call, and stopListenLoginState
     * does nothing if the observer was never created.
     */
    protected void startListenLoginState() {
        if (mLoginObserverDyComponent == null) {
            mLoginObserverDyComponent = new LoginObserverDyComponent(this);
        }
        mLoginObserverDyComponent.start();

    }

    protected void stopListenLoginState() {
        if (mLoginObserverDyComponent != null) {
            mLoginObserverDyComponent.stop();
        }
    }
}
