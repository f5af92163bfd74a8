/*
 * The gameplay screen: the constructor loads the level map, background and entity world and resets
 * the session; update then advances the world each frame, scaled by timeScale. When pendingScreen
 * turns to 410 it switches to the save-me offer, and when pendingScreen is back at 400 it resumes
 * play. Keys and pointers are mapped to control indices 0 to 8, and press and release turn them
 * into the held flags that Player and BikerAI read. The pause, result and game-over menus all go
 * through openMenu, which builds Point targets for TargetManager. A menu choice stores a screen id
 * in nextScreen, and the next update opens that screen.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.EntityWorld;
import com.taltavik.core.EventListener;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameScreen;
import com.taltavik.core.MathUtil;
import com.taltavik.core.Point;
import com.taltavik.core.ScrollingBackground;
import com.taltavik.core.TileMap;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GamePrefs;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SimpleList;

import java.io.IOException;

/**
 * The gameplay screen (200). state 400 is playing and 410 the save-me offer; pendingScreen asks
 * for the next of the two. gameMode is 601 for career and 602 for survival.
 */
public class Game extends GameScreen {

	public static Game instance;
	public static int gameMode = 601;
	public static float scaleX = 1.0f, scaleY = 1.0f, timeScale = 1.0f;
	public static boolean levelFinished, skipRefresh, autoSteer, pendingRestart, hudVisible = true;
	public static String timeText, bestTimeText, lapTimeText;
	public static Player player;
	/* cleared at each session start (LevelSettings.resetSession) */
	public static Biker biker = new Biker();
	public static GameData gameData = new GameData();
	/* the screen whose targets come back when the save-me offer closes */
	public static Game targetScreen;

	public TileMap tileMap;
	public ScrollingBackground background;
	public EntityWorld entityWorld;
	public BikerAI[] bikers, layerSlots;
	/**
	 * Holds the current menu's buttons; openMenu refills it and resumeGame empties it.
	 */
	public SimpleList<EventListener> targetList = new SimpleList<EventListener>();
	/* coinsEnabled lets the tile-188 sprites spawn */
	public Hud hud = new Hud();

	/* input state read by Player and BikerAI: the controls held down */
	public boolean throttleHeld, stuntHeld, nitrousActive, steerLeft, steerRight, laneUpHeld, laneDownHeld;
	/**
	 * Set through steer and put back to 0 by releaseInput.
	 */
	public int steerInput;
	/* written by Player only */
	public boolean cameraLocked, inputLocked, fallTriggered, bounceTriggered, screenShake;
	public int resetCounter;

	/**
	 * Both start at 400. During play, pendingScreen becoming 410 opens the save-me offer. While
	 * state is 410, pendingScreen back at 400 means the player was revived.
	 */
	public int state, pendingScreen;
	private SaveMeScreen saveMe;
	private boolean paused, resultShown;
	/**
	 * nextScreen 0 means stay; any other value is a screen id opened at the start of the next
	 * update. score only grows through addScore, and stars is set by showResult.
	 */
	private int score, stars, nextScreen;
	private String resultTitle;

	/* touch controls: lane up, lane down, lean back, lean forward, stunt, nitro, go, pause, time freeze */
	private static final int[][] controls = {{10, 290, 100, 80}, {10, 390, 100, 80}, {120, 390, 90, 80}, {220, 390, 90, 80},
			{580, 390, 100, 80}, {580, 290, 100, 80}, {690, 330, 100, 140}, {730, 10, 60, 50}, {530, 190, 150, 80}};
	private static final String[] controlNames = {"UP", "DOWN", "BACK", "FWD", "STUNT", "NITRO", "GO", "II", "FREEZE"};
	/**
	 * Indexed by pointer id (0 to 9), holding the control that pointer pressed or -1. Release uses
	 * this entry rather than the release position, so a finger that slides off its button still
	 * lets go of the same control.
	 */
	private final int[] pointerControl = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	/* pause and result buttons */
	private Point[] menuButtons;
	private String[] menuNames;

	public Game() throws IOException {
		instance = targetScreen = this;
		stateCode = 200;
		state = pendingScreen = 400;
		levelFinished = false;
		timeScale = 1.0f;
		hudVisible = true;
		TargetManager.reset();

		MapTile.loadTables();
		// The map is sized from LevelSettings.timeLimit and speedLimit, which must match the size
		// of the level file read on the next line.
		tileMap = new TileMap(this, LevelSettings.timeLimit, LevelSettings.speedLimit);
		tileMap.load("/Maps/level" + LevelSettings.currentLevel + ".map");
		background = LevelSettings.loadBackground(this);
		entityWorld = new EntityWorld(this);
		// bikers, layerSlots and entityWorld.enemies are one array, so the reset loop below covers
		// every enemy.
		bikers = layerSlots = entityWorld.enemies;
		LevelSettings.resetSession();
		GameSounds.loadSounds();

		// Needs player to be set by this point; a null player throws here and the screen is never
		// built.
		player.reset();
		for (BikerAI b : bikers) {
			b.reset();
		}
		showMessage("GO!!");
	}

	/**
	 * Clears only the session's static flags and references; biker, gameData and the time texts
	 * keep their values.
	 */
	public static void reset() {
		instance = targetScreen = null;
		player = null;
		gameMode = 601;
		timeScale = 1.0f;
		levelFinished = skipRefresh = autoSteer = pendingRestart = false;
	}

	/**
	 * The ten digits of levels id/10*10 .. id/10*10+9, saved under "s" + id/10.
	 */
	public static String getSaveChunk(int id) {
		// Example: id 37 gives start 30, so levels 30 to 39 are returned. The end is clipped to
		// the buffer's length, so the last chunk can be shorter.
		int start = id / 10 * 10;
		return LevelSettings.textBuffer.substring(start, Math.min(start + 10, LevelSettings.textBuffer.length()));
	}

	public static void unlockWorld() {
		// Each locked level ('0') becomes unlocked ('4'); levels that already hold stars or a
		// finish digit are left alone. All seven chunks s0 to s6 are then rewritten.
		for (int id = 1; id <= 60; id++) {
			if (LevelSettings.textBuffer.charAt(id) == '0') {
				LevelSettings.textBuffer.setCharAt(id, '4');
			}
		}
		for (int chunk = 0; chunk <= 6; chunk++) {
			GamePrefs.putString("s" + chunk, getSaveChunk(chunk * 10));
		}
		GameController.saveLastUnlockLevel(60);
	}

	// =========================== called by Player and the map objects

	/**
	 * The camera starts at the map's left edge with the first ground of the spawn column at 75%
	 * of the screen height.
	 */
	public void resetCamera() {
		// The scan goes down the spawn column until the first non-empty tile, and stops at the
		// last row if none is found. The clamp keeps scrollY within the map. Example: ground at
		// row 6 with 64 px tiles on a 480 px screen gives 384 - 360 = 24.
		int column = GameController.percentOfWidth(10) / TileMap.tileSize;
		int row = 0;
		while (row < TileMap.mapHeight - 1 && tileMap.tiles[row][column] == 0) {
			row++;
		}
		tileMap.scrollX = 0;
		tileMap.scrollY = Math.max(0, Math.min(tileMap.pixelHeight - GameManager.screenHeight,
				row * TileMap.tileSize - GameController.percentOfHeight(75)));
		Player.cameraShiftX = 0;
		Player.verticalScrollDelta = 0;
	}

	/**
	 * Puts the player at 10% of the width, just above the first ground found below the top of the
	 * screen.
	 */
	public void resetSpawn() {
		float x = GameController.percentOfWidth(10);
		float y = 0;
		// Steps down one tile at a time at x. If no solid tile appears before the bottom of the
		// screen, y ends at or past screenHeight.
		while (y < GameManager.screenHeight && MapTile.isIgnored(tileMap.tileAtPixel(x, y))) {
			y += TileMap.tileSize;
		}
		player.position.set(x, y - TileMap.tileSize);
	}

	public void addScore(int points) {
		score += points;
	}

	public void setRotation(float rotation) {
		showMessage(rotation > 0 ? "FRONT FLIP" : "BACK FLIP");
	}

	public void setAnimIndex(int index) {
		showMessage("STUNT " + (index + 1));
	}

	public void steer(int direction) {
		steerInput = direction;
	}

	public void onCrash() {
		GameController.setCrashMessageShown();
		showMessage("Land on both wheels!");
	}

	public void showMessage(String text) {
		// The text is centred horizontally, a quarter of the way down the screen, and shown for
		// 1500 units of the queue's timing.
		EntityWorld.messageQueue.enqueue(text, 1500, new Point(GameManager.screenWidth / 2, GameController.percentOfHeight(25)), new Point(), false);
	}

	public void triggerTile(int column) {
		showMessage("Hold A in the air for a stunt");
	}

	public void triggerSpecial(int column) {
		showMessage("CHECKPOINT");
	}

	public void endLevel() {
		releaseInput();
		GameSounds.stopAllSounds();
	}

	public void startFinish() {
		hudVisible = false;
		releaseInput();
	}

	/**
	 * Called every frame once the player has driven off after the finish; the result is worked
	 * out and saved once.
	 */
	public void showResult() {
		if (resultShown) {
			return;
		}
		int id = LevelSettings.currentLevel;
		int time = LevelSettings.collectedCount;
		// Lower times are better. The limits are checked in turn and the first one the time fits
		// decides the stars, so a time over jumpLimit earns 0.
		stars = time <= LevelSettings.slideLimit ? 3 : time <= LevelSettings.rollLimit ? 2 : time <= LevelSettings.jumpLimit ? 1 : 0;
		// A stored record of 0 counts as no record, so the first finish always saves.
		if (LevelSettings.savedTimeRecord == 0 || time < LevelSettings.savedTimeRecord) {
			LevelSettings.savedTimeRecord = time;
			GamePrefs.putString(id + "t", "" + time);
		}
		// Digits: 1-3 stars, 4 unlocked, 5 finished without a star. A better result only.
		int old = LevelSettings.textBuffer.charAt(id) - '0';
		// Unlocked (4) and finished-without-star (5) both count as 0 stars. Examples: old '2' with
		// 1 star stays '2'; old '4' with 0 stars becomes '5'; old '5' with 2 stars becomes '2'.
		int oldStars = old > 0 && old < 4 ? old : 0;
		if (stars > oldStars || (stars == 0 && old != 5 && oldStars == 0)) {
			LevelSettings.textBuffer.setCharAt(id, (char) ('0' + (stars == 0 ? 5 : stars)));
		}
		// Only the chunk holding this level is written.
		GamePrefs.putString("s" + id / 10, getSaveChunk(id));
		// Level 60 has no next level to unlock. The next level's digit changes only if it was
		// still locked, and its chunk may differ from this level's, for example level 9 to level
		// 10.
		if (id < 60) {
			if (LevelSettings.textBuffer.charAt(id + 1) == '0') {
				LevelSettings.textBuffer.setCharAt(id + 1, '4');
				GamePrefs.putString("s" + (id + 1) / 10, getSaveChunk(id + 1));
			}
			if (GameController.lastUnlockLevel < id + 1) {
				GameController.saveLastUnlockLevel(id + 1);
			}
		}
		bestTimeText = MathUtil.formatTime(LevelSettings.savedTimeRecord);
		openMenu("LEVEL COMPLETE", new String[] {"RETRY", "LEVELS"});
		// Set last so the guard above makes later calls do nothing and update stops advancing the
		// world.
		resultShown = true;
	}

	/**
	 * Survival with no lives left: input is released before the save-me offer opens.
	 */
	public void prepareRetry() {
		releaseInput();
		GameSounds.stopAllSounds();
	}

	/**
	 * The save-me offer was declined: the run ends with its score.
	 */
	public void exitSaveMe() {
		saveMe = null;
		// state goes back to 400, but resultShown is set below, so update still returns before the
		// world moves.
		state = 400;
		if (score > GameController.topScore) {
			GameController.topScore = score;
			GameController.saveTopScore(score);
		}
		openMenu("GAME OVER", new String[] {"RETRY", "MENU"});
		resultShown = true;
	}

	public void openStore() {
		exitSaveMe();
		// Set after exitSaveMe so the store opens on the next update instead of leaving the
		// game-over menu up.
		nextScreen = 210;
	}

	public void showNotEnoughFruits() {
		PlatformService.showOkDialog("Sorry", "You don't have enough Medals to buy this item.");
	}

	public void pauseGame() {
		// Pausing only works during play; a visible result or the save-me offer blocks it.
		if (!paused && !resultShown && state == 400) {
			paused = true;
			releaseInput();
			GameSounds.stopAllSounds();
			openMenu("PAUSED", new String[] {"RESUME", "RESTART", "MENU"});
		}
	}

	public void resumeGame() {
		paused = false;
		menuButtons = null;
		targetList.clear();
		// Without this reset the removed menu buttons would stay focusable.
		TargetManager.reset();
	}

	public void showRateApp() {
		pendingRestart = true;
		PlatformService.showDialog(3, "Rate", "Enjoying the game? Please rate it.", new String[] {"Yes", "No"});
	}

	public void onRateAppDone() {
		GamePrefs.putString("rateApp", "done");
	}

	private void releaseInput() {
		// The flags are cleared directly rather than through release, so no Player methods run.
		// pointerControl is emptied so later pointer releases do nothing.
		throttleHeld = stuntHeld = nitrousActive = steerLeft = steerRight = laneUpHeld = laneDownHeld = false;
		steerInput = 0;
		for (int i = 0; i < pointerControl.length; i++) {
			pointerControl[i] = -1;
		}
	}

	private void openMenu(String title, String[] names) {
		resultTitle = title;
		menuNames = names;
		menuButtons = new Point[names.length];
		TargetManager.reset();
		targetList.clear();
		for (int i = 0; i < names.length; i++) {
			// Buttons are stacked 70 px apart from 45% of the height, with their top-left at x and
			// y. Half the size goes into the offsets, so getX and getY give the centre used by
			// TargetManager and by the label drawing.
			Point p = new Point(GameManager.screenWidth / 2 - 100, GameController.percentOfHeight(45) + i * 70);
			p.width = 200;
			p.height = 56;
			p.offsetX = 100;
			p.offsetY = 28;
			menuButtons[i] = p;
			targetList.add(p);
			TargetManager.addTargetAndSelect(p, i == 0);
		}
	}

	private void onMenuButton(String name) {
		if (name.equals("RESUME")) {
			// RESUME closes the menu in place. RETRY and RESTART reload this screen (200), LEVELS
			// goes to 204, and every other name goes to 201.
			resumeGame();
		} else if (name.equals("RETRY") || name.equals("RESTART")) {
			nextScreen = 200;
		} else if (name.equals("LEVELS")) {
			nextScreen = 204;
		} else {
			nextScreen = 201;
		}
	}

	// =========================== screen

	@Override
	public void update(float delta) throws IOException {
		if (nextScreen != 0) {
			int id = nextScreen;
			nextScreen = 0;
			// Returns straight away, so nothing else in this frame touches the screen being left.
			GameController.openScreen(id);
			return;
		}
		if (skipRefresh) {
			// A one-shot flag: it asks an open save-me offer to show its dialog again.
			skipRefresh = false;
			if (saveMe != null) {
				saveMe.showDialog();
			}
		}
		if (state == 410) {
			if (pendingScreen == 400) {
				// revived
				saveMe = null;
				state = 400;
				levelFinished = false;
				TargetManager.reset();
			} else {
				saveMe.updateMenu();
			}
			// While the offer is up the world stays frozen; only the offer's menu is updated.
			return;
		}
		if (paused || resultShown) {
			return;
		}
		// timeScale below 1 slows the whole world, not just the player.
		entityWorld.update(delta * timeScale);
		if (pendingScreen == 410) {
			// The offer is created once, centred on screen, and from the next frame the save-me
			// branch above takes over.
			state = 410;
			saveMe = new SaveMeScreen(GameManager.screenWidth / 2, GameManager.screenHeight / 2, this);
		}
		timeText = MathUtil.formatTime(LevelSettings.collectedCount);
		lapTimeText = MathUtil.formatTime(LevelSettings.attemptCount);
		bestTimeText = MathUtil.formatTime(LevelSettings.savedTimeRecord);
	}

	@Override
	public void paint(PolygonSpriteBatch g) {
		if (background != null) {
			background.render(g, scaleX);
		}
		tileMap.drawCentered(g, GameManager.screenWidth, GameManager.screenHeight);
		entityWorld.paint(g);
		EntityWorld.messageQueue.paint(g);
	}

	@Override
	public void paintGUI(PolygonSpriteBatch g) {
		BitmapFont font = GameController.gameplayFont;
		if (hudVisible && !resultShown) {
			font.draw("TIME " + timeText, g, 10, 10);
			if (gameMode == 602) {
				font.draw("SCORE " + score + "   LIVES " + LevelSettings.playerLives, g, 10, 40);
			} else {
				font.draw("BEST " + bestTimeText, g, 10, 40);
				font.draw("LAP " + Math.min(LevelSettings.gameMode, LevelSettings.scale) + "/" + LevelSettings.scale + "  " + lapTimeText, g, 10, 70);
			}
			font.draw("MEDALS " + StarCounter.getStars(), g, GameController.percentOfWidth(55), 10);
			// nitro bar
			Bitmap.draw(g, GameController.percentOfWidth(55), 44, 150, 14, 40, 40, 40, 200);
			// The fill is 150 px scaled by nitrousAmount over maxNitrous. A negative amount draws
			// nothing; half the maximum draws 75 px.
			Bitmap.draw(g, GameController.percentOfWidth(55), 44, (int) (150 * Math.max(0, player.nitrousAmount) / Player.maxNitrous), 14, 0, 170, 255, 255);
			for (int i = 0; i < controls.length; i++) {
				int[] c = controls[i];
				boolean held = false;
				// A control lights up only if some pointer holds it; keys do not write
				// pointerControl, so key presses do not light the buttons.
				for (int p : pointerControl) {
					held |= p == i;
				}
				Bitmap.draw(g, c[0], c[1], c[2], c[3], held ? 255 : 60, held ? 160 : 60, held ? 0 : 60, 70);
				String name = i == 8 ? controlNames[i] + " " + GameConstants.timeFreezeCount : controlNames[i];
				font.draw(name, g, c[0] + c[2] / 2 - font.measureWidth(name) / 2, c[1] + c[3] / 2 - font.getLineHeight() / 2);
			}
		}
		if (state == 410 && saveMe != null) {
			saveMe.paint(g);
		}
		if (menuButtons != null) {
			Bitmap.draw(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 150);
			BitmapFont title = GameController.checkpointFont;
			title.draw(resultTitle, g, GameManager.screenWidth / 2 - title.measureWidth(resultTitle) / 2, GameController.percentOfHeight(8));
			String line = resultShown && gameMode == 602 ? "SCORE " + score + "   BEST " + GameController.topScore
					: resultShown ? "TIME " + MathUtil.formatTime(LevelSettings.collectedCount) + "   BEST " + bestTimeText + "   STARS " + stars : "";
			font.draw(line, g, GameManager.screenWidth / 2 - font.measureWidth(line) / 2, GameController.percentOfHeight(28));
			for (int i = 0; i < menuButtons.length; i++) {
				Point p = menuButtons[i];
				Bitmap.draw(g, (int) p.x, (int) p.y, (int) p.width, (int) p.height, 30, 120, 30, 255);
				font.draw(menuNames[i], g, p.getX() - font.measureWidth(menuNames[i]) / 2, p.getY() - font.getLineHeight() / 2);
			}
		}
	}

	private static int controlAt(int x, int y) {
		for (int i = 0; i < controls.length; i++) {
			int[] c = controls[i];
			// The first rectangle that contains the point wins; -1 when none does, and press and
			// release ignore -1.
			if (x >= c[0] && x < c[0] + c[2] && y >= c[1] && y < c[1] + c[3]) {
				return i;
			}
		}
		return -1;
	}

	private void press(int control) {
		// Lane changes, stunt, nitro and throttle act on the player at once as well as setting
		// their flags; lean back and lean forward only set flags.
		switch (control) {
			case 0:
				laneUpHeld = true;
				player.changeLaneUp();
				break;
			case 1:
				laneDownHeld = true;
				player.changeLaneDown();
				break;
			case 2:
				steerLeft = true;
				break;
			case 3:
				steerRight = true;
				break;
			case 4:
				stuntHeld = true;
				player.activateStunt();
				break;
			case 5:
				nitrousActive = true;
				player.activateNitrous();
				break;
			case 6:
				throttleHeld = true;
				player.boost(true);
				break;
			case 7:
				pauseGame();
				break;
			case 8:
				// a time freeze holds the level clock for GameConstants.timeFreezeDuration seconds
				if (GameConstants.timeFreezeCount > 0 && !player.jumpController.isRunning()) {
					GameConstants.timeFreezeCount--;
					GamePrefs.putString("FREEZE_COUNT", GameConstants.timeFreezeCount + "");
					player.jumpController.start();
				}
				break;
		}
	}

	private void release(int control) {
		// Only the held controls 0 to 6 have anything to clear; pause (7) and time freeze (8) are
		// one-shot.
		switch (control) {
			case 0:
				laneUpHeld = false;
				break;
			case 1:
				laneDownHeld = false;
				break;
			case 2:
				steerLeft = false;
				break;
			case 3:
				steerRight = false;
				break;
			case 4:
				stuntHeld = false;
				break;
			case 5:
				nitrousActive = false;
				break;
			case 6:
				throttleHeld = false;
				break;
		}
	}

	private boolean playing() {
		return state == 400 && !paused && !resultShown && !LevelSettings.gameOver;
	}

	/**
	 * Arrows: right accelerates, left leans back, up and down change lanes; D leans forward, A is
	 * the stunt, J the nitro and K the time freeze, as platform.Action sends them.
	 */
	private static int controlForKey(int key) {
		switch (key) {
			case 114:
				return 0;
			case 115:
				return 1;
			case 116:
				return 2;
			case 152:
				return 3;
			case 150:
				return 4;
			case 154:
				return 5;
			case 117:
				return 6;
			case 155:
				return 8;
		}
		return -1;
	}

	@Override
	public void onKeyPressed(int key) {
		// Presses count only during play, while releases are always passed on. A held key is also
		// cleared by releaseInput when a menu opens.
		if (playing() && controlForKey(key) >= 0) {
			press(controlForKey(key));
		}
	}

	@Override
	public void onKeyReleased(int key) {
		release(controlForKey(key));
	}

	@Override
	public void onPointerPressed(int id, int x, int y) {
		// The save-me offer takes a touch first, then a menu, and only then the touch controls.
		// Menu hits are tested against the top-left rectangle of each button.
		if (state == 410 && saveMe != null) {
			saveMe.handleTouch(x, y);
		} else if (menuButtons != null) {
			for (int i = 0; i < menuButtons.length; i++) {
				Point p = menuButtons[i];
				if (x >= p.x && x < p.x + p.width && y >= p.y && y < p.y + p.height) {
					GameController.playClickSound();
					onMenuButton(menuNames[i]);
					return;
				}
			}
		} else if (playing() && id >= 0 && id < pointerControl.length) {
			pointerControl[id] = controlAt(x, y);
			press(pointerControl[id]);
		}
	}

	@Override
	public void onPointerReleased(int id, int x, int y) {
		if (id >= 0 && id < pointerControl.length && pointerControl[id] >= 0) {
			release(pointerControl[id]);
			pointerControl[id] = -1;
		}
	}

	@Override
	public void onPointerDragged(int id, int x, int y) {
	}

	@Override
	public void onSwipe(int dir, int swipeDir) {
	}

	/**
	 * Back pauses; on the pause menu it resumes; on the save-me offer it declines; on the result
	 * it leaves.
	 */
	@Override
	public void onBack() {
		if (state == 410 && saveMe != null) {
			// pendingScreen is set back to 400 together with state, so the save-me branch does not
			// run again.
			pendingScreen = 400;
			exitSaveMe();
		} else if (resultShown) {
			// From a result, career returns to the level list (204) and survival to the menu
			// (201).
			nextScreen = gameMode == 601 ? 204 : 201;
		} else if (paused) {
			resumeGame();
		} else {
			pauseGame();
		}
	}

	@Override
	public void onPause() {
		// A platform pause, such as losing the window, opens the pause menu whenever play is
		// running.
		pauseGame();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void dispose() {
		GameSounds.stopAllSounds();
		if (player != null) {
			player.release();
		}
		for (int i = 0; bikers != null && i < bikers.length; i++) {
			// Relies on bikers holding no null entries.
			bikers[i].release();
		}
		entityWorld.dispose();
		tileMap.dispose();
		if (background != null) {
			background.dispose();
		}
		TargetManager.reset();
		player = null;
		// Clearing instance and targetScreen also stops other code from reaching a screen that has
		// been disposed.
		instance = targetScreen = null;
	}

	public static class Biker {
		public boolean savedRotation, landPending, speedOffset;
	}

	public static class GameData {
		public int levelsCompleted;
	}

	public static class Hud {
		public boolean coinsEnabled = true;
	}
}
