// Stand-in for the Baidu map SDK: a marker on the map, an icon at a position with a title and rotation.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private float rotate;
    private final float anchorX;
    private final float anchorY;
    private Drawable drawable;

    Marker(LatLng position, BitmapDescriptor icon, String title, float rotate, float anchorX, float anchorY) {
        this.position = position;
        this.icon = icon;
        this.title = title;
        this.rotate = rotate;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        drawable = null;
        changed();
    }

    public float getRotate() {
        return rotate;
    }

    /** Degrees clockwise. */
    public void setRotate(float rotate) {
        this.rotate = rotate;
        changed();
    }

    @Override
    void draw(Canvas canvas, BaiduMap map, Context context) {
        Drawable d = iconDrawable(map, context);
        if (d == null) {
            return;
        }
        PointF p = map.toScreen(position);
        canvas.save();
        canvas.rotate(rotate, p.x, p.y);
        d.draw(canvas);
        canvas.restore();
    }

    /** Whether the pixel lies on the (unrotated) icon. */
    boolean hit(float x, float y, BaiduMap map, Context context) {
        Drawable d = iconDrawable(map, context);
        return d != null && d.getBounds().contains((int) x, (int) y);
    }

    private Drawable iconDrawable(BaiduMap map, Context context) {
        if (icon == null || position == null) {
            return null;
        }
        if (drawable == null) {
            drawable = icon.loadDrawable(context);
        }
        PointF p = map.toScreen(position);
        // A drawable without a size of its own (a shape) is drawn 48 pixels square.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        int left = Math.round(p.x - anchorX * w);
        int top = Math.round(p.y - anchorY * h);
        drawable.setBounds(left, top, left + w, top + h);
        return drawable;
    }
}
