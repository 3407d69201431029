/*
 * Opens FenceActivity with a FenceBean extra and inspects the StandInMapView held by its map
 * fragment, reached by reflection on the fragment's private mIMapView. fence() builds both region
 * strings from one point, so the assertions can compare B and M coordinates across a known 0.006
 * offset. The tests cover two cases. A type 1011 fence gets a marker, zoom buttons and a refresh
 * sent through a CC component call. A type 1 fence on the Gaode map has a circle that follows the
 * map centre when dragged.
 */
package cn.zalvotec.map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvotec.base.bean.FenceBean;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.map.ui.FenceActivity;
import cn.zalvotec.mapbase.StandInMapView;

import com.billy.cc.core.component.CC;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FenceTest {
    private FenceActivity mActivity;

    private static FenceBean fence(int type, double lng, double lat, int meters) {
        FenceBean bean = new FenceBean();
        bean.type = type;
        // BRegion is lng,lat;meters. MRegion is the same point shifted by -0.006 on each axis, so
        // latitude 30.2741 becomes 30.2681.
        bean.BRegion = lng + "," + lat + ";" + meters;
        bean.MRegion = (lng - 0.006) + "," + (lat - 0.006) + ";" + meters;
        return bean;
    }

    private StandInMapView open(FenceBean bean) throws Exception {
        Intent intent = new Intent().putExtra("fence_key_device_fence_digital", bean);
        mActivity = Robolectric.buildActivity(FenceActivity.class, intent).setup().get();
        // Idles the main looper so the fragment has created its map view before the field is read.
        shadowOf(getMainLooper()).idle();
        Field field = mActivity.getSupportFragmentManager().findFragmentById(R.id.fl_fence).getClass().getDeclaredField("mIMapView");
        field.setAccessible(true);
        return (StandInMapView) field.get(mActivity.getSupportFragmentManager().findFragmentById(R.id.fl_fence));
    }

    private ViewGroup mapView() {
        return (ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.rl_map_container)).getChildAt(0);
    }

    private static StandInMapView.Shape circle(StandInMapView map) {
        // Asserts exactly one circle, so a refresh must replace the circle rather than add a
        // second.
        assertEquals(1, map.mCircles.size());
        return map.mCircles.values().iterator().next();
    }

    @Test
    public void locationFenceHasMarkerZoomsAndTakesUpdates() throws Exception {
        StandInMapView map = open(fence(1011, 120.1551, 30.2741, 500));
        StandInMapView.Shape c = circle(map);
        assertEquals(30.2741, c.at.BLatitude, 1e-9);
        assertEquals(120.1551, c.at.BLongitude, 1e-9);
        assertEquals(30.2681, c.at.MLatitude, 1e-9);
        assertEquals(500, c.meters);
        // Type 1011 gets a single location marker at the fence and hides the fixed centre pin.
        assertEquals(1, map.mMarkers.size());
        assertEquals(R.mipmap.icon_location, map.mMarkers.values().iterator().next().icon);
        assertEquals(30.2741, map.mCenter.BLatitude, 1e-9);
        assertEquals(View.GONE, mActivity.findViewById(R.id.iv_center_point).getVisibility());

        float zoom = map.mZoom;
        mActivity.findViewById(R.id.rl_zoomin).performClick();
        // One zoom-in adds 1 to the level; two zoom-outs then land 1 below the starting level.
        assertEquals(zoom + 1, map.mZoom, 1e-6);
        mActivity.findViewById(R.id.rl_zoomout).performClick();
        mActivity.findViewById(R.id.rl_zoomout).performClick();
        assertEquals(zoom - 1, map.mZoom, 1e-6);

        // The refresh action replaces the circle, centre and marker with the new fence's (still
        // one marker). The default map is Baidu.
        assertTrue(CC.obtainBuilder("component_dynamic_fence_map").setActionName("dynamic_fence_map_refresh_progress")
                .addParam("fence_key_device_fence_digital", fence(1011, 121.4737, 31.2304, 800)).build().call().isSuccess());
        c = circle(map);
        assertEquals(31.2304, c.at.BLatitude, 1e-9);
        assertEquals(800, c.meters);
        assertEquals(121.4737, map.mCenter.BLongitude, 1e-9);
        assertEquals(1, map.mMarkers.size());
        assertEquals("Baidu map", ((TextView) mapView().getChildAt(0)).getText());
    }

    @Test
    public void dragMovesAreaFenceCentreOnGaode() throws Exception {
        // With is_bai_du false the Gaode map is used, and a type 1 fence shows the centre pin and
        // no marker.
        SPUtil.putBoolean("is_bai_du", false);
        StandInMapView map = open(fence(1, 120.1551, 30.2741, 500));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.iv_center_point).getVisibility());
        assertTrue(map.mMarkers.isEmpty());
        ViewGroup view = mapView();
        assertEquals("Gaode map", ((TextView) view.getChildAt(0)).getText());

        long t = SystemClock.uptimeMillis();
        // A drag of 60 px left and 60 px down. Afterwards the centre's M coordinates exceed the
        // fence's original 120.1491 and 30.2681, and the circle sits on the new centre with its
        // 500 m radius kept.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 160, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40, 160, 0));
        StandInMapView.Shape c = circle(map);
        assertTrue(map.mCenter.MLongitude > 120.1491 && map.mCenter.MLatitude > 30.2681);
        assertEquals(map.mCenter.MLatitude, c.at.MLatitude, 1e-9);
        assertEquals(map.mCenter.BLongitude, c.at.BLongitude, 1e-9);
        assertEquals(500, c.meters);
    }
}
