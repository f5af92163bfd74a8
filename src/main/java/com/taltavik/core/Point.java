package com.taltavik.core;

import com.taltavik.platform.Bitmap;
import com.taltavik.stuntextreme.QuadBounds;

/**
 * A float x/y point. It can carry the size of an image drawn at it, and then serves as a focus
 * target whose centre is (x + offsetX, y + offsetY).
 */
public class Point implements EventListener {

    public static final Point origin = new Point();
    public static final Point ZERO = origin;

    public float x, y;
    public float width, height;
    public float offsetX, offsetY;
    public boolean hidden, disabled;
    private float scale = 1.0f;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point p) {
        this(p.x, p.y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * True when p lies inside the quadrilateral of q's four corners (even-odd crossing test).
     */
    public static boolean containsPoint(Point p, QuadBounds q) {
        boolean inside = false;
        Point[] c = q.corners;
        for (int i = 0, j = c.length - 1; i < c.length; j = i++) {
            if ((c[i].y > p.y) != (c[j].y > p.y)
                    && p.x < (c[j].x - c[i].x) * (p.y - c[i].y) / (c[j].y - c[i].y) + c[i].x) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Takes the image's size. With topLeft the point is the image's top-left corner, so the
     * centre lies half the size further on; else the point is the centre.
     */
    public void setImage(Bitmap image, boolean topLeft) {
        width = image.getWidth();
        height = image.getHeight();
        offsetX = topLeft ? width / 2 : 0;
        offsetY = topLeft ? height / 2 : 0;
    }

    public void setImage(Bitmap image) {
        setImage(image, true);
    }

    public void setCenteredImage(Bitmap image) {
        setImage(image, false);
    }

    public void setSprite(Bitmap image, boolean topLeft) {
        setImage(image, topLeft);
    }

    @Override
    public float getX() {
        return x + offsetX;
    }

    @Override
    public float getY() {
        return y + offsetY;
    }

    @Override
    public boolean isHidden() {
        return hidden || disabled;
    }

    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public float getScaledWidth() {
        return width * scale;
    }

    @Override
    public float getScaledHeight() {
        return height * scale;
    }
}
