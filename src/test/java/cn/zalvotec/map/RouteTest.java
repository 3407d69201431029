/*
 * Drives RouteActivity and CalendarActivity against the stub server for devices 501 and 502.
 * waitFor polls a condition up to 100 times, sleeping 50 ms and idling the main looper each time,
 * so replies from background requests reach the views. open waits the same way until the loading
 * dialog is hidden. The tests check the first page of routes, pull-to-refresh, loading more on
 * scroll, the empty state, and reloading from a date range chosen in CalendarActivity.
 */
package cn.zalvotec.map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.ui.CalendarActivity;
import cn.zalvotec.map.ui.RouteActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    @Before
    public void setUp() throws Exception {
        stubserver.StubServer.start(81, new File("stubs/sample-data.json"));
    }

    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Gives up quietly after the last round even if the condition never holds; callers assert
        // afterwards.
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    private RouteActivity open(long terId) throws InterruptedException {
        Device device = new Device();
        // Only TerId is set, and it alone decides which routes this screen receives.
        device.TerId = terId;
        Intent intent = new Intent().putExtra("map_key_selected_device", device);
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
        waitFor(() -> !activity.mLoadingDialog.isShow());
        return activity;
    }

    private static String text(RecyclerView rv, int row, int id) {
        // Throws if the row is not laid out or lacks the view. The wait below checks for the view
        // holder first, relying on short-circuit evaluation.
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    // a pull as the user makes it: the spinner shows, then the listener runs
    private static SwipeRefreshLayout pull(RouteActivity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.rfl_refresh);
        // The listener is held in a private field, so it is read by reflection.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return layout;
    }

    @Test
    public void listsAddressesRefreshesAndLoadsMore() throws Exception {
        RouteActivity activity = open(501);
        RecyclerView rv = activity.findViewById(R.id.rv_route);
        // End addresses may fill in after the rows appear, so the wait also checks the first row's
        // end text.
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && rv.findViewHolderForAdapterPosition(0) != null
                && !text(rv, 0, R.id.tv_end_adr).isEmpty());
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("West Lake Road 1, Hangzhou", text(rv, 0, R.id.tv_start_adr));
        assertEquals("Qianjiang Road 8, Hangzhou", text(rv, 0, R.id.tv_end_adr));

        pull(activity);
        // scrolled before the reply: the emptied list is no longer shown
        rv.scrollBy(0, 300);
        // The refreshed reply must still arrive as a full page of 10 rows and hide the loading
        // dialog.
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && !activity.mLoadingDialog.isShow());
        assertEquals(10, rv.getAdapter().getItemCount());

        // Scrolling far past the end triggers loading of the next page.
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals(12, rv.getAdapter().getItemCount()); // the 13th is older than 90 days
    }

    @Test
    public void deviceWithoutRoutesShowsEmptyView() throws Exception {
        RouteActivity activity = open(502);
        waitFor(() -> activity.findViewById(R.id.ll_route_no_route).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_route_no_route).getVisibility());
        // Device 502 has no routes, so the empty view shows along with the no_route toast; a pull
        // then still ends with the spinner off.
        assertEquals(activity.getString(R.string.no_route), ShadowToast.getTextOfLatestToast());
        SwipeRefreshLayout layout = pull(activity);
        waitFor(() -> !layout.isRefreshing());
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void calendarRangeReloadsFromPageOne() throws Exception {
        RouteActivity activity = open(501);
        RecyclerView rv = activity.findViewById(R.id.rv_route);
        activity.findViewById(R.id.iv_head_right).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), started.getComponent().getClassName());

        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, started).setup().get();
        DatePicker start = calendar.findViewById(R.id.dp_start), end = calendar.findViewById(R.id.dp_end);
        // An end date in January of the year before the start's year must be refused with a toast,
        // leaving the calendar open.
        end.updateDate(start.getYear() - 1, 0, 1);
        calendar.findViewById(R.id.btn_confirm).performClick();
        assertEquals(calendar.getString(R.string.calendar_start_after_end), ShadowToast.getTextOfLatestToast());
        assertFalse(calendar.isFinishing());

        // the day of the route 2 days ago, alone
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 2880 * 60000L));
        String[] ymd = day.split("-");
        for (DatePicker p : new DatePicker[]{start, end}) {
            // DatePicker months count from 0, so the parsed month is lowered by one.
            p.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        }
        calendar.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        Intent result = shadowOf(calendar).getResultIntent();
        // Picking the same day for both ends spans that whole day, from 00:00:00 to 23:59:59.
        assertEquals(day + " 00:00:00", result.getStringExtra("startTime"));
        assertEquals(day + " 23:59:59", result.getStringExtra("endTime"));

        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        // Feeding the range back reloads the list from its first page, leaving only that day's
        // single route.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(1, rv.getAdapter().getItemCount());
    }
}
