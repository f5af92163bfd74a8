/*
 * Starts one game per JVM on a daemon thread and lets tests act on it from their own thread. start
 * must run first: it launches the desktop application with preferences in a new temp directory and
 * polls until the app, Gdx.app and the game exist. Every read and every input goes through onGl,
 * which posts a task to the render thread and blocks for its result, so tests never race a frame.
 * tap and key press, let two tasks pass, release, then let two more pass.
 */
package com.taltavik;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameScreen;
import com.taltavik.platform.DesktopLauncher;
import com.taltavik.platform.GameApp;

import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the real GameApp with the desktop bridge in an 800x480 window (under xvfb in CI) and
 * drives it through GameApp's own input methods on the render thread. One game per test JVM.
 */
public final class GameDriver {
    public static Path prefsDir;
    private static GameApp app;

    private GameDriver() {
    }

    public static synchronized GameApp start() throws Exception {
        // A second call returns the running game, and prefsDir keeps its first directory.
        if (app != null)
            return app;
        prefsDir = java.nio.file.Files.createTempDirectory("prefs");
        Thread loop = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode(800, 480);
            config.setPreferencesConfig(prefsDir.toString(), Files.FileType.Absolute);
            new Lwjgl3Application(new GameApp(new DesktopLauncher()), config);
        }, "game-loop");
        // The application constructor runs the render loop itself, so this thread never returns on
        // its own; as a daemon it does not keep the JVM alive.
        loop.setDaemon(true);
        loop.start();
        long end = System.currentTimeMillis() + 30000;
        while ((GameApp.instance == null || Gdx.app == null || GameApp.instance.game == null) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        // After the 30-second timeout this may be null or a game not fully set up, and no
        // exception is thrown.
        app = GameApp.instance;
        return app;
    }

    /** Runs the call on the render thread, between two frames, and returns its result. */
    public static <T> T onGl(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        // A task that throws fails here with ExecutionException; one not run within 30 seconds
        // gives TimeoutException.
        return result.get(30, TimeUnit.SECONDS);
    }

    public static void frames(int count) throws Exception {
        // Each empty task returns only after the render thread reaches it.
        for (int i = 0; i < count; i++)
            onGl(() -> null);
    }

    public static void tap(int x, int y) throws Exception {
        onGl(() -> app.touchDown(x, y, 0, 0));
        frames(2);
        onGl(() -> app.touchUp(x, y, 0, 0));
        frames(2);
    }

    public static void key(int keycode) throws Exception {
        onGl(() -> app.keyDown(keycode));
        frames(2);
        onGl(() -> app.keyUp(keycode));
        frames(2);
    }

    /** Waits up to the time given, checking on the render thread once a frame. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The deadline is checked only between polls; with zero or negative millis, false is
        // returned without one check.
        while (System.currentTimeMillis() < end) {
            if (onGl(condition::getAsBoolean))
                return true;
        }
        return false;
    }

    public static int screen() throws Exception {
        return onGl(() -> {
            GameScreen canvas = GameManager.currentCanvas;
            // -1 means no screen is open yet.
            return canvas == null ? -1 : canvas.stateCode;
        });
    }

    public static boolean waitForScreen(int stateCode, long millis) throws Exception {
        return waitFor(() -> GameManager.currentCanvas != null && GameManager.currentCanvas.stateCode == stateCode, millis);
    }
}
