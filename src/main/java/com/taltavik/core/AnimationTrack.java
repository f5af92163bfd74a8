package com.taltavik.core;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

/**
 * Class for handling the animation loop, contains the animation frames each of which can have its own duration, also keeps
 * track of current layer being played
 *
 */
public class AnimationTrack extends Layer {

    /**
     * 2D int array storing duration of each frame of each layer, the first index specifies the layer and the second index is the frame
     * number, a duration of -1 holds the frame forever
     */
    public int[][] frameDurations;

    public long frameStartTime;

    /**
     * Starts with one empty layer slot, so the first load fills slot 0 instead of growing.
     * cycles -1 means loop forever.
     */
    public AnimationTrack(GameObject object) {
        frames = new SpriteFrame[1][];
        frameDurations = new int[1][];

        frameStartTime = System.currentTimeMillis();
        cycles = -1;
        owner = object;
    }

    /**
     * Loads the sprites specified as a new layer, splitting the animation duration evenly between the frames
     * @param sprites the animation sprites to load
     * @param animationDuration animation duration
     */
    @Override
    public void loadSprites(Bitmap[] sprites, int animationDuration) {
        // frames and frameDurations grow together, so layer index i refers to the same layer in
        // both.
        if (frames[frames.length - 1] != null) {
            frames = MathUtil.expandArray(frames, 1);
            frameDurations = MathUtil.expandArray(frameDurations, 1);
        }

        frames[frames.length - 1] = buildFrameData(sprites);

        int[] durations = new int[sprites.length];
        for (int i = 0; i < sprites.length; i++) {
            // Integer division drops the remainder. Example: 1000 ms over 3 frames gives 333 each,
            // 999 in total.
            durations[i] = animationDuration / sprites.length;
        }

        frameDurations[frameDurations.length - 1] = durations;
    }

    /**
     * Builds frame data for the sprites specified, frame data includes the sprite, offset and the width and height of each frame
     * @param sprites the animation sprites in a layer
     * @return the frame data of the layer
     */
    private SpriteFrame[] buildFrameData(Bitmap[] sprites) {
        SpriteFrame[] cell = new SpriteFrame[sprites.length];

        for (int i = 0; i < sprites.length; i++) {
            cell[i] = new SpriteFrame();
            cell[i].region = sprites[i];
            cell[i].offsetX = 0;
            cell[i].offsetY = 0;
            cell[i].originalWidth = sprites[i].getWidth();
            cell[i].originalHeight = sprites[i].getHeight();
        }

        return cell;
    }

    /**
     * Loads the tiles specified as a new layer, splitting the animation duration evenly between the tiles
     * @param tiles the tiles to load into a layer
     * @param animationDuration the animation duration of the tiles
     */
    @Override
    public void loadTiles(SpriteFrame[] tiles, int animationDuration) {
        if (frames[frames.length - 1] != null) {
            frames = MathUtil.expandArray(frames, 1);
            frameDurations = MathUtil.expandArray(frameDurations, 1);
        }

        frames[frames.length - 1] = tiles;
        int[] durations = new int[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            durations[i] = animationDuration / tiles.length;
        }
        frameDurations[frameDurations.length - 1] = durations;
    }

    /**
     * Sets the column/layer active specified, if forceNew is true or the column changes, it starts this layer from frame 0
     * @param column the column to be set active
     * @param forceNew true if you want to restart this layer from frame 0 when it is already active
     * @param cycles number of times to cycle this layer, e.g. cycles -1 will repeat this layer forever,
     * 1 will cycle this layer 1 times and then hold on its last frame and notify the owner
     */
    @Override
    public void setActive(int column, boolean forceNew, int cycles) {
        //Restart the animation from beginning of this layer (if needed) only if its a new column or forceNew is forced
        if ((this.currentAnim == column && forceNew) || (this.currentAnim != column)) {
            // currentFrame holds the frame index and cycles the remaining passes, both of which update()
            // reads.
            currentFrame = 0;
            this.cycles = cycles;
            frameStartTime = System.currentTimeMillis();
        }
        this.currentAnim = column;
    }

    /**
     * updates the animation loop, takes care of frame durations, repetitions and notifying the owner
     */
    @Override
    public void update() {
        long currentTime = System.currentTimeMillis();
        // A frame ends only when elapsed time strictly exceeds its duration, and -1 holds it
        // forever. frameStartTime is set to now rather than advanced by the duration, so any
        // overshoot is dropped.
        if (frameDurations[currentAnim][currentFrame] != -1 && currentTime - frameStartTime > frameDurations[currentAnim][currentFrame]) { // current frame done
            currentFrame++;
            frameStartTime = currentTime;
            if (currentFrame >= frames[currentAnim].length) { // animation cycle complete
                // Example with cycles 2: after the first pass cycles is 1 and the layer
                // restarts. After the second pass it is 0, so the track holds the last frame and
                // calls owner.onAnimationEnd with the layer index. Starting from -1 the count only falls
                // and never reaches 0, so the layer keeps looping.
                --cycles;
                if (cycles == 0 && cycles > -1) { // if its last cycle, stay on the last frame instead of moving to first one
                    cycles = 1;
                    currentFrame = frames[currentAnim].length - 1;
                    owner.onAnimationEnd(currentAnim);
                }
                else {
                    currentFrame = 0;
                }

            }
        }
    }

    /**
     * @return the width of the current frame
     */
    @Override
    public int getFrameWidth() {
        // Rect.setAroundObject uses this and getFrameHeight as the hit box size, so the box follows
        // the current frame.
        return frames[currentAnim][currentFrame].originalWidth;
    }

    /**
     * @return the height of the current frame
     */
    @Override
    public int getFrameHeight() {
        return frames[currentAnim][currentFrame].originalHeight;
    }
}
