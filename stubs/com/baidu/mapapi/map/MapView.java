// Stand-in for the Baidu map SDK: the map view, a FrameLayout holding the drawn map (child 0), zoom buttons (child 1), a scale box (child 2) and the info window shown.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class MapView extends FrameLayout {
    /** Width in pixels of the scale box; its text says how far that is on the ground. */
    private static final int SCALE_WIDTH = 100;

    private final BaiduMap map;
    private final Surface surface;
    private final LinearLayout zoomControls;
    private final Button zoomInButton;
    private final Button zoomOutButton;
    private final TextView scaleControl;
    private InfoWindow shownWindow;
    private boolean paused;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        surface = new Surface(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomInButton = new Button(context);
        zoomInButton.setText("+");
        zoomInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.animateMapStatus(MapStatusUpdateFactory.zoomIn());
            }
        });
        zoomOutButton = new Button(context);
        zoomOutButton.setText("−");
        zoomOutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.animateMapStatus(MapStatusUpdateFactory.zoomOut());
            }
        });
        zoomControls.addView(zoomInButton);
        zoomControls.addView(zoomOutButton);
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        scaleControl = new TextView(context);
        scaleControl.setGravity(Gravity.CENTER);
        scaleControl.setTextColor(0xFF000000);
        GradientDrawable box = new GradientDrawable();
        box.setStroke(2, 0xFF000000);
        scaleControl.setBackground(box);
        addView(scaleControl, new LayoutParams(SCALE_WIDTH, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
        updateControls();
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void showScaleControl(boolean show) {
        scaleControl.setVisibility(show ? VISIBLE : GONE);
    }

    /** Drawing starts again after onPause. */
    public void onResume() {
        paused = false;
        surface.invalidate();
    }

    /** Map changes are not drawn until onResume. */
    public void onPause() {
        paused = true;
    }

    /** Ends the map: overlays, heat map and info window go, and no listener is called any more. */
    public void onDestroy() {
        map.destroy();
    }

    void mapChanged() {
        if (!paused) {
            surface.invalidate();
        }
        updateControls();
        if (shownWindow != null) {
            requestLayout();
        }
    }

    void showInfoWindowView(InfoWindow window) {
        if (window.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.view.getParent()).removeView(window.view);
        }
        shownWindow = window;
        addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindowView(InfoWindow window) {
        removeView(window.view);
        if (shownWindow == window) {
            shownWindow = null;
        }
    }

    /** The info window stands centred above its point, its bottom yOffset pixels from it. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (shownWindow != null) {
            View v = shownWindow.view;
            PointF p = map.toScreen(shownWindow.position);
            int l = Math.round(p.x - v.getMeasuredWidth() / 2f);
            int t = Math.round(p.y + shownWindow.yOffset - v.getMeasuredHeight());
            v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
        }
    }

    private void updateControls() {
        float zoom = map.getMapStatus().zoom;
        zoomInButton.setEnabled(zoom < map.getMaxZoomLevel());
        zoomOutButton.setEnabled(zoom > map.getMinZoomLevel());
        double metres = SCALE_WIDTH * BaiduMap.metresPerPixel(zoom);
        scaleControl.setText(metres >= 1000
                ? String.format(Locale.US, "%.1f公里", metres / 1000)
                : String.format(Locale.US, "%d米", Math.round(metres)));
    }

    /** Draws the map and turns finger drags into pans and taps into clicks. */
    private class Surface extends View {
        private final int touchSlop;
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        Surface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The map is painted here with Canvas calls from BaiduMap.draw on each invalidate: a
            // flat background colour, the heat map as circles, the overlays, the location layer
            // and a compass. The Baidu SDK instead renders map tiles through OpenGL, so no streets
            // or labels appear in this stub.
            map.draw(canvas, getContext());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = true;
                        map.startGesture();
                    }
                    if (dragging) {
                        map.panBy(event.getX() - lastX, event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        map.finishGesture();
                    } else {
                        performClick();
                        map.tap(event.getX(), event.getY(), getContext());
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        map.finishGesture();
                    }
                    return true;
                default:
                    return true;
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
