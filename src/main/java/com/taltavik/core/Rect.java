package com.taltavik.core;

/**
 * Defines a rectangle shape with width and height, useful for collision detection of objects on screen
 *
 */
public class Rect {

    /**
     * All four edges start at -1 until set. The y axis runs bottom to top, so height() is top -
     * bottom.
     */
    public int top = -1;
    public int bottom = -1;
    public int right = -1;
    public int left = -1;

    /**
     * Creates the hit box object around the specified game object
     *
     * @param reference  the game object for which we want to create the hit box
     * @param variance width inset, specified as percentage of the width, 0 for no change
     * @param heightVariance height inset, specified as percentage of the height, 0 for no change
     */
    public Rect(GameObject reference, int variance, int heightVariance) {
        setAroundObject(reference, variance, heightVariance);
    }

    /**
     * Returns the width of this rectangle
     * @return the width of the rectangle ie the difference between right and left parameters
     */
    public int width() {
        return (right - left);
    }

    /**
     * Returns the height of this rectangle
     * @return height of the rectangle ie the difference between top and bottom positions
     */
    public int height() {
        return (top - bottom);
    }

    /**
     * Sets the rectangle position using its four parameters
     *
     * @param left   left parameter of the rectangle
     * @param right  right parameter of the rectangle
     * @param bottom bottom parameter of the rectangle
     * @param top    top parameter of the rectangle
     */
    public void set(int left, int right, int bottom, int top) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }

    /**
     * Insets the rectangle by width/height, the variance is specified as percentage of the width/height split evenly between opposite
     * sides, a variance of 0 leaves the rectangle unchanged
     *
     * @param variance width inset, specified as percentage of the width
     * @param heightVariance height inset, specified as percentage of the height
     */
    public void inset(int variance, int heightVariance) {
        // Each side moves in by half the percentage. Example: width 100 with variance 20 moves
        // left and right in by 10 each, leaving 80. Integer division truncates, so small
        // rectangles may not shrink at all.
        int width = right - left;// width()
        int height = top - bottom;// height()

        left += (width*variance/2)/100;
        right -= (width*variance/2)/100;

        bottom += (height*heightVariance/2)/100;
        top -= (height*heightVariance/2)/100;
    }

    /**
     * Sets the area of the rectangle specified by width and height of the reference game object with optional width/height variance
     *
     * @param reference        the game object for which we want to create the hit box
     * @param variance       width inset, specified as percentage of the width, 0 for no change
     * @param heightVariance height inset, specified as percentage of the height, 0 for no change
     */
    public void setAroundObject(GameObject reference, int variance, int heightVariance) {
        // The size comes from the layer's current frame. For an AnimationTrack these calls return
        // that frame's original width and height.
        int width = reference.layer.getFrameWidth();
        int height = reference.layer.getFrameHeight();

        set((int) reference.position.x - width/2, (int) reference.position.x + width/2, (int) reference.position.y - height/2,
                (int) reference.position.y + height/2);
        // Halving truncates, so an odd width of 15 spans x - 7 to x + 7, a width of 14. The
        // position is truncated to int before the inset is applied.
        inset(variance, heightVariance);
    }

    /**
     * Returns string that represents each coordinate of the rectangle in the form left, right, bottom, top
     * @return the string representing the rectangle, e.g Rect: 0,10,0,10
     */
    @Override
    public String toString() {
        return "Rect: " + left + "," + right + "," + bottom + "," + top;
    }
}
