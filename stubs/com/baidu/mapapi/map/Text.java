// Stand-in for the Baidu map SDK: a text label on the map, centred on its position.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;

import com.baidu.mapapi.model.LatLng;

/**
 * Draws the label at BaiduMap.toScreen of its position, centred across by Paint.Align.CENTER and
 * down by moving the baseline half of ascent plus descent; the canvas turns round that point, and
 * a nonzero bgColor fills a text-sized box first.
 */
public class Text extends Overlay {
    private final String text;
    private LatLng position;
    private final int fontSize;
    private final int fontColor;
    private final int bgColor;
    private final Typeface typeface;
    private float rotate;

    Text(String text, LatLng position, int fontSize, int fontColor, int bgColor, Typeface typeface, float rotate) {
        this.text = text;
        this.position = position;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.bgColor = bgColor;
        this.typeface = typeface;
        this.rotate = rotate;
    }

    public String getText() {
        return text;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    /** Degrees clockwise. */
    public void setRotate(float rotate) {
        this.rotate = rotate;
        changed();
    }

    @Override
    void draw(Canvas canvas, BaiduMap map, Context context) {
        if (text == null || position == null) {
            return;
        }
        PointF p = map.toScreen(position);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        float baseline = p.y - (paint.ascent() + paint.descent()) / 2;
        canvas.save();
        canvas.rotate(rotate, p.x, p.y);
        if (bgColor != 0) {
            float half = paint.measureText(text) / 2;
            paint.setColor(bgColor);
            canvas.drawRect(p.x - half, baseline + paint.ascent(), p.x + half, baseline + paint.descent(), paint);
        }
        paint.setColor(fontColor);
        canvas.drawText(text, p.x, baseline, paint);
        canvas.restore();
    }
}
