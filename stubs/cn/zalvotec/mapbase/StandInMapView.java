package cn.zalvotec.mapbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zalvotec.mapbase.listener.OnMapLoadListener;
import cn.zalvotec.mapbase.listener.OnMapStatusChangeListener;
import cn.zalvotec.mapbase.model.LocationData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu and Gaode map SDK views, which can't be had: a plain view that names its
 * engine, holds a centre and a zoom, draws its circles and markers around the centre and moves the
 * centre when dragged. Baidu works in the B coordinates, Gaode in the M ones.
 */
public class StandInMapView implements IMapView {
    private static final double EARTH = 40075016.686; // metres round the equator

    public static class Shape {
        public LocationData at;
        public int meters, color, icon;
    }

    public final boolean mBaidu;
    public float mZoom = 15;
    public LocationData mCenter = new LocationData(39.915, 116.404, 39.909, 116.397);
    public final Map<String, Shape> mCircles = new LinkedHashMap<>();
    public final Map<String, Shape> mMarkers = new LinkedHashMap<>();
    private OnMapStatusChangeListener mListener;
    private MapLayout mView;
    private int mIds;

    public StandInMapView(boolean baidu) {
        mBaidu = baidu;
    }

    private double lat(LocationData d) {
        return mBaidu ? d.BLatitude : d.MLatitude;
    }

    private double lng(LocationData d) {
        return mBaidu ? d.BLongitude : d.MLongitude;
    }

    /** Pixels per degree of longitude: the world is 256 px wide at zoom 0. */
    private double scale() {
        return 256 * Math.pow(2, mZoom) / 360;
    }

    private void changed() {
        if (mView != null) mView.invalidate();
    }

    @Override
    public ViewGroup createMapView(Context context, Object options, OnMapLoadListener listener) {
        mView = new MapLayout(context, listener);
        return mView;
    }

    @Override
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void zoomIn(boolean in) {
        mZoom += in ? 1 : -1;
        changed();
        if (mListener != null) mListener.onMapStatusChangeFinish(mZoom);
    }

    @Override
    public String drawCircle(LocationData center, int meters, int color) {
        Shape shape = new Shape();
        shape.color = color;
        String id = "circle" + ++mIds;
        mCircles.put(id, shape);
        moveCircle(id, meters, center);
        return id;
    }

    @Override
    public void moveCircle(String id, int meters, LocationData center) {
        Shape shape = mCircles.get(id);
        shape.at = center;
        shape.meters = meters;
        changed();
    }

    @Override
    public String addMarker(LocationData position, int iconRes, int rotate) {
        Shape shape = new Shape();
        shape.at = position;
        shape.icon = iconRes;
        String id = "marker" + ++mIds;
        mMarkers.put(id, shape);
        changed();
        return id;
    }

    @Override
    public void setMapBoundsAndCenter(LocationData center, int meters, boolean animate) {
        mCenter = center;
        // 2 x meters span 256 px
        mZoom = (float) (Math.log(EARTH * Math.cos(Math.toRadians(lat(center))) / (2.0 * meters)) / Math.log(2));
        changed();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        mCircles.clear();
        mMarkers.clear();
    }

    private class MapLayout extends FrameLayout {
        private OnMapLoadListener mLoadListener;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float mX, mY;

        MapLayout(Context context, OnMapLoadListener listener) {
            super(context);
            mLoadListener = listener;
            setWillNotDraw(false);
            // Unlike the Baidu and Gaode SDK map views, which render map tiles, this view shows
            // only a flat background colour and its engine's name.
            setBackgroundColor(mBaidu ? 0xFFEAF2E3 : 0xFFE6EEF7);
            TextView name = new TextView(context);
            name.setText(mBaidu ? "Baidu map" : "Gaode map");
            addView(name);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (mLoadListener != null) {
                final OnMapLoadListener listener = mLoadListener;
                mLoadListener = null;
                post(listener::onMapLoaded);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            double s = scale();
            double cos = Math.cos(Math.toRadians(lat(mCenter)));
            for (Shape c : mCircles.values()) {
                mPaint.setColor(c.color);
                canvas.drawCircle(x(c.at, s), y(c.at, s, cos), (float) (c.meters * s * 360 / (EARTH * cos)), mPaint);
            }
            for (Shape m : mMarkers.values()) {
                Drawable icon = getContext().getResources().getDrawable(m.icon);
                int x = (int) x(m.at, s), y = (int) y(m.at, s, cos);
                icon.setBounds(x - 24, y - 48, x + 24, y);
                icon.draw(canvas);
            }
        }

        private float x(LocationData d, double s) {
            return (float) (getWidth() / 2 + (lng(d) - lng(mCenter)) * s);
        }

        private float y(LocationData d, double s, double cos) {
            return (float) (getHeight() / 2 - (lat(d) - lat(mCenter)) * s / cos);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                double s = scale();
                double dLat = (e.getY() - mY) * Math.cos(Math.toRadians(lat(mCenter))) / s;
                double dLng = -(e.getX() - mX) / s;
                mCenter = new LocationData(mCenter.BLatitude + dLat, mCenter.BLongitude + dLng,
                        mCenter.MLatitude + dLat, mCenter.MLongitude + dLng);
                invalidate();
                if (mListener != null) mListener.onMapStatusChange(mZoom);
            } else if (action == MotionEvent.ACTION_UP && mListener != null) {
                mListener.onMapStatusChangeFinish(mZoom);
                mListener.onMapStatusChangeFinish(mCenter);
            }
            mX = e.getX();
            mY = e.getY();
            return true;
        }
    }
}
