package com.taltavik.stuntextreme;

import com.taltavik.core.EventListener;
import com.taltavik.core.Point;

/**
 * Axis-aligned extents of four corner points, taken once at construction. Corners are stored as
 * references, so moving them later does not change the extents or center.
 */
public class QuadBounds implements EventListener {

    public boolean isFinished;      // Returned by isHidden()
    private float centerOffsetY;    // Offset for vertical center position
    private float centerOffsetX;    // Offset for horizontal center position
    private float scaleX = 1f;          // Scaling factor for the X-axis (default 1x)
    private float scaleY = 1f;          // Scaling factor for the Y-axis (default 1x)
    public Point[] corners = new Point[4];  // Four corners of the quadrilateral

    private final float minX, minY;  // Minimum X and Y coordinates
    private final float maxX, maxY;  // Maximum X and Y coordinates

    // Constructor to initialize the quad bounds with four corner points
    public QuadBounds(Point topLeft, Point topRight, Point bottomRight, Point bottomLeft) {
        corners[0] = topLeft;
        corners[1] = topRight;
        corners[2] = bottomRight;
        corners[3] = bottomLeft;

        // Initialize min/max coordinates based on input points
        float minXCoord = Integer.MAX_VALUE;   // Start with the largest possible value for minX
        // These sentinels are always replaced, since there are four corners. A null corner throws
        // NullPointerException in the loop.
        float maxXCoord = Integer.MIN_VALUE;   // Start with the smallest possible value for maxX
        float minYCoord = Integer.MAX_VALUE;   // Start with the largest possible value for minY
        float maxYCoord = Integer.MIN_VALUE;   // Start with the smallest possible value for maxY

        // Loop through all corners to find the actual minimum and maximum X and Y values
        for (int i = 0; i < corners.length; i++) {
            // Separate ifs, not else-if, so one corner can set both a min and a max, as the first
            // corner must.
            if (corners[i].x < minXCoord) {
                minXCoord = corners[i].x;       // Update minX
            }
            if (corners[i].x > maxXCoord) {
                maxXCoord = corners[i].x;       // Update maxX
            }
            if (corners[i].y < minYCoord) {
                minYCoord = corners[i].y;       // Update minY
            }
            if (corners[i].y > maxYCoord) {
                maxYCoord = corners[i].y;       // Update maxY
            }
        }
        this.minX = minXCoord;
        this.minY = minYCoord;

        this.maxX = maxXCoord;
        this.maxY = maxYCoord;
    }

    // Returns the center X-coordinate of the quadrilateral, including any offset
    @Override
    public float getX() {
        // Midpoint plus offset: minX 10, maxX 30 and offset 5 give 25. Scale does not affect the
        // center.
        return minX + (maxX - minX) / 2 + centerOffsetX;  // Average of minX and maxX + offset
    }

    // Returns the center Y-coordinate of the quadrilateral, including any offset
    @Override
    public float getY() {
        // centerOffsetY has no setter and is never assigned, so it is always 0.
        return minY + (maxY - minY) / 2 + centerOffsetY;  // Average of minY and maxY + offset
    }

    // Returns whether the quadrilateral bounds are marked as finished
    @Override
    public boolean isHidden() {
        return isFinished;
    }

    @Override
    public void setScale(float deltaTime) {
    }

    @Override
    public void setSelected(boolean isEnabled) {
    }

    // Returns the width of the quadrilateral, affected by scaling
    @Override
    public float getScaledWidth() {
        // Width 20 with scaleX 1.5 gives 30.
        return (maxX - minX) * scaleX;  // Apply the X-axis scaling factor
    }

    // Returns the height of the quadrilateral, affected by scaling
    @Override
    public float getScaledHeight() {
        return (maxY - minY) * scaleY;  // Apply the Y-axis scaling factor
    }

    // Sets the scaling factor for both axes
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setCenterOffsetX(float offsetX) {
        this.centerOffsetX = offsetX;
    }
}
