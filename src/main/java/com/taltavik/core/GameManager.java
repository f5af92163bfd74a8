/*
 * Connects the platform app to the current GameScreen. The platform calls update, paint, paintGUI,
 * pause, resume and the key, pointer and swipe handlers. Each forwards to currentCanvas, or for
 * input to that canvas's topmost child screen. Static fields hold the screen size, sound settings,
 * the camera and a device UUID. The UUID is built once from the digits of early input and saved in
 * preferences. While no canvas is set, paintGUI draws an animated loading screen instead. Most
 * entry points catch exceptions, then log and report them. startGame must run before key codes 108
 * and 118 or setPointerPosition touch pointerPosition.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.AudioTrack;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameApp;
import com.taltavik.platform.GamePrefs;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;
import com.taltavik.stuntextreme.Game;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.TargetManager;

public class GameManager
{
    /**
     * Assigned by the constructor; startGame and setPointerPosition reach pointerPosition through
     * it, so both need a constructed manager.
     */
    public static GameManager instance;
    public static boolean isActive = true;
    public static int screenHeight;
    public static boolean isInitialized = false;
    public static int screenWidth;
    public static boolean soundEnabled;
    public static int clickSoundId;
    public static GameCamera camera;
    public static boolean isSwipeEnabled = false;

    /**
     * Holds Long.MAX_VALUE until paintGUI first draws a canvas, and after that the platform time
     * of the latest such draw.
     */
    long lastPaintTime;
    /**
     * Counts paintGUI calls made while no canvas exists; it drives the loading dots.
     */
    int loadingFrame;
    Bitmap loadingBackground;

    BitmapFont loadingFont;
    public static GameScreen currentCanvas;
    public static int pendingSelection;
    public static boolean isUuidObtained;
    /**
     * Decimal text of recent key codes and press coordinates, gathered by appendKeyCode until a
     * UUID exists.
     */
    public static String keyBuffer;
    public static String uuid;
    public static boolean isPaused = false;
    public Point pointerPosition;

    /**
     * Restores the listed statics to defaults (an 800x480 screen, no camera or canvas, an empty
     * key buffer and UUID), so the next construction starts from a known state.
     */
    public static void reset() {
        instance = null;
        screenHeight = 480;
        screenWidth = 800;
        soundEnabled = false;
        clickSoundId = 1;
        camera = null;
        currentCanvas = null;
        isUuidObtained = false;
        keyBuffer = "";
        uuid = "";
    }

    public GameManager() {
        // Set before the try, so it holds even if the rest of construction throws.
        lastPaintTime = Long.MAX_VALUE;
        try {
            // Assigned first, so instance is set even if a later step throws.
            GameManager.instance = this;
            GameManager.screenWidth = GameApp.instance.getWidth();
            GameManager.screenHeight = GameApp.instance.getHeight();
            GameManager.clickSoundId = AudioTrack.getMaxInstances("/audio/click.ogg");
            GameManager.soundEnabled = PlatformService.isEnabled();
            // A stored UUID stops key collection; otherwise appendKeyCode builds one.
            GameManager.isUuidObtained = GamePrefs.getString("UUID") != null;
            if (isUuidObtained) {
                uuid = GamePrefs.getString("UUID");
            }
            camera = new GameCamera(GameApp.instance.spriteBatch);
            this.loadingFrame = 0;
            this.loadingBackground = new Bitmap("/Images/GUI/loadingbg.png");
            // A font failure is only logged, so construction goes on and pendingSelection is still
            // set to -1.
            try {
                this.loadingFont = new BitmapFont("/Font/font_gameplay_with_stroke");
            }
            catch (Exception e) {
                Logger.logException("GameManager -> Exception: ", e);
            }
            GameManager.pendingSelection = -1;
        }
        catch (Exception e) {
            Logger.logException("GameManager->constructor", e);
            PlatformService.reportError("GameManager->constructor", e);
        }
    }

    public void update() {
        // Runs outside the try and even when there is no canvas, so its exceptions reach the
        // caller.
        TargetManager.pulse();
        try {
            if (currentCanvas != null) {
                // Because && binds tighter than ||, the first test is (canvas state 200 and game
                // state 400) or no selector texture; all three branches set Selector.visible to
                // false.
                if (currentCanvas != null && currentCanvas.stateCode == 200 && Game.instance.state == 400 ||Selector.selectorTexture == null) {
                    Selector.visible = false;
                }
                else if (!GameApp.instance.platform.isTvDevice() && !GameApp.instance.platform.hasKeyNavigation()){
                    Selector.visible = false;
                }
                else {
                    Selector.visible = false;
                }
                // Screens receive a fixed delta of 1.0 per call, not elapsed time.
                currentCanvas.update(1.0f);
                // Child screens (the open dialogs) are updated after their screen.
                for (int i = currentCanvas.childScreens.size() - 1; i >= 0; i--) {
                    // A child's update may remove children, so the index is checked against the
                    // current size before each call.
                    if (i < currentCanvas.childScreens.size())
                        currentCanvas.childScreens.get(i).update(1.0f);
                }

            }
        }
        catch (Exception e) {
            Logger.logException("GameManager->update", e);
            PlatformService.reportError("GameManager->update", e);
        }
    }

    public void paint(PolygonSpriteBatch batch,float delta) {
        try {
            if (currentCanvas != null) {
                // Only the canvas gets paint; child screens are drawn only through paintGUI.
                currentCanvas.paint(batch);
            }
            else {
                Logger.log("Game.paint:->currentCanvas null", (short)1);
            }
        }
        catch (Exception e) {
             Logger.logException("GameManager->paint", e);
            PlatformService.reportError("GameManager->paint", e);
        }
    }

    public void onUserSelection(int dialogId, int buttonIndex) {
        try {
            if (currentCanvas != null) {
                currentCanvas.onDialogResult(dialogId, buttonIndex);
            }
        }
        catch (Exception e) {
            Logger.logException("GameManager->userSelectionReceived", e);
            PlatformService.reportError("GameManager->userSelectionReceived", e);
        }
    }

    public void paintGUI(PolygonSpriteBatch batch) {
        try {
            if (currentCanvas != null) {
                lastPaintTime = PlatformService.currentTimeMillis();
                currentCanvas.paintGUI(batch);
                // Children draw in list order, so the screen opened last ends up on top.
                for (int i = 0; i < currentCanvas.childScreens.size(); i++) {
                    currentCanvas.childScreens.get(i).paintGUI(batch);
                }
                try {
                    // The overlay is skipped while GameController is suspended; its exceptions are
                    // caught here, so TargetManager and the selector still draw.
                    if (!GameController.isSuspended) {
                        TouchOverlay.paint(batch);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                if (!GameApp.instance.exiting) {
                    TargetManager.draw(batch);
                }
            }
            else {
                Logger.log("Game.paintGUI:->currentCanvas null", (short)1);
                Bitmap.draw(batch, this.loadingBackground, 0, 0);
                ++this.loadingFrame;
                // The counter runs from 0 to 119 and wraps when it reaches 120, since 120/30 = 4 >
                // 3, so the dot count cycles 0, 1, 2, 3 with each step lasting 30 frames.
                if (this.loadingFrame / 30 > 3) {
                    this.loadingFrame = 0;
                }
                String string = "";
                for (int i = 0; i < this.loadingFrame / 30; ++i) {
                    string += ".";
                }
                // x centres the word "Loading" alone, so the dots grow to the right without moving
                // the word.
                this.loadingFont.drawTinted("Loading" + string, batch, GameManager.screenWidth / 2 - this.loadingFont.measureWidth("Loading") / 2, GameManager.screenHeight / 2, 255, 255, 255, 255);
            }
            if (Selector.visible) {
                Selector.render(batch);
            }
        }
        catch (Exception e) {
            Logger.logException("GameManager->paintGUI", e);
            PlatformService.reportError("GameManager->paintGUI", e);
        }
    }

    /**
     * Forwards only to the canvas, not to its child screens; with no canvas it only logs. resume
     * behaves the same way.
     */
    public void pause() {
        try {
            if (currentCanvas != null) {
                currentCanvas.onPause();
            }
            else {
                Logger.log("Game.pause:->currentCanvas null", (short)1);
            }
        }
        catch (Exception e) {
             Logger.logException("GameManager->pause", e);
            PlatformService.reportError("GameManager->pause", e);
        }
    }

    public void resume() {
        try {
            if (currentCanvas != null) {
                currentCanvas.onResume();
            }
            else {
                Logger.log("Game.resume:->currentCanvas null", (short)1);
            }
        }
        catch (Exception e) {
             Logger.logException("GameManager->resume", e);
            PlatformService.reportError("GameManager->resume", e);
        }
    }

    public void keyPressed(int keyCode) {
        // Runs before the try and regardless of the canvas, so TargetManager sees every key.
        TargetManager.handleKey(keyCode);
        try {
            if (currentCanvas != null) {
                inputScreen().onKeyPressed(keyCode);
                if (Selector.visible ) {
                    Selector.keyPressed(keyCode);
                    // While the selector is shown, keys 23 and 157 also act as a press at the
                    // selector position, with the key code passed as the pointer id.
                    if (keyCode == 23 || keyCode == 157) {
                        this.pointerPressed(keyCode, (int)Selector.selectorPosition.x, (int)Selector.selectorPosition.y);
                    }
                }
                // Key 156, and 179 and 123 in the switch, go through onBackKey.
                if (keyCode == 156) {
                        this.onBackKey();
                }
                switch (keyCode) {
                    case 108:
                    case 118: {
                        // Keys 108 and 118 press at pointerPosition, which is null until startGame
                        // creates it.
                        this.pointerPressed(keyCode, (int)this.pointerPosition.x, (int)this.pointerPosition.y);
                        break;
                    }
                    case 179:
                    case 123: {
                        this.onBackKey();
                        break;
                    }
                }
            }
            else {
                Logger.log("Game.keyPressed:->currentCanvas null", (short)1);
            }
            // Runs whether or not a canvas exists, adding the key code twice to the UUID buffer.
            this.appendKeyCode(keyCode, keyCode);
        }
        catch (Exception e) {
             Logger.logException("GameManager->keyPressed", e);
            PlatformService.reportError("GameManager->keyPressed", e);
        }
    }

    public void keyReleased(int keyCode) {
        TargetManager.handleKeyReleased(keyCode);
        try {
            if (currentCanvas != null) {
                inputScreen().onKeyReleased(keyCode);
                if (Selector.visible) {

                    Selector.keyReleased(keyCode);
                    if (keyCode == 23 || keyCode == 157) {
                        this.pointerReleased(keyCode, (int)Selector.selectorPosition.x, (int)Selector.selectorPosition.y);
                    }
                }
                switch (keyCode){
                    case 108:
                    case 118: {
                        this.pointerReleased(keyCode, (int)this.pointerPosition.x, (int)this.pointerPosition.y);
                        return;
                    }
                }
            }
            else {
                Logger.log("Game.keyReleased:->currentCanvas null", (short)1);
            }
        }
        catch (Exception e) {
             Logger.logException("GameManager->keyReleased", e);
            PlatformService.reportError("GameManager->keyReleased", e);
        }
    }

    public void pointerDragged(int pointer, int x, int y) {
        try {
            if (currentCanvas != null) {
                inputScreen().onPointerDragged(pointer, x, y);
            }
            else {
                Logger.log("Game.pointerDragged:->currentCanvas null", (short)1);
            }
        }
        catch (Exception e) {
       Logger.logException("GameManager->pointerDragged", e);
            PlatformService.reportError("GameManager->pointerDragged", e);
        }
    }

    public void pointerPressed(int pointer, int x, int y) {
        try {

            // A press inside TouchOverlay is dropped entirely: it is neither forwarded nor added
            // to the UUID buffer.
            if (!TouchOverlay.contains(x, y)) {
                if (currentCanvas != null) {
                    inputScreen().onPointerPressed(pointer, x, y);
                }
                else {
                    Logger.log("Game.pointerPressed:->currentCanvas null", (short) 1);
                }
                appendKeyCode(x, y);
            }
        }
        catch (Exception e) {
       Logger.logException("GameManager->pointerPressed", e);
            PlatformService.reportError("GameManager->pointerPressed", e);
        }
    }

    public void pointerReleased(int pointer, int x, int y) {
        try {
            if (currentCanvas != null) {
                inputScreen().onPointerReleased(pointer, x, y);
            }
            else {
                Logger.log("Game.pointerReleased:->currentCanvas null", (short)1);
            }
        }
        catch (Exception e) {
       Logger.logException("GameManager->pointerReleased", e);
            PlatformService.reportError("GameManager->pointerReleased", e);
        }
    }

    public void handleSwipe(int direction, int pointer) {
        try {
            if (currentCanvas != null) {
                inputScreen().onSwipe(direction, pointer);
            }
            else {
                Logger.log("Game.handleSwipe:->currentCanvas null", (short)1);
            }
        }
        catch (Exception e) {
       Logger.logException("GameManager->handleSwipe", e);
            PlatformService.reportError("GameManager->handleSwipe", e);
        }
    }

    /**
     * The screen that takes input: the child screen opened last (a dialog), else the canvas.
     */
    private static GameScreen inputScreen() {
        int children = currentCanvas.childScreens.size();
        return children > 0 ? currentCanvas.childScreens.get(children - 1) : currentCanvas;
    }

    public void onBackKey() {
        try {
            if (currentCanvas != null) {

                // While the canvas is in state 200, the game is in state 400 and a child screen is
                // open, back does nothing.
                if (currentCanvas.stateCode == 200 && Game.instance.state == 400 && currentCanvas.childScreens.size() > 0){
                    return;
                }
                if (currentCanvas.childScreens.size() > 0 ) {
                    // Calls onBack on the topmost child once for each child counted at loop start;
                    // where onBack removes its screen, this closes the dialogs from the top down.
                    for (int i = currentCanvas.childScreens.size() - 1; i >= 0; i--) {
                            currentCanvas.childScreens.get(currentCanvas.childScreens.size() - 1).onBack();
                    }
                }
                else {
                    currentCanvas.onBack();
                }
            }
            else {
                Logger.log("Game.onBackKey:->currentCanvas null", (short)1);
            }
        }
        catch (Exception e) {
        Logger.logException("GameManager->onBackKey", e);
            PlatformService.reportError("GameManager->onBackKey", e);
        }
    }

    /**
     * Example: key 23 adds "2323" and a press at (400,240) adds "400240", giving 10 characters; a
     * further key 108 makes 16 characters, which is over 13, so generateUuid runs.
     */
    public void appendKeyCode(int n, int n2) {
        if (!GameManager.isUuidObtained) {
            GameManager.keyBuffer = GameManager.keyBuffer + n + n2;
        }
        if (!GameManager.isUuidObtained && GameManager.keyBuffer.length() > 13) {
            generateUuid();
        }
    }

    public static void generateUuid() {
        // The key is derived from the collected digits and saved under "UUID", so later
        // constructions load it and skip collection.
        GameManager.uuid = PlatformService.makeKey(GameManager.keyBuffer);
        GameManager.isUuidObtained = true;
        GamePrefs.putString("UUID", GameManager.uuid);
        Logger.log("isUUIDObtained: " + GameManager.isUuidObtained);
        Logger.log("UUID: " + GameManager.uuid);
    }

    public void startGame() {
        // Runs before the try and replaces any earlier Point, so a pointer position set before
        // this call is lost.
        GameManager.instance.pointerPosition = new Point();
        try {
            if (!GameController.isSuspended) {
                // A fresh start clears the pending overlay state; after a suspension the overlay
                // is kept.
                TouchOverlay.pending = null;
                TouchOverlay.reset();
            }
            GameController.startGame();
        }
        catch (Exception e) {
             Logger.logException("GameManager->startGame", e);
            PlatformService.reportError("GameManager->startGame", e);
        }
    }

    public void onNamedEvent(int id, String param) {
        // Events that arrive while no canvas is set are dropped.
        if (GameManager.currentCanvas == null) {
            return;
        }
        currentCanvas.onNamedEvent(id, param);
    }

    public static void setPointerPosition(float x, float y) {
        GameManager.instance.pointerPosition.x = (int)x;
        GameManager.instance.pointerPosition.y = (int)y;
    }

}
