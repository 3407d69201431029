/*
 * Lists a device's recorded routes page by page over a date range, and fills in a start and end
 * address for each route. onCreate reads the device from the intent and builds the list and
 * refresh layout. subscribeUI then sets a default range of the last 90 days and creates the view
 * model, whose loading flag and route-list LiveData drive the UI. Pull-to-refresh and a new range
 * from CalendarActivity both reset to page 1 with an empty list, while load-more increments
 * pageIndex. Each page of results is appended to mRouteModelList, which the wrapped adapter
 * shares, and every route received triggers two geocoder requests whose answers update the row
 * text.
 */
package cn.zalvotec.map.ui;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.AndroidSchedulers;
import cn.zalvotec.base.network.StringRequest;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.NetworkUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.map.R;
import cn.zalvotec.map.adapter.RouterAdapter;
import cn.zalvotec.map.data.MapRepository;
import cn.zalvotec.map.data.remote.model.RouteListModel;
import cn.zalvotec.map.data.remote.model.RouteModel;
import cn.zalvotec.map.viewmodel.RouteViewModel;
import cn.zalvotec.map.widget.refresh.HeaderAndFooterWrapper;
import cn.zalvotec.map.widget.refresh.RefreshLayout;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteActivity extends BaseActivity  {

    /**
     * Request code passed to startActivityForResult for the calendar and matched in
     * onActivityResult.
     */
    public static final int OPEN_CALENDAR = 11038;
    private String terId = "0";
    private String terName = "";
    private RecyclerView mRvRoute;
    private HeaderAndFooterWrapper mRouteAdapter;
    private List<RouteModel> mRouteModelList = new ArrayList<>();
    /**
     * 1-based page number sent with every list request, with pageSize items per page.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private RefreshLayout mRflRefresh;
    private RouteViewModel mRouteViewModel;
    private Boolean mIsLoading;
    /**
     * startTime and endTime are the range handed to the calendar; requestStartTime and
     * requestEndTime are the range sent with list requests. They differ only in that the default
     * start is cut to midnight for the calendar.
     */
    private String startTime;
    private String endTime;
    private String requestStartTime;
    private String requestEndTime;
    private Device mDevice;
    private View mLlRouteNoRoute;
    private int mPreRequestTime = 90;//默认向前请求90天数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        // The activity depends on this extra. Its TerId and TerName are copied before initView
        // runs, because initView hands them to RouterAdapter.
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        terId = String.valueOf(mDevice.TerId);
        terName = mDevice.TerName;
        initView();
        addListener(R.id.iv_head_right, R.id.rl_return);
        subscribeUI();
    }


    //初始化view
    private void initView() {
        ImageView iv_head_right = findViewById(R.id.iv_head_right);
        iv_head_right.setImageResource(R.mipmap.icon_calendar);
        iv_head_right.setVisibility(View.VISIBLE);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.playback_history_route));
        mRvRoute = findViewById(R.id.rv_route);
        // RouterAdapter shares mRouteModelList, so the list is changed in place and the wrapper is
        // notified, instead of the list being replaced.
        mRouteAdapter = new HeaderAndFooterWrapper(new RouterAdapter(this, mRouteModelList, terId, terName, mDevice));
        mRvRoute.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRvRoute.setHasFixedSize(true);
        mRvRoute.setAdapter(mRouteAdapter);
        mRflRefresh = findViewById(R.id.rfl_refresh);
        mRflRefresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh, R.color.main_light_blue, R.color.refresh);
        // 当RecyclerView中显示的数目不能填充满整个屏幕时，你就会觉得，为什么一个不动的圈圈会这么丑，这时候我们得把这个圈圈移到合适的位置上，这里我们移动到抵消的高度
        // 那么我们就需要调用setProgressViewOffset这个函数来设置我们的RecyclerView中下拉时圈圈的位置和他的下拉距离。
        // 它有两个重载函数，都是用于设置Progress的起始位置和你可下拉的距离，大多时候前者都是用0，或者不动的那个圈圈的负Progress高度，下拉距离则是你不动的那个圈圈Progress高度
        mRflRefresh.setProgressViewOffset(true, -20, 100);
        // 解决RecyclerView滑动事件 和 RefreshLayout下拉刷新事件的 冲突问题
        mRvRoute.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // mIsLoading mirrors the view model's loading flag. Pull-to-refresh is off while loading, and
                // otherwise only enabled when the list is scrolled to the top.
                if (mIsLoading) {
                    mRflRefresh.setEnabled(false);
                } else {
                    mRflRefresh.setEnabled(!recyclerView.canScrollVertically(-1));
                }
            }
        });
        mRflRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // No new page is requested while a request is in flight, so a repeated load
                // gesture cannot skip a page number.
                if (!mIsLoading) {
                    //之前有数据,向上加载
                    pageIndex++;
                    mRouteViewModel.getRouteList(pageIndex, pageSize, requestStartTime, requestEndTime, terId);
                }
            }
        });
        mRflRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //开始刷新，从第一页重新请求
                pageIndex = 1;
                // The list is emptied before the request so the first page is not added on top of
                // the old rows.
                mRouteModelList.clear();
                mRouteAdapter.notifyDataSetChanged();
                mRouteViewModel.getRouteList(pageIndex, pageSize, requestStartTime, requestEndTime, terId);
            }
        });
        mLlRouteNoRoute = findViewById(R.id.ll_route_no_route);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_return) {
            finish();

        } else if (i == R.id.iv_head_right) {
            // Hands the displayed range to the calendar, whose result comes back in
            // onActivityResult.
            Intent intent = new Intent(this, CalendarActivity.class);
            intent.putExtra("terId", terId);
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime", endTime);
            startActivityForResult(intent, OPEN_CALENDAR);

        }
    }

    private void subscribeUI() {
        //默认最近3个月数据
        SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        requestEndTime = simpleformat.format(date);
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Subtracts mPreRequestTime days through the day-of-month field. The default lenient
        // Calendar carries a zero or negative day back into earlier months, so day 15 minus 90
        // becomes -75 and still lands 90 days earlier.
        instance.set(Calendar.DAY_OF_MONTH, instance.get(Calendar.DAY_OF_MONTH) - mPreRequestTime);
        requestStartTime = simpleformat.format(instance.getTime());
        // Only the date part is kept and midnight is appended, so a start at 14:30:05 on some day
        // is shown to the calendar as that day at 00:00:00. The request start keeps the time of
        // day.
        startTime = requestStartTime.split(" ")[0] + " 00:00:00";
        endTime = requestEndTime;
        LogUtil.e("startendtime- " + startTime + "," + endTime);
        RouteViewModel.Factory viewModelFactory = new RouteViewModel.Factory(new MapRepository());
        mRouteViewModel = ViewModelProviders.of(this, viewModelFactory).get(RouteViewModel.class);
        // Mirrors the loading flag into mIsLoading, which the scroll and load listeners read, and
        // shows or hides the shared loading dialog.
        mRouteViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                mIsLoading = aBoolean;
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });


        // Only the LiveData returned by this first call is observed; later getRouteList calls
        // ignore the return value.
        mRouteViewModel.getRouteList(pageIndex, pageSize, requestStartTime, requestEndTime, terId).observe(this, new Observer<RouteListModel>() {
            @Override
            public void onChanged(@Nullable RouteListModel routeListModel) {
                // With no items and no network, only a toast is shown and the current rows stay.
                // Online, the list is emptied and the no-route view appears. Either way the pull
                // and load-more indicators stop.
                mRflRefresh.setRefreshing(false);
                mRflRefresh.setLoading(false);
                if (routeListModel.TotalItems == 0) {
                    if (!NetworkUtil.checkNetwork(RouteActivity.this)) {
                        ToastHelper.showToast(getString(cn.zalvotec.base.R.string.check_net));
                    } else {
                        ToastHelper.showToast(getString(R.string.no_route));
                        mRouteModelList.clear();
                        mRouteAdapter.notifyDataSetChanged();
                        mLlRouteNoRoute.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLlRouteNoRoute.setVisibility(View.GONE);
                    // Pages accumulate: new items are appended after the existing ones, which
                    // refresh and a new range clear beforehand.
                    mRouteModelList.addAll(routeListModel.Items);
                    mRouteAdapter.notifyDataSetChanged();
                    //逆地理编码，并同步更新UI
                    for (int i = 0; i < routeListModel.Items.size(); i++) {
                        RouteModel routeModel = routeListModel.Items.get(i);
                        getAdrByLatlng(routeModel, true);
                        getAdrByLatlng(routeModel, false);
                    }
                }

            }
        });

    }

    @SuppressLint("CheckResult")
    private void getAdrByLatlng(final RouteModel routeModel, final boolean isStart) {
        // The anonymous StringRequest supplies its query through getUrl, which adds the
        // coordinates and a poiCount of 2 as parameters to the relative path it returns.
        new StringRequest() {
            @Override
            public String getUrl() {
                Map<String, String> params = new HashMap<>();
                params.put("lat", String.valueOf(isStart ? routeModel.SGpsLat : routeModel.EGpsLat));
                params.put("lng", String.valueOf(isStart ? routeModel.SGpsLng : routeModel.EGpsLng));
                params.put("key", "YOUR_GEOCODER_KEY");
                params.put("poiCount", "2");
                addParams(params);
                return "api/geocoder/GetAddrByCulture";
            }
        }
                .request(true, 86400L, false)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The request is subscribed on the computation scheduler and observed on
                        // the main thread, so this callback may touch the adapter. A reply
                        // starting with "http" is ignored, and any other reply is stored with its
                        // double quotes stripped.
                        if (!s.startsWith("http")) {
                            if (isStart) {
                                routeModel.startAdr = s.replace("\"", "");
                            } else {
                                routeModel.endAdr = s.replace("\"", "");
                            }
                            // Refreshes the whole adapter once per answered lookup rather than
                            // updating a single row.
                            mRouteAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged, leaving that row's address field as it was.
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new range from the calendar restarts paging at page 1 with an empty list, and the
        // calendar opens on it next time.
        if (requestCode == OPEN_CALENDAR && resultCode == RESULT_OK) {
            // Both extras are used as they come back, so unlike the default range, the display
            // start is not cut to midnight.
            requestStartTime = data.getStringExtra("startTime");
            requestEndTime = data.getStringExtra("endTime");
            startTime = requestStartTime;
            endTime = requestEndTime;
            pageIndex = 1;
            mRouteModelList.clear();
            mRouteAdapter.notifyDataSetChanged();
            mRouteViewModel.getRouteList(pageIndex, pageSize, requestStartTime, requestEndTime, terId);
        }
    }
}
