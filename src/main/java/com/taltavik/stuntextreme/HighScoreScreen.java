/*
 * Shows the global high-score table: on creation it submits the player's name and top score to a
 * score server on a background thread and parses the returned table. The server callback sets
 * three state flags (loading, connectionFailed, scoresLoaded). Both update and paint use those
 * flags to choose which buttons are visible and what to draw. The constructor must block until a
 * device UUID exists, because the UUID is part of the request. Back and retry come from touch
 * input, and the actual screen switch happens later in update.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameScreen;
import com.taltavik.core.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GamePrefs;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HighScoreScreen extends GameScreen implements Runnable {
    /**
     * Written by the server callback on another thread and read each frame by update and paint; at
     * most one of the three flags is meant to be true at a time.
     */
    private boolean connectionFailed;
    private boolean loading;
    private boolean scoresLoaded;
    private String[] playerNames;
    private String[] playerScores;
    private String userRank;
    private Bitmap backButton;
    private Bitmap yesButton;
    private Bitmap noButton;
    private Bitmap loadingBg;
    private Point backButtonPos;
    private Point yesButtonPos;
    private Point noButtonPos;
    private boolean backRequested;

    /**
     * Order matters here: images are loaded before the buttons are placed, because placement uses
     * bitmap sizes, and waitForUuid runs before fetchScores, because the request carries the UUID.
     * Back is registered with true as the second argument, while no and yes are registered with
     * false and start hidden.
     */
    public HighScoreScreen() {
        this.stateCode = 207;
        this.initFields();
        this.loadImages();
        this.initButtons();
        this.waitForUuid();
        this.fetchScores();
        TargetManager.reset();
        this.backButtonPos.setImage(this.backButton, true);
        TargetManager.addTargetAndSelect(this.backButtonPos, true);
        this.noButtonPos.setImage(this.noButton, true);
        this.noButtonPos.hidden = true;
        TargetManager.addTargetAndSelect(this.noButtonPos, false);
        this.yesButtonPos.setImage(this.yesButton, true);
        this.yesButtonPos.hidden = true;
        TargetManager.addTargetAndSelect(this.yesButtonPos, false);
    }

    private void initButtons() {
        // Yes sits in the bottom-right corner and back and no share the bottom-left corner. For
        // example, with an 800x480 screen and a 100x50 yes image, yes goes to (700, 430).
        this.yesButtonPos = new Point(GameManager.screenWidth - this.yesButton.getWidth(), GameManager.screenHeight - this.yesButton.getHeight());
        this.backButtonPos = new Point(0.0f, GameManager.screenHeight - this.backButton.getHeight());
        this.noButtonPos = new Point(0.0f, GameManager.screenHeight - this.noButton.getHeight());
    }

    @Override
    public void update(final float deltaTime) {
        // Each frame, all three targets are hidden and then only the ones for the current state
        // are shown again: back while loading or after success, yes and no after a failure.
        if (!TargetManager.isPaused()) {
            this.backButtonPos.hidden = true;
            this.yesButtonPos.hidden = true;
            this.noButtonPos.hidden = true;
            if (this.loading) {
                this.backButtonPos.hidden = false;
            } else if (this.connectionFailed) {
                this.yesButtonPos.hidden = false;
                this.noButtonPos.hidden = false;
            } else if (this.scoresLoaded) {
                this.backButtonPos.hidden = false;
            }
        }
        // A back request raised by touch or the back key is acted on here, so the click sound and
        // the switch to screen 201 happen during update rather than inside the input callback.
        if (this.backRequested) {
            this.backRequested = false;
            GameController.playClickSound();
            GameController.openScreen(201);
        }
    }

    @Override
    public void paintGUI(final PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void paint(final PolygonSpriteBatch spriteBatch) {
        int n = 0;
        Bitmap.draw(spriteBatch, this.loadingBg, 0, 0);
        // Text is centred by subtracting half its measured width from the middle. For example, a
        // width of 200 on an 800-wide screen gives x = 300.
        GameController.scoreAboutContentFont.draw("Global Hi-scores", spriteBatch, GameManager.screenWidth / 2 - GameController.scoreAboutContentFont.measureWidth("Global hi-scores") / 2, GameManager.screenHeight / 30);
        if (this.loading) {
            GameController.scoreAboutContentFont.draw("Loading", spriteBatch, GameManager.screenWidth / 2 - GameController.scoreAboutContentFont.measureWidth("Loading") / 2, GameManager.screenHeight / 2 - GameController.scoreAboutContentFont.getLineHeight() / 2);
            Bitmap.draw(spriteBatch, this.backButton, this.backButtonPos.x, this.backButtonPos.y);
        } else if (this.connectionFailed) {
            GameController.scoreAboutContentFont.draw("Connection to server failed. Retry?", spriteBatch, GameManager.screenWidth / 2 - GameController.scoreAboutContentFont.measureWidth("Connection to server failed. Retry?") / 2, GameManager.screenHeight / 2);
            Bitmap.draw(spriteBatch, this.noButton, this.noButtonPos.x, this.noButtonPos.y);
            Bitmap.draw(spriteBatch, this.yesButton, this.yesButtonPos.x, this.yesButtonPos.y);
        } else if (this.scoresLoaded) {
            Bitmap.draw(spriteBatch, this.backButton, 0, GameManager.screenHeight - this.backButton.getHeight());
            // Only the first 15 of the parsed entries are drawn, 25 pixels apart starting at y =
            // 45, so row 0 is at 45 and row 14 is at 395.
            while (n < 15) {
                GameController.scoreAboutContentFont.draw(n + 1 + ".", spriteBatch, GameManager.screenWidth / 8, n * 25 + 45);
                GameController.scoreAboutContentFont.draw(this.playerNames[n], spriteBatch, GameManager.screenWidth / 6, n * 25 + 45);
                GameController.scoreAboutContentFont.draw(this.playerScores[n], spriteBatch, GameManager.screenWidth * 2 / 3, n * 25 + 45);
                ++n;
            }
            GameController.scoreAboutContentFont.draw("Your rank: " + this.userRank, spriteBatch, GameManager.screenWidth / 2 - GameController.scoreAboutContentFont.measureWidth("Your rank: " + this.userRank) / 2, GameManager.screenHeight - GameController.scoreAboutContentFont.getLineHeight() * 2);
        }
    }

    @Override
    public void onKeyPressed(final int keyCode) {
    }

    @Override
    public void onKeyReleased(final int keyCode) {
    }

    @Override
    public void onPointerPressed(final int pointer, final int x, final int y) {
        // A retry needs the failure state and a press inside a bottom-right square sized like the
        // back bitmap, which is where the yes button is placed.
        if (this.connectionFailed && x > GameManager.screenWidth - this.backButton.getWidth() && x < GameManager.screenWidth && y > GameManager.screenHeight - this.backButton.getHeight() && y < GameManager.screenHeight) {
            this.retryScores();
        }
    }

    /**
     * Plays the click and clears the failure at once, so the prompt disappears before the new
     * request starts.
     */
    private void retryScores() {
        GameController.playClickSound();
        this.loading = true;
        this.connectionFailed = false;
        this.fetchScores();
    }

    private void requestBack() {
        this.backRequested = true;
    }

    @Override
    public void onPointerReleased(final int pointer, final int x, final int y) {
        // This check applies in every state, so after a failure a release over the bottom-left
        // corner, where the no button is drawn, also leaves the screen.
        if (x > 0 && x < this.backButton.getWidth() && y > GameManager.screenHeight - this.backButton.getHeight() && y < GameManager.screenHeight) {
            this.requestBack();
        }
    }

    @Override
    public void onPointerDragged(final int pointer, final int x, final int y) {
    }

    @Override
    public void onBack() {
        this.requestBack();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Frees the bitmaps and drops the score data.
     */
    @Override
    public void dispose() {
        this.unloadImages();
        this.playerNames = null;
        this.playerScores = null;
        this.userRank = null;
        this.yesButtonPos = null;
    }

    @Override
    public void onDialogResult(final int dialogId, final int buttonIndex) {
    }

    @Override
    public void onNamedEvent(final int id, final String param) {
    }

    private void initFields() {
        this.connectionFailed = false;
        this.loading = true;
        this.scoresLoaded = false;
        // Room for 50 entries, though parseScores fills 30. userRank shows "NA" until a response
        // is parsed.
        this.playerNames = new String[50];
        this.playerScores = new String[50];
        this.userRank = "NA";
    }

    private void loadImages() {
        this.backButton = new Bitmap("/Images/GUI/back_button.png");
        this.yesButton = new Bitmap("/Images/GUI/yes_button.png");
        this.noButton = new Bitmap("/Images/GUI/no_button.png");
        this.loadingBg = new Bitmap("/Images/GUI/loadingbg.png");
    }

    /**
     * Each bitmap is released only if it is present and is then cleared, so calling this twice
     * does no harm.
     */
    private void unloadImages() {
        if (this.backButton != null) {
            this.backButton.dispose();
        }
        this.backButton = null;
        if (this.yesButton != null) {
            this.yesButton.dispose();
        }
        this.yesButton = null;
        if (this.noButton != null) {
            this.noButton.dispose();
        }
        this.noButton = null;
        if (this.loadingBg != null) {
            this.loadingBg.dispose();
        }
        this.loadingBg = null;
    }

    private void waitForUuid() {
        Logger.log("checking UUID: " + GameManager.uuid);
        // Keeps feeding random input until the UUID is available
        while (!GameManager.isUuidObtained) {
            // This runs on the constructing thread and does not return until GameManager reports
            // that the UUID has been obtained, passing random screen coordinates to appendKeyCode
            // on each pass.
            GameManager.instance.appendKeyCode(PlatformService.randomInt(GameManager.screenWidth), PlatformService.randomInt(GameManager.screenHeight));
        }
        Logger.log("done checking UUID: " + GameManager.uuid);
    }

    /**
     * Resets the flags to the loading state before the thread starts, so the first frames show
     * "Loading" whatever the previous outcome was.
     */
    private void fetchScores() {
        Logger.log("downloadingSCores");
        this.connectionFailed = false;
        this.scoresLoaded = false;
        this.loading = true;
        new Thread(this).start();
    }

    @Override
    public void run() {
        this.submitScore();
    }

    private void submitScore() {
        // The log shows the stored "topScore" preference, but the request sends
        // GameController.topScore.
        Logger.log(" ======  Submitting Score: " + GamePrefs.getStringOrDefault("topScore", null) + " with Username: " + GameController.userName);
        String encodedName;
        try {
            // The name is URL-encoded so spaces and symbols survive in the query string. If UTF-8
            // were unavailable, the raw name would be sent. A null name becomes the text "null".
            encodedName = URLEncoder.encode(String.valueOf(GameController.userName), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            encodedName = String.valueOf(GameController.userName);
        }
        final String postData = "?UUID=" + GameManager.uuid + "&fname=" + encodedName + "&score=" + GameController.topScore;
        Logger.log("postData: " + postData);
        PlatformService.sendServerRequest("http://highscores.example/scores/StuntExtreme.php" + postData, null, new StringCallback() {
            @Override
            public void onResult(final String str) {
                Logger.log("response:" + str);
                try {
                    // A null response counts as a failed connection. So does any exception from
                    // parsing, for example a missing separator, which the catch below turns into
                    // the retry prompt.
                    if (str != null) {
                        HighScoreScreen.this.parseScores(str);
                        HighScoreScreen.this.connectionFailed = false;
                        HighScoreScreen.this.scoresLoaded = true;
                        HighScoreScreen.this.loading = false;
                    } else {
                        HighScoreScreen.this.connectionFailed = true;
                        HighScoreScreen.this.loading = false;
                        HighScoreScreen.this.scoresLoaded = false;
                    }
                } catch (Exception ex) {
                    HighScoreScreen.this.connectionFailed = true;
                    HighScoreScreen.this.loading = false;
                    HighScoreScreen.this.scoresLoaded = false;
                }
            }
        });
    }

    // The response holds 30 "name|score|" entries followed by "rank|"
    private void parseScores(final String s) {
        int n = 0;
        int start = 0;
        while (n < 30) {
            // Each pass reads a name up to the next '|' and a score up to the following '|', then
            // moves past it. For "ann|120|bob|…", the first pass takes "ann" and "120" and moves
            // start to 8. A missing '|' makes indexOf return -1, and substring then throws.
            this.playerNames[n] = s.substring(start, s.indexOf("|", start));
            final int scoreStart = s.indexOf("|", start) + 1;
            this.playerScores[n] = s.substring(scoreStart, s.indexOf("|", scoreStart));
            start = s.indexOf("|", scoreStart) + 1;
            ++n;
        }
        // After the 30 pairs, the remaining text up to the next '|' is the player's rank.
        this.userRank = s.substring(start, s.indexOf("|", start));
    }

    @Override
    public void onSwipe(final int direction, final int pointer) {
    }
}
