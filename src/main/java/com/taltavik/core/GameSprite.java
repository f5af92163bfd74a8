/*
 * Sprite with a centre position and an integer bounding box that setPosition keeps in step. Its
 * kind picks how render draws it: not at all, as the current frame centred on the position, or as
 * the name text centred with an outline of the bounds. The factory methods build on each other:
 * create sets size and position, createAnimated adds a single frame, and the frame-array variants
 * replace that frame with a list that advanceFrame cycles through. release disposes the frames.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlayerInputListener;

public class GameSprite extends GameObject implements EventListener {

    public int width;
    public int height;
    protected int left, right, top, bottom;
    protected float x, y;
    public int frameIndex;
    public Bitmap[] frames;
    public boolean animated;
    public String name;
    /**
     * 0 draws nothing, 1 one static frame, kAnim a cycling frame list, kText the name text.
     */
    private short kind;
    private float alpha;
    protected PlayerInputListener listener;

    /**
     * Multiplies the bounds-based sizes returned by getScaledWidth and getScaledHeight.
     */
    private float scale2 = 1.0f;
    private static final short kNone = 0x00;
    private static final short kAnim = 0x02;
    private static final short kText = 0x03;

    protected int id;
    protected GameSprite(int id) {
        this.id = id;
        this.listener = null;
    }

    public static GameSprite create(int id, float x, float y, float width, float height) {
        GameSprite s = new GameSprite(id);
        s.width = (int) width;
        s.height = (int) height;

        // Width and height are set first because setPosition derives the bounds from them.
        s.setPosition(x, y);
        s.kind = kNone;
        s.animated = false;
        return s;
    }

    public static GameSprite createAnimated(int id, float x, float y, Bitmap frame, float width, float height) {
        GameSprite s = create(id, x, y, width, height);
        s.frames = new Bitmap[]{frame};
        s.frameIndex = 0;
        // Kind 1 renders frames[frameIndex] like kAnim does, but advanceFrame leaves it unchanged.
        s.kind = 1;
        s.animated = true;
        return s;
    }

    public static GameSprite createFromImage(int id, float x, float y, Bitmap frame) {
        return createAnimated(id, x, y, frame, frame.getWidth(), frame.getHeight());
    }

    public static GameSprite createFromFrames(int id, int x, int y, Bitmap[] frames, float width, float height) {
        // A null frame is passed here and replaced at once with the given array.
        GameSprite s = createAnimated(id, x, y, null, width, height);
        s.frames = frames;
        s.frameIndex = 0;
        s.kind = kAnim;

        return s;
    }

    public static GameSprite createFromFramesAuto(int id, int x, int y, Bitmap[] frames) {
        // Size comes from the first frame, so frames must have at least one entry.
        return createFromFrames(id, x, y, frames, frames[0].getWidth(), frames[0].getHeight());
    }

    public void update() {
    }

    public void render(PolygonSpriteBatch g) {
        // Sprites made by create alone have animated false, so render skips them and isHidden
        // reports true.
        if (kind != kNone && animated ) {

            if (kind == kText) {

                float twidth = Bitmap.font.measureWidth(name);
                float theight = Bitmap.font.getLineHeight();
                // draw the desired text centered at the sprite position

                Bitmap.drawText(g, name, x - (twidth / 2), y - (theight / 2));

                // Outlines the integer bounding box, one edge per call.
                Bitmap.drawLine(g, left, top, right, top, 1, 255, 0, 0, 255);
                Bitmap.drawLine(g, right, top, right, bottom, 1, 255, 0, 0, 255);
                Bitmap.drawLine(g, left, top, left, bottom, 1, 255, 0, 0, 255);
                Bitmap.drawLine(g, left, bottom, right, bottom, 1, 255, 0, 0, 255);

            } else {

                // The frame is centred on the position by its own size, not by width and height.
                Bitmap.draw(g, frames[frameIndex], (int) x - (frames[frameIndex].getWidth() / 2), (int) y - (frames[frameIndex].getHeight() / 2));
            }

        }
    }

    public void advanceFrame() {
        if (kind == kAnim) {
            frameIndex++;
            // Wraps to the first frame after the last, so three frames cycle 0, 1, 2, 0.
            if (frameIndex >= frames.length) {
                frameIndex = 0;
            }
        }
    }

    public boolean contains(int ptx, int pty) {
        // Points on an edge count as outside: with left 45 and right 55, x 45 is outside and 46 is
        // inside.
        return ! (  // Everything is inversed here (not inside)
                (ptx <= left) // Left edge
                || (ptx >= right) // Right edge
                || (pty <= top) // Top edge
                || (pty >= bottom));

    }

    public int getId() {
        return id;
    }

    @Override
    public void release() {
         try {
            // Any exception, including one from a null frames array, is swallowed, and frames is
            // then cleared.
            for (int i = 0; i< frames.length; i++) {
                frames[i].dispose();
            } 
         } catch(Exception e) {}
        frames = null;
    }

    public void setPosition(float _x, float _y) {
        x = _x;
        y = _y;
        // Update the bounds
        left = (int) (_x - (width / 2));
        right = (int) (width / 2 + _x);
        top = (int) (_y - (height / 2));
        bottom = (int) (height / 2 + _y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + id;
    }
	
	public void setListener(PlayerInputListener listener) {
		this.listener = listener;
	}

    @Override
    public void update(float dt) {
        
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        
    }

    @Override
    public boolean onCollide(GameObject obj) {
        return false;
    }

    @Override
    public void onAnimationEnd(int animationId) {
        
    }

    @Override
    public void onMessage(int event, float arg, String extra) {
        
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public boolean isHidden() {
        return !animated;
    }

    public void setAlpha(float a) {
        alpha = a;
    }

    @Override
    public void setSelected(boolean flag) {
        // Sets alpha to 1 whatever flag is.
        alpha = 1;
    }

    @Override
    public float getScaledWidth() {
        return (getRight() - getLeft()) * scale2;
    }

    @Override
    public float getScaledHeight() {
        return (getBottom() - getTop()) * scale2;
    }
    @Override
    public void setScale(float a) {
        scale2 = a;
    }
}
