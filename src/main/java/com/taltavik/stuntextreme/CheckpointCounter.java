package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.AnimationTrack;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.EntityWorld;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameObject;
import com.taltavik.core.MathUtil;
import com.taltavik.core.Point;
import com.taltavik.core.Rect;
import com.taltavik.core.TileMap;
import com.taltavik.platform.Bitmap;

// The "CheckpointCounter" class represents a checkpoint or final checkpoint item in the game.
// It handles drawing the item on the screen, detecting when the player passes it, and updating relevant game variables.

public class CheckpointCounter extends GameObject {

    // Font used for displaying the checkpoint number
    private BitmapFont numberFont;

    // Position to display the checkpoint number
    public Point numberPosition;

    // Flag to track whether the player has passed this checkpoint
    private boolean checkpointPassed;

    // Flag to determine if this checkpoint is the final one in the level
    private boolean isFinalCheckpoint;

    private Game driver;

    // Constructor for creating a new CheckpointCounter
    public CheckpointCounter(int x, int offsetY, Game driver) {
        // Adjusted once here. Both y computations below use the shifted value.
        offsetY += TileMap.tileSize / 2 + 10;
        stateCode = 309;  // Define the object's state code
        numberFont = GameController.lapFont;  // Load the font used for displaying the checkpoint number
        this.driver = driver;  // Store the Game instance
        layer = new AnimationTrack(this);  // Set up the animation for the item
        selectFrames();
        // selectFrames also sets isFinalCheckpoint from gameMode at construction time. The choice
        // is fixed then, and paint relies on it.
        layer.loadSprites(selectFrames(), 450);  // Load the selected animation frames
        position = new Point();
        numberPosition = new Point();
        position.x = layer.getFrameWidth() / 2 + x;  // Adjust position based on the item's width
        // Provisional y used while the Rect is built. It is recomputed below from the box height.
        position.y = TileMap.tileSize + offsetY - layer.getFrameHeight() / 2;  // Adjust position based on the item's height
        velocity = new Point(6.0f, 6.0f);
        // Set before the Rect is built so the box uses it.
        originY = 15;
        bounds = new Rect(this, originX, originY);  // Create a collision box for the item
        // Centers the collision box vertically on offsetY plus one tile. The bounds are then
        // realigned to this y.
        position.y = offsetY + TileMap.tileSize - bounds.height() / 2;  // Adjust position based on collision height
        bounds.setAroundObject(this, originX, originY);
    }

    // Method to select the appropriate frames for the checkpoint item (standard or final checkpoint)
    private Bitmap[] selectFrames() {
        if (LevelSettings.gameMode == LevelSettings.scale) {
            isFinalCheckpoint = true;
            return Effects.finalCheckpointFrames;
        } else {
            isFinalCheckpoint = false;
            return Effects.checkpointFrames;
        }
    }

    // Update method called every frame to update the item's position and check if the player has passed it
    @Override
    public void update(float deltaTime) {
        // Runs before the scroll shift, so the pass test uses last frame's position.
        checkPassCheckpoint();
        position.x -= Player.cameraShiftX;  // Adjust position based on camera movement
        position.y -= Player.verticalScrollDelta;  // Adjust position for vertical scrolling
        // Removed only after the right edge is a full screen width left of zero.
        if (position.x + layer.getFrameWidth() / 2 < -GameManager.screenWidth) {
            EntityWorld.removeRequested = true;
        }
        updateNumberPosition();
        layer.update();  // Update the animation frames
        bounds.setAroundObject(this, originX, originY);  // Update the collision box position
    }


    private void updateNumberPosition() {
        // Places the number 20 left of the right edge and 23 below the top. For example, center x
        // 200 and width 80 give 220.
        numberPosition.x = position.x + layer.getFrameWidth() / 2 - 20;
        numberPosition.y = position.y - layer.getFrameHeight() / 2 + 23;
    }

    // Method to check if the player has passed this checkpoint
    private void checkPassCheckpoint() {
        // checkpointPassed makes this fire once, and >= counts an exact tie as passed.
        if (!checkpointPassed && driver.player.position.x >= position.x) {
            // Incremented before the test. A checkpoint built while gameMode equaled scale is the
            // final one, and passing it pushes gameMode past scale.
            LevelSettings.gameMode++;
            if (LevelSettings.gameMode > LevelSettings.scale) {
                Game.gameData.levelsCompleted ++;
                LevelSettings.gameOver = true;
                driver.showMessage(MathUtil.formatTime(LevelSettings.collectedCount));
                driver.player.resetTimeTicks();
                GameSounds.stopAllSounds();
                driver.endLevel();  // End the current level
                // Started after stopAllSounds so the completion sound is not released with the
                // rest.
                GameSounds.startSound(GameConstants.msgLevelComplete);
            } else {
                LevelSettings.levelCompleted = true;
                driver.showMessage(MathUtil.formatTime(LevelSettings.attemptCount));
                driver.player.resetTimeTicks();
                sendStuntBonus(LevelSettings.gameMode);
            }
            checkpointPassed = true;  // Mark this checkpoint as passed
        }
    }

    // Plays the checkpoint sound; the argument is not used
    private static void sendStuntBonus(int gameMode) {
        GameSounds.startSound(GameConstants.msgLap);
    }

    // Paint method to draw the item on the screen, including the animation and checkpoint number (if applicable)
    @Override
    public void paint(PolygonSpriteBatch batch) {
        Bitmap.draw(batch, layer.frames[layer.currentAnim][layer.currentFrame], position.x - layer.getFrameWidth() / 2, position.y - layer.getFrameHeight() / 2);  // Draw the item

        if (!isFinalCheckpoint) {
            // Shows the live gameMode, so the number rises as soon as a checkpoint is passed.
            String levelText = "" + LevelSettings.gameMode;
            numberFont.draw(levelText, batch, numberPosition.x - numberFont.measureWidth(levelText) / 2, numberPosition.y - numberFont.getLineHeight() / 2);  // Draw the number on the item
        }
    }

    @Override
    public boolean onCollide(GameObject other) {
        return false;
    }

    @Override
    public void onAnimationEnd(int animationId) {
    }

    @Override
    public void onMessage(int message, float value, String extra) {
    }

    @Override
    public void release() {
    }
}
