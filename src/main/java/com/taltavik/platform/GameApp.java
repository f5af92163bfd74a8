/*
 * Runs the libGDX frame loop and the input handling for the game. Each render call triggers
 * platform.onResume, then update, then draw. update keeps the gamepad listener registered to match
 * connected controllers, pauses the game once while loading, ticks GameManager unless
 * startRenderLoop's worker thread is doing it, and runs swipe and selector logic; draw paints
 * either a loading screen or a world pass followed by a GUI pass. As the input processor, the
 * class turns raw key codes into game key identifiers and scales touch positions from screen
 * pixels to the fixed 800x480 virtual area before passing them to GameManager and GestureTracker.
 * The constructor publishes the static instance, and create must run before any frame because it
 * builds the batch, renderer, GameManager and camera matrices.
 */
package com.taltavik.platform;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.core.GameManager;
import com.taltavik.core.Selector;
import com.taltavik.core.StaticInitializer;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.stuntextreme.Game;
import com.taltavik.stuntextreme.GameController;
import com.taltavik.stuntextreme.LevelSettings;
import com.taltavik.stuntextreme.TargetManager;

import java.util.Random;

/**
 * The game activity, defines the main game loop
 *
 */
public class GameApp extends ApplicationAdapter implements InputProcessor {
    /**
     * Id of the thread that ran create, which in libGDX is the rendering thread; it is only stored
     * here.
     */
    public long mainThreadId;
    /**
     * Last one-second average computed by drawFps, in whole frames per second.
     */
    private int fps;

    /**
     * Real surface size in pixels, recorded by resize; the touch handlers divide by these values
     * to map into the 800x480 virtual space.
     */
    int screenWidth;
    int screenHeight;

    /**
     * Built in create; every add in this class is preceded by a remove, so it is registered with
     * Controllers at most once.
     */
    GamepadListener gamepadListener;


    /**
     * These are the world and UI cameras' own combined Matrix4 objects, not copies, so draw uses
     * whatever those cameras hold at paint time.
     */
    private Matrix4 projectionMatrix;
    private Matrix4 transformMatrix;

    /**
     * May be null; every use in this class checks before calling it.
     */
    public GestureTracker touchHandler;

    public SkeletonRenderer skeletonRenderer;

    /**
     * Running sum and count of per-frame rates since the last one-second window closed in drawFps.
     */
    private int fpsSum;
    private int frameCount;
    /**
     * Time of the previous drawFps call in milliseconds; the gap to it gives the per-frame rate.
     */
    private long lastFrameTime;
    /**
     * One batch serves the loading screen and both the world and GUI passes; draw switches its
     * projection matrix between the passes.
     */
    public PolygonSpriteBatch spriteBatch;
    /*
     * A static reference to the running activity, to allow other threads to access
     * methods of this activity.
     */
    public static GameApp instance;
    /*
     * The GameManager object of the game
     */
    public GameManager game;

    /*
     * A lock for loading if we get to loading stage
     */
    public static boolean loading = false;
    /**
     * Set on the first loading frame, after game.pause, so the pause is issued only once per
     * loading phase; resetLoading clears it together with loading.
     */
    public static boolean loadingStarted;
    /* GAME INPUT CONFIGURATION */
    private final int minTouches = 2;
    private final int maxTouches = 10;

    /**
     * Game-side key identifiers: keyDown and keyUp translate raw libGDX key codes into these
     * before calling game.keyPressed and game.keyReleased. Letters A–M use 101–113 and the D-pad
     * uses 114–117.
     */
    public final int keyIdA = 101;
    public final int keyIdB = 102;
    public final int keyIdC = 103;
    public final int keyIdD = 104;
    public final int keyIdE = 105;
    public final int keyIdF = 106;
    public final int keyIdG = 107;
    public final int keyIdH = 108;
    public final int keyIdI = 109;
    public final int keyIdJ = 110;
    public final int keyIdK = 111;
    public final int keyIdL = 112;
    public final int keyIdM = 113;
    public final int padUp = 114;
    public final int padDown = 115;
    public final int padLeft = 116;
    public final int padRight = 117;

    /**
     * A second block of identifiers starting at 150, used for keys N–S in both key handlers.
     */
    public final int keyIdN = 150;
    public final int keyIdO = 151;
    public final int keyIdP = 152;
    public final int keyIdQ = 153;
    public final int keyIdR = 154;
    public final int keyIdS = 155;

    /**
     * Start of the current averaging window; its initial value of 0 makes the first drawFps call
     * close a window at once.
     */
    private long lastFpsTime = 0;
    /**
     * drawFps returns immediately while this is false, so neither the overlay nor its counters run
     * when it is hidden.
     */
    public boolean showFps = false;
    boolean enabledFlag = false;
    public boolean assetsLoaded = false;

    public Random random = new Random();

    /**
     * Written and read by both the render thread and startRenderLoop's worker thread; volatile
     * makes each write visible to the other thread without locking.
     */
    public volatile boolean renderLoopRunning = false;
    /**
     * True between pause and resume.
     */
    boolean surfaceHidden = false;
    public boolean exiting = false;

    int selectedIndex = -1;

    /**
     * True while update treats the gamepad listener as registered for a connected controller;
     * cleared when Controllers lists none.
     */
    public static boolean controllersAdded;

    public PlatformBridge platform;

    /**
     * Publishes this object as GameApp.instance before create runs, so static accesses such as
     * update's GameApp.instance.platform reach it; a later GameApp would replace the reference.
     */
    public GameApp(PlatformBridge platform) {
        super();
        instance = this;
        this.platform = platform;
    }

    /**
     * Both flags are cleared; if loadingStarted stayed true, the next loading phase would skip its
     * game.pause call.
     */
    public static void resetLoading() {
        loading = false;
        loadingStarted = false;
    }

    /*
     * Called once when the application is created.
     */
    @Override
    public void create() {
        mainThreadId = Thread.currentThread().getId();
        // From here on, libGDX delivers keys and touches to keyDown, touchDown and the other
        // handlers below.
        Gdx.input.setInputProcessor(this);
        spriteBatch = new PolygonSpriteBatch();

        skeletonRenderer = new SkeletonRenderer();
        // Spine attachments are blended as straight, non-premultiplied alpha.
        skeletonRenderer.setPremultipliedAlpha(false);
        StaticInitializer.init();

        gamepadListener = new GamepadListener(this);
        // Removing first keeps the listener from being registered twice if it is already present.
        Controllers.removeListener(gamepadListener);
        Controllers.addListener(gamepadListener);
        game = new GameManager();

        Analytics.start();

        projectionMatrix = GameManager.camera.worldCamera.combined;
        transformMatrix = GameManager.camera.uiCamera.combined;
        // The game is started last, after everything that draw and the input handlers rely on has
        // been built.
        game.startGame();
    }

    @Override
    public void resize(int width, int height) {
        // The null check lets resize run before game exists, while the screen size is still
        // recorded for touch scaling; the third argument centres each viewport's camera on the new
        // size.
        if (game != null) {
            game.camera.worldViewport.update(width, height,true);
            game.camera.uiViewport.update(width, height,true);
        }

        screenWidth = width;
        screenHeight = height;
    }

    @Override
    public void render() {
        // Called at the start of every frame, not only after a real resume, and before update and
        // draw.
        platform.onResume();
        update();
        draw();
    }

    /**
     * Set when checkRateApp shows the rate prompt; cleared by onDialogResult when
     * Game.pendingRestart is handled.
     */
    public static boolean rateAppPending = false;
    /**
     * Once true, checkRateApp returns false for the rest of the process, so the prompt appears at
     * most once per run.
     */
    private static boolean rateAppShown = false;

    void update() {
        // Three cases are handled. If the platform reports a controller and the listener is not
        // yet added, it is registered and TargetManager is paused. If the platform reports none
        // and Controllers lists none, it is unregistered and the flag is cleared. If Controllers
        // lists one that is not yet handled, the same registration as the first case runs. The
        // flag makes registration and the pause happen once per connection rather than every
        // frame.
        if (GameApp.instance.platform.isControllerConnected()) {
            if (!controllersAdded) {
                Controllers.removeListener(gamepadListener);
                Controllers.addListener(gamepadListener);
                TargetManager.pause();
                controllersAdded = true;
            }
        } else {
            if (Controllers.getControllers() == null || Controllers.getControllers().size == 0) {
                Controllers.removeListener(gamepadListener);
                controllersAdded = false;
            } else if (Controllers.getControllers() != null && Controllers.getControllers().size != 0 && !controllersAdded) {
                Controllers.removeListener(gamepadListener);
                Controllers.addListener(gamepadListener);
                TargetManager.pause();
                controllersAdded = true;
            }
        }

        // While loading with no worker loop, the first such frame pauses the game; every loading
        // frame returns here, so no tick, swipe detection or selector update runs until loading is
        // cleared.
        if (loading && !renderLoopRunning) {
            if (!loadingStarted) {
                game.pause();
                loadingStarted = true;
            }
            return;
        }
        // renderLoopRunning is set by startRenderLoop, whose own thread drives game.update() instead.
        if (!renderLoopRunning) {
            game.update();
        }


        // Swipes are evaluated after the game tick, from the samples the touch handlers added
        // since the last frame.
        if (touchHandler != null)
            touchHandler.detectSwipes();
        if (Selector.visible)
            Selector.update();
    }

    void draw() {

        // Loading screen: black fill over the 800x480 virtual area with centred text, and nothing
        // of the game is painted. While renderLoopRunning is true this screen is skipped.
        if (loading && !renderLoopRunning) {
            spriteBatch.begin();
            Bitmap.draw(spriteBatch, 0,0,getWidth(),getHeight(),0,0,0,255);
            // The text is centred in the virtual area: with a text width of 120, x is 800/2 − 60 =
            // 340, and y is 240 minus half the font height.
            Bitmap.drawText(spriteBatch,"Please wait...",getWidth()/2 - Bitmap.getTextWidth("Please wait...")/2,getHeight()/2 - Bitmap.getFontHeight()/2,255,255,255,255);
            spriteBatch.end();
            // Returning here skips the world and GUI passes; the batch has already been ended, so
            // every begin stays paired with an end.
            return;
        }

        spriteBatch.begin();
        // Setting the matrix while the batch is drawing flushes the sprites drawn so far, so world
        // sprites use the world camera and GUI sprites use the UI camera.
        spriteBatch.setProjectionMatrix(projectionMatrix);
        game.paint(spriteBatch, 0);
        spriteBatch.setProjectionMatrix(transformMatrix);
        game.paintGUI(spriteBatch);

        // The overlay is drawn with the UI matrix, at virtual position 0,0.
        drawFps(spriteBatch);
        spriteBatch.end();
    }


    @Override
    public void pause() {
        // game may still be null here if pause arrives before create has built it.
        surfaceHidden = true;
        if (game != null)
            game.pause();
    }

    @Override
    public void resume() {

        surfaceHidden = false;
        if (game != null)
            game.resume();
    }

    private void drawFps(PolygonSpriteBatch batch) {

        if (!showFps) return;

        // The per-frame rate is 1000 divided by the milliseconds since the previous call; for
        // example, 16 ms gives 62.5.
        long now = System.currentTimeMillis();
        float tempFps = 1000 / (float) (now - lastFrameTime);
        // The compound assignment truncates the float sum back to int on each add, so at 16 ms per
        // frame each frame adds 62, and 62 frames give 3844 / 62 = 62.
        fpsSum += tempFps;
        frameCount++;
        lastFrameTime = now;
        // Once more than 1000 ms have passed since lastFpsTime, the average replaces fps and the
        // window restarts; frameCount is at least 1 here because it was just incremented.
        if (now - lastFpsTime > 1000) {
            fps = fpsSum / frameCount;
            fpsSum = 0;
            frameCount = 0;
            lastFpsTime = now;
        }
        Bitmap.drawText(batch, "fps: " + fps, 0, 0, 0xFF, 0, 0, 0xFF);
        // The second line shows the batch's renderCalls, one font height below the fps line.
        Bitmap.drawText(batch, "rc: " + batch.renderCalls, 0, Bitmap.getFontHeight(), 0xFF, 0, 0, 0xFF);

    }

    /**
     * Fixed virtual width regardless of the real screen; touch scaling and the loading screen use
     * it, while resize only changes screenWidth.
     */
    public int getWidth() {
        return 800;
    }


    /**
     * Fixed virtual height, paired with the 800 width above.
     */
    public int getHeight() {
        return 480;
    }

    /**
     * Analytics failures are printed and swallowed, so the app still exits; the exit follows a 250
     * ms sleep.
     */
    public void exitApp() {
        try {
            Analytics.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlatformService.sleepThread(250);
        Gdx.app.exit();
    }

    boolean isAccelerometerAvailable() {
        return Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);
    }

    static float[] accelerometerValues = new float[3];

    public float[] getAccelerometer() {

        // Each axis is divided by 10, so a device lying flat and reading about 9.8 on Z gives
        // about 0.98.
        accelerometerValues[0] = (Gdx.input.getAccelerometerX() / 10f);
        accelerometerValues[1] = (Gdx.input.getAccelerometerY() / 10f);
        accelerometerValues[2] = (Gdx.input.getAccelerometerZ() / 10f);

        // At a reported rotation of 270 degrees, X and Y are negated; Z is left unchanged.
        if (Gdx.input.getRotation() == 270) {
            accelerometerValues[0] = -accelerometerValues[0];
            accelerometerValues[1] = -accelerometerValues[1];
        }
        // The same static array is returned and overwritten on every call, so a caller holding it
        // sees later readings.
        return accelerometerValues;
    }

    public boolean checkRateApp() {
        boolean rateApp = false;
        // While GameController.isSuspended is set, nothing is counted or shown.
        if (GameController.isSuspended) return false;
        try {

            int launchCount = 0;

            // The launch counter is stored as a string and bumped on every call. On the very first
            // call it is stored as "1" while the local value stays 0, so that call never prompts;
            // the next call reads "1" and uses 2.
            if (GamePrefs.getString("launchCount") != null) {
                launchCount = Integer.parseInt(GamePrefs.getString("launchCount")) + 1;
                GamePrefs.putString("launchCount", launchCount + "");
            } else {
                GamePrefs.putString("launchCount", "1");
            }

            // The sixth character of LevelSettings.textBuffer is read as a single digit; a
            // non-digit or a shorter buffer throws, falls into the catch and returns false.
            String statusDigit = "" + LevelSettings.textBuffer.charAt(5);
            int currentLevelStatus = Integer.parseInt(statusDigit);

            Logger.log("rate my app LaunchCount = " + launchCount + " currentLevelStatus " + currentLevelStatus);

            // The prompt needs three things: it has not been shown yet this run, at least two
            // counted calls, and a non-zero status digit.
            if (!rateAppShown) {
                if (launchCount <= 1) {
                    return false;
                }
                if (currentLevelStatus == 0) return false;
            }
            else return false;

            String rateMeAppStatus = GamePrefs.getStringOrDefault("rateApp", "NA");

            // The prompt is shown only when the "rateApp" preference is absent and defaults to
            // "NA"; any stored value suppresses it.
            if (rateMeAppStatus.equals("NA")) {
                Logger.log("rateMeApp");
                rateAppPending = true;
                Game.instance.showRateApp();
                rateAppShown = true;
                rateApp = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return rateApp;
    }

    public String getVersion() {
        return platform.getVersion();
    }

    public String getLocale() {
        return platform.getLocale();
    }

    /**
     * The id is kept so onDialogResult can route the user's choice; opening another dialog before
     * the first is answered overwrites it.
     */
    public void showDialog(int dialogId, String title, String message, String[] options) {
        this.dialogId = dialogId;
        this.platform.showDialog(dialogId, title, message, options);
    }

    void showMessage(int length, String message) {
        this.platform.showMessage(length, message);
    }

    void showOkDialog(String title, String message) {
        // Single-button dialog with id 502, answered through onDialogResult like any other.
        showDialog(502, title, message, new String[]{"Ok"});
    }

    void sendFeedback() {
        this.platform.sendFeedback();
    }


    /**
     * Sets renderLoopRunning so the frame update skips game.update(), and runs game.update() in a loop on a
     * new thread, at most once every 16 ms like the 60 fps frames, until renderLoopRunning is cleared, or until
     * the screen that started it is left (then the frame update takes over again, so a new screen is
     * never updated off the render thread).
     */
    public void startRenderLoop() {
        renderLoopRunning = true;
        // The screen that is current when the loop starts; the worker stops as soon as
        // GameManager.currentCanvas changes.
        final com.taltavik.core.GameScreen screen = GameManager.currentCanvas;
        new Thread() {
            @Override
            public void run() {

                while (renderLoopRunning && GameManager.currentCanvas == screen) {
                    game.update();
                    // The 16 ms sleep follows each tick, so a slow update stretches the period
                    // beyond 16 ms.
                    PlatformService.sleepThread(16);
                }
                renderLoopRunning = false;
            }
        }.start();
    }

    /**
     * Codes are libGDX Input.Keys values: 19–22 are D-pad up/down/left/right, 23 is D-pad centre,
     * 7–16 are digits 0–9, 66 is Enter, 67 is Backspace and 111 is Escape. Always returns true, so
     * every key is consumed.
     */
    @Override
    public boolean keyDown(int keycode) {
        // Every key press, mapped or not, goes through TargetManager.checkResume first.
        TargetManager.checkResume();
        // When offline, any key except codes 4, 24 and 25 marks the game inactive; touchDown sets
        // it active again.
        if (keycode != 4 && keycode != 24 && keycode != 25 && !GameApp.instance.platform.isOnline())
            GameManager.isActive = false;
        // In this paused-after-reset mode, the D-pad meaning depends on Selector.visible. With the
        // selector showing, the arrows map directly; without it they are rotated, so code 19 gives
        // padLeft, 20 gives padRight, 22 gives padUp and 21 gives padDown. Codes 66, 67, 111, 93,
        // 40 and 33 send nothing in this mode.
        if (GameController.wasReset && GameManager.isPaused) {

            if (keycode == 21 && Selector.visible || keycode == 19 && !Selector.visible) {
                game.keyPressed(padLeft);
            } else if (keycode == 22 && Selector.visible || keycode == 20 && !Selector.visible) {
                game.keyPressed(padRight);
            } else if (keycode == 19 && Selector.visible || keycode == 22 && !Selector.visible) {
                game.keyPressed(padUp);
            } else if (keycode == 20 && Selector.visible || keycode == 21 && !Selector.visible) {
                game.keyPressed(padDown);
            } else if (keycode == 7) {
                game.keyPressed(keyIdM);
            } else if (keycode == 29 || keycode == 90 && !Selector.visible) {
                game.keyPressed(keyIdN);
            } else if (keycode == 47 || keycode == 82 && !Selector.visible) {
                game.keyPressed(keyIdO);
            } else if (keycode == 32) {
                game.keyPressed(keyIdP);
            } else if (keycode == 51) {
                game.keyPressed(keyIdQ);
            } else if (keycode == 38 || keycode == 89 && !Selector.visible) {
                game.keyPressed(keyIdR);
            } else if (keycode == 39 || keycode == 85 && !Selector.visible) {
                game.keyPressed(keyIdS);
            } else if (keycode == 8) {
                game.keyPressed(keyIdD);
            } else if (keycode == 9) {
                game.keyPressed(keyIdE);
            } else if (keycode == 10) {
                game.keyPressed(keyIdF);
            } else if (keycode == 11) {
                game.keyPressed(keyIdG);
            } else if (keycode == 12) {
                game.keyPressed(keyIdH);
            } else if (keycode == 13) {
                game.keyPressed(keyIdI);
            } else if (keycode == 14) {
                game.keyPressed(keyIdJ);
            } else if (keycode == 15) {
                game.keyPressed(keyIdK);
            } else if (keycode == 16) {
                game.keyPressed(keyIdL);
            }else if (keycode == 23) {
                game.keyPressed(23);
            }else if (keycode == 50) {
                game.keyPressed(50);
            }
        } else {

            // Outside that mode the arrows map directly. This chain and the one below are
            // independent, but no code appears in both, so each key still produces at most one
            // keyPressed.
            if (keycode == 21) {
                game.keyPressed(padLeft);
            } else if (keycode == 22) {
                game.keyPressed(padRight);
            } else if (keycode == 19) {
                game.keyPressed(padUp);
            } else if (keycode == 20) {
                game.keyPressed(padDown);
            } else if (keycode == 29) {
                game.keyPressed(keyIdN);
            } else if (keycode == 47) {
                // In this mode 47 sends 118, as do 33 and 66, rather than the keyIdO it sends in
                // the paused mode.
                game.keyPressed(118);
            } else if (keycode == 32) {
                game.keyPressed(keyIdP);
            } else if (keycode == 51) {
                game.keyPressed(keyIdQ);
            } else if (keycode == 38) {
                game.keyPressed(keyIdR);
            } else if (keycode == 39) {
                game.keyPressed(keyIdS);
            } else if (keycode == 7) {
                game.keyPressed(keyIdM);
            } else if (keycode == 8) {
                game.keyPressed(keyIdD);
            } else if (keycode == 9) {
                game.keyPressed(keyIdE);
            } else if (keycode == 10) {
                game.keyPressed(keyIdF);
            } else if (keycode == 11) {
                game.keyPressed(keyIdG);
            } else if (keycode == 12) {
                game.keyPressed(keyIdH);
            } else if (keycode == 13) {
                game.keyPressed(keyIdI);
            } else if (keycode == 14) {
                game.keyPressed(keyIdJ);
            } else if (keycode == 15) {
                game.keyPressed(keyIdK);
            } else if (keycode == 16) {
                game.keyPressed(keyIdL);
            } else if (keycode == 40 && (GameController.wasReset || GameApp.instance.platform.isOnline())) {
                game.keyPressed(156);
            } else if (keycode == 33 && (GameController.wasReset || GameApp.instance.platform.isOnline())) {
                game.keyPressed(118);
            }


            // Checked even when the chain above matched.
            if (keycode == 23) {
                game.keyPressed(23);
            } else if (keycode == 66) {
                game.keyPressed(118);
            } else if (keycode == 67) {
                game.keyPressed(123);
            } else if (keycode == 111) {
                game.keyPressed(179);
            } else if (keycode == 93) {
                game.keyPressed(91);
            }
        }
        return true;
    }


    /**
     * Releases follow the same branches as keyDown.
     */
    @Override
    public boolean keyUp(int keycode) {

        // Releases make no checkResume call and no isActive change. The branch is chosen from the
        // state at release time, so if wasReset, isPaused or Selector.visible changed since the
        // press, the release goes out with a different identifier than the press did.
        if (GameController.wasReset && GameManager.isPaused) {

            if (keycode == 21 && Selector.visible || keycode == 19 && !Selector.visible) {
                game.keyReleased(padLeft);
            } else if (keycode == 22 && Selector.visible || keycode == 20 && !Selector.visible) {
                game.keyReleased(padRight);
            } else if (keycode == 19 && Selector.visible || keycode == 22 && !Selector.visible) {
                game.keyReleased(padUp);
            } else if (keycode == 20 && Selector.visible || keycode == 21 && !Selector.visible) {
                game.keyReleased(padDown);
            } else if (keycode == 7) {
                game.keyReleased(keyIdM);
            } else if (keycode == 29 || keycode == 90 && !Selector.visible) {
                game.keyReleased(keyIdN);
            } else if (keycode == 47 || keycode == 82 && !Selector.visible) {
                game.keyReleased(keyIdO);
            } else if (keycode == 32) {
                game.keyReleased(keyIdP);
            } else if (keycode == 51) {
                game.keyReleased(keyIdQ);
            } else if (keycode == 38 || keycode == 89 && !Selector.visible) {
                game.keyReleased(keyIdR);
            } else if (keycode == 39 || keycode == 85 && !Selector.visible) {
                game.keyReleased(keyIdS);
            } else if (keycode == 7) {
                game.keyReleased(keyIdM);
            } else if (keycode == 8) {
                game.keyReleased(keyIdD);
            } else if (keycode == 9) {
                game.keyReleased(keyIdE);
            } else if (keycode == 10) {
                game.keyReleased(keyIdF);
            } else if (keycode == 11) {
                game.keyReleased(keyIdG);
            } else if (keycode == 12) {
                game.keyReleased(keyIdH);
            } else if (keycode == 13) {
                game.keyReleased(keyIdI);
            } else if (keycode == 14) {
                game.keyReleased(keyIdJ);
            } else if (keycode == 15) {
                game.keyReleased(keyIdK);
            } else if (keycode == 16) {
                game.keyReleased(keyIdL);
            } else if (keycode == 23) {
                game.keyReleased(23);
            }
            else if (keycode == 50) {
                game.keyReleased(50);
            }
        } else {

            if (keycode == 21) {
                game.keyReleased(padLeft);
            } else if (keycode == 22) {
                game.keyReleased(padRight);
            } else if (keycode == 19) {
                game.keyReleased(padUp);
            } else if (keycode == 20) {
                game.keyReleased(padDown);
            } else if (keycode == 29) {
                game.keyReleased(keyIdN);
            } else if (keycode == 47) {
                game.keyReleased(118);
            } else if (keycode == 32) {
                game.keyReleased(keyIdP);
            } else if (keycode == 51) {
                game.keyReleased(keyIdQ);
            } else if (keycode == 38) {
                game.keyReleased(keyIdR);
            } else if (keycode == 39) {
                game.keyReleased(keyIdS);
            } else if (keycode == 7) {
                game.keyReleased(keyIdM);
            } else if (keycode == 8) {
                game.keyReleased(keyIdD);
            } else if (keycode == 9) {
                game.keyReleased(keyIdE);
            } else if (keycode == 10) {
                game.keyReleased(keyIdF);
            } else if (keycode == 11) {
                game.keyReleased(keyIdG);
            } else if (keycode == 12) {
                game.keyReleased(keyIdH);
            } else if (keycode == 13) {
                game.keyReleased(keyIdI);
            } else if (keycode == 14) {
                game.keyReleased(keyIdJ);
            } else if (keycode == 15) {
                game.keyReleased(keyIdK);
            } else if (keycode == 16) {
                game.keyReleased(keyIdL);
            } else if (keycode == 40 && (GameController.wasReset || GameApp.instance.platform.isOnline())) {
                game.keyReleased(156);
            } else if (keycode == 33 && (GameController.wasReset || GameApp.instance.platform.isOnline())) {
                game.keyReleased(118);
            }

            if (keycode == 23) {
                game.keyReleased(23);
            } else if (keycode == 66) {
                game.keyReleased(118);
            } else if (keycode == 67) {
                game.keyReleased(123);
            } else if (keycode == 111) {
                game.keyReleased(179);
            } else if (keycode == 93) {
                game.keyReleased(91);
            }
        }
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Coordinates are scaled as x * 800 / screenWidth, with the product computed as an int,
        // divided as a float and truncated; on a 1600x960 screen a touch at 1000,300 becomes
        // 500,150.
        int screenX = (int) ((float) (getWidth() * x) / screenWidth);
        int screenY = (int) ((float) (getHeight() * y) / screenHeight);
        // Any touch marks the game active again, undoing keyDown's offline deactivation.
        GameManager.isActive = true;
        game.pointerPressed(pointer, screenX, screenY);
        if (touchHandler != null) {
            // The pointer's previous swipe is cleared before the first sample, so each press
            // starts a new gesture.
            touchHandler.clearSwipe(pointer);
            touchHandler.addSample(pointer, screenX, screenY);
        }
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        int screenX = (int) ((float) (getWidth() * x) / screenWidth);
        int screenY = (int) ((float) (getHeight() * y) / screenHeight);
        game.pointerReleased(pointer, screenX, screenY);
        if (touchHandler != null) {
            // The release point is sampled before the pointer's tracking is reset, so it counts
            // towards the gesture.
            touchHandler.addSample(pointer, screenX, screenY);
            touchHandler.reset(pointer);
        }

        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        int screenX = (int) ((float) (getWidth() * x) / screenWidth);
        int screenY = (int) ((float) (getHeight() * y) / screenHeight);
        game.pointerDragged(pointer, screenX, screenY);
        if (touchHandler != null)
            touchHandler.addSample(pointer, screenX, screenY);

        return true;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int x, int y, int pointer, int button) {
        // Cancelled touches are not passed on, so game.pointerReleased is not called for them.
        return false;
    }

    /**
     * Id of the most recent dialog opened through showDialog.
     */
    int dialogId;


    /**
     * While Game.pendingRestart is set, any answer is treated as the end of the rate-app flow:
     * Game is told, and both rateAppPending and pendingRestart are cleared. Otherwise the answer
     * goes to the game with the stored dialog id.
     */
    public void onDialogResult(int result) {
        if (Game.pendingRestart) {
            if (Game.instance != null)
                Game.instance.onRateAppDone();
            rateAppPending = false;
            Game.pendingRestart = false;
        }
        else
            game.onUserSelection(dialogId, result);

    }
}
