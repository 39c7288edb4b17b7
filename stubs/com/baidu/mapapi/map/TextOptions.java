// Stand-in for the Baidu map SDK: describes a text label on the map (text, font, colours, position, rotation, z-index).
package com.baidu.mapapi.map;

import android.graphics.Typeface;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
    private String text;
    private LatLng position;
    private int fontSize = 12;
    private int fontColor = 0xFF000000;
    private int bgColor;
    private Typeface typeface;
    private float rotate;
    private int zIndex;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** Text size in pixels. */
    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    /** ARGB text colour. */
    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    /** ARGB background behind the text; 0 draws none. */
    public TextOptions bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TextOptions typeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** Degrees clockwise round the position. */
    public TextOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    public TextOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay newOverlay() {
        Text label = new Text(text, position, fontSize, fontColor, bgColor, typeface, rotate);
        label.zIndex = zIndex;
        return label;
    }
}
