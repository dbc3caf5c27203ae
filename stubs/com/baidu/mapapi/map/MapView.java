// Stand-in for the Baidu map SDK (not on Maven Central): a map view that draws no tiles. It owns a
// BaiduMap (status, overlays, listeners), passes touches, drags and taps to it, and places its
// child views by MapViewLayoutParams.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private boolean zoomControls = true;
    private boolean scaleControl = true;
    private boolean paused;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Only stored, and the scale flag likewise: this stub shows no zoom buttons or scale bar,
     * while the Baidu MapView shows or hides them.
     */
    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    public void showScaleControl(boolean show) {
        scaleControl = show;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof MapViewLayoutParams)) {
                continue;
            }
            MapViewLayoutParams lp = (MapViewLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            int x = lp.point.x - (lp.alignX == MapViewLayoutParams.ALIGN_RIGHT ? w
                    : lp.alignX == MapViewLayoutParams.ALIGN_CENTER_HORIZONTAL ? w / 2 : 0);
            int y = lp.point.y - (lp.alignY == MapViewLayoutParams.ALIGN_BOTTOM ? h
                    : lp.alignY == MapViewLayoutParams.ALIGN_CENTER_VERTICAL ? h / 2 : 0);
            child.layout(x, y, x + w, y + h);
        }
        if (getWidth() > 0 && getHeight() > 0) {
            map.onLoaded();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.onTouch(event);
        // Only one-finger drags and taps move or hit the map; pinch zoom and rotation, which the
        // Baidu map supports, change nothing here.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                boolean up = event.getAction() == MotionEvent.ACTION_UP;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                boolean first = !dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop;
                if (first || dragging) {
                    map.onDrag((int) (event.getX() - lastX), (int) (event.getY() - lastY), first, up);
                    dragging = !up;
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (up) {
                    map.onTap(event.getX(), event.getY(), getResources().getDisplayMetrics().density);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
