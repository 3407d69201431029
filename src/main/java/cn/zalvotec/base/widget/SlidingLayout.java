/*
 * Puts itself between the window's decor view and the activity's content, then handles a rightward
 * drag: it intercepts a mostly horizontal move, shifts the content with the finger, and on release
 * either finishes the activity or snaps the content back.
 */
package cn.zalvotec.base.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Wraps a screen's content; a swipe to the right past a third of the width closes the screen. */
public class SlidingLayout extends FrameLayout {
    private final int mTouchSlop;
    private Activity mActivity;
    private View mContent;
    private float mDownX;
    private float mDownY;

    public SlidingLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void bindActivity(Activity activity) {
        mActivity = activity;
        // Moves the decor's first child into this layout and adds this layout to the decor, so
        // every touch on the screen passes through here.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        decor.removeView(mContent);
        addView(mContent);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX;
            // Takes over only when the finger has moved right by more than the touch slop and
            // further sideways than vertically; e.g. with a slop of 16, a move 20 right and 5 down
            // is taken.
            return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Leftward drags clamp to zero, so the content never moves left of its start.
        float dx = Math.max(0, event.getX() - mDownX);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mContent.setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // E.g. on a 1080 px wide layout, a release beyond 360 px closes the screen.
                if (dx > getWidth() / 3f) {
                    mActivity.finish();
                } else {
                    mContent.setTranslationX(0);
                }
                return true;
        }
        return true;
    }
}
