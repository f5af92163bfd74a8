/*
 * A screen with no drawing or input handling that hands off to the game straight away: its update
 * calls startGame, which plays the click sound, sets Game.gameMode to 602, sets level 0 and asks
 * GameController to open screen 200. All other callbacks are empty.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.GameScreen;

class StartupScreen extends GameScreen {
    public StartupScreen() {

    }

    @Override
    public void update(float dt) {
        startGame();
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
    }

    @Override
    public void onKeyPressed(int key) {
    }

    @Override
    public void onKeyReleased(int key) {
    }

    @Override
    public void onPointerPressed(int x, int y, int id) {
    }

    @Override
    public void onPointerReleased(int x, int y, int id) {
    }

    @Override
    public void onPointerDragged(int x, int y, int id) {
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onSwipe(int dx, int dy) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void onDialogResult(int dialogId, int buttonIndex) {
    }

    @Override
    public void onNamedEvent(int id, String param) {
    }


    /**
     * Mode and level are set before openScreen runs, so they are already in place when screen 200
     * is opened.
     */
    private void startGame() {
        GameController.playClickSound();
        Game.gameMode = 602;
        LevelSettings.setLevel(0);
        GameController.openScreen(200);
    }

}
