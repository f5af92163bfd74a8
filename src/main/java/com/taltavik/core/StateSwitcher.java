/*
 * Changes the game state on a worker thread: scheduleStateChange waits, calls applyState, waits
 * again, then clears the volatile changing flag. applyState disposes the app when exiting, pauses
 * or resumes inside the game screen, or else builds the screen for the state code.
 */
package com.taltavik.core;

import com.taltavik.platform.GameApp;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Logger;
import com.taltavik.stuntextreme.Game;
import com.taltavik.stuntextreme.GameController;

public class StateSwitcher {
    private static Thread changeThread;
    private static volatile boolean changing = false;

    public static void scheduleStateChange(final int state) {
        // Requests made while a change runs, including the 800 ms before and 500 ms after
        // applyState, are dropped rather than queued.
        if (!changing) {
            Logger.log("changinggggggggg");
            changing = true;
            changeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    PlatformService.sleepThread(800);
                    applyState(state);
                    PlatformService.sleepThread(500);
                    changing = false;
                }
            });
            changeThread.start();
        }
    }

    public static void applyState(int state) {
        if (GameApp.instance.exiting) {
            GameApp.instance.dispose();
        }
        else if (GameManager.currentCanvas instanceof Game) {
            // Here the state argument is unused: progressPercent 52 pauses, 53 resumes, and it
            // returns to 50 either way.
            switch (GameController.progressPercent) {
                case 52:
                    Game.instance.pauseGame();
                    break;
                case 53:
                    if (Game.instance != null) {
                        Game.instance.resumeGame();
                    }
                    break;
                default:
                    break;
            }
            GameController.progressPercent = 50;
        }
        else {
            if (GameManager.currentCanvas != null && GameManager.currentCanvas.stateCode == state) {
                //Do nothing, keep the current screen as it is
            }
            else {
                GameController.createScreen(state);
            }
        }
    }
}
