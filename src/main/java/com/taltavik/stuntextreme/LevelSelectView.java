/*
 * Shows the 60 level blocks as four horizontally scrolling pages of 3 rows by 5. It lets the
 * player open an unlocked level in the LevelSelectHud panel, buy the next locked level with
 * medals, and start gameplay from the panel. The constructor loads images, then lays out the
 * blocks one screen width apart per page, then registers every button with TargetManager; layout
 * must come after loading because it needs sprite sizes. Taps arrive in onPointerReleased, which
 * hit-tests the HUD, then the back and next buttons, then the blocks. Page buttons only set a
 * movement flag that update consumes frame by frame. A purchase goes through a confirm dialog
 * whose answer reaches onDialogResult and then purchaseLevel, which persists the unlock.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameScreen;
import com.taltavik.core.Point;
import com.taltavik.core.ResourceDisposer;
import com.taltavik.platform.AudioTrack;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GamePrefs;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;
import com.taltavik.store.StoreManager;
import com.taltavik.popups.StorePurchasePopup;

import java.io.IOException;

public class LevelSelectView extends GameScreen
{
    public static AudioTrack gameplayStartSound;
    /**
     * Highest unlocked level, capped at 60. It is re-read from GameController.lastUnlockLevel in
     * the constructor and on every pointer release, and goes up by one after a successful
     * purchase.
     */
    public static int				currentLevel =0;
    /**
     * Three-second timer. When it fires, update sets pendingTransition, and the game starts only
     * once the HUD has also set pulseLocked.
     */
    public static CountdownTimer pauseTimer;

    /**
     * One-based page index shown in the page indicator; nextPage never raises it above pageCount.
     */
    private int currentPage = 1;

    LevelBlock[] levelButtons;

    Bitmap transparentBlockSprite;
    private Bitmap nextButtonSprite;
    private Point nextButtonPosition;
    private Bitmap backButtonSprite;
    private Point backButtonPosition;
	private Bitmap levelSelectScreen;
    private Point backgroundPosition;
    

    private int pageCount;
	private float scale;
	private float scrollDistance;
    /**
     * X of each block when a page move starts; update compares each block's current x against it
     * to detect a full screen width of travel.
     */
    private float[] savedPositions;

    private boolean touchActive;
    /**
     * Set by a swipe so that the pointer release ending the swipe is not also handled as a tap.
     */
    private boolean ignoreNextTouch;

    /**
     * Set by previousPage on page 1; the next update leaves for screen 201 instead of scrolling.
     */
    private boolean transitionPending = false;
    private boolean movingForward;
    private boolean movingBackward;



    public boolean		pendingTransition	= false;


    public LevelSelectView() throws IOException
    {
        // TargetManager is cleared first so that only this screen's buttons can be selected.
        // Images must load before createPositions, because the positions are computed from sprite
        // sizes.
        stateCode = 204;
        TargetManager.reset();
    	scale = GameController.percentOfWidth(4);
        pauseTimer			= new CountdownTimer(3.0F);
        createSounds();
        initLevelCosts();
        loadImages();
        createPositions();
        PlatformService.initTracker();
        currentLevel = GameController.lastUnlockLevel;
        if(currentLevel >=60)
        	currentLevel = 60;
        registerButtons();
    }

    /**
     * Returns every static of this screen, LevelBlock and LevelSelectHud to its start value.
     * Statics outlive the screen instance and would otherwise carry images, positions and text
     * into the next use.
     */
    public static void resetStatics(){
		gameplayStartSound = null;
		 currentLevel =0;

		LevelBlock.lockedBlockImage = null;
		LevelBlock.levelBlockAltImage = null;
		LevelBlock.levelBlockImage	= null;
		LevelBlock.starBlockImage	= null;
		LevelBlock.tickImage	= null;
		LevelBlock.starBlockBlackImage	= null;

		LevelSelectHud.visible	= false;

		LevelSelectHud.centre	= null;
		LevelSelectHud.slideOffset= null;
		LevelSelectHud.topImage	= null;
		LevelSelectHud.topPos	= null;
		LevelSelectHud.middleImage	= null;
		LevelSelectHud.middlePos	= null;
		LevelSelectHud.playImage= null;
		LevelSelectHud.playPos= null;
		LevelSelectHud.starImage= null;
		LevelSelectHud.starPositions= null;
		LevelSelectHud.timeIconAPos= null;
		LevelSelectHud.timeIcon= null;
		LevelSelectHud.timeIconBPos= null;
		LevelSelectHud.middleTimeIconPos= null;
		LevelSelectHud.timeIconCPos= null;
		LevelSelectHud.levelFont= null;
		LevelSelectHud.statFont= null;
		LevelSelectHud.starRowY= 0.0F;
		LevelSelectHud.timeRowY= 0.0F;
		LevelSelectHud.levelText= "Level 1";
		LevelSelectHud.levelTextPos= null;
		LevelSelectHud.stat1Text= "100";
		LevelSelectHud.stat1Pos= null;
		LevelSelectHud.stat2Text= "100";
		LevelSelectHud.stat2Pos= null;
		LevelSelectHud.stat3Text= "100";
		LevelSelectHud.stat3Pos= null;
		LevelSelectHud.stat4Text= "100";
		LevelSelectHud.stat4Pos= null;
		LevelSelectHud.lapsPos= null;
		LevelSelectHud.pulseLocked= false;
		LevelSelectHud.statRowY	= 0;
		LevelSelectHud.pulseScale= 1;
		LevelSelectHud.pulseTarget= 1.1f;

    }

    private void registerButtons()
    {
        nextButtonPosition.setSprite(nextButtonSprite, true);
        TargetManager.addTargetAndSelect(nextButtonPosition, false);
        backButtonPosition.setSprite(backButtonSprite, true);
        TargetManager.addTargetAndSelect(backButtonPosition, false);
    }

    private void createSounds()
    {
        gameplayStartSound	= new AudioTrack(100, "/Audio/gameplay_start", 1);
    }

	@Override
    public void update(float deltaTime)
    {
        // Leaving from page 1 is carried out here, and the early return skips this frame's scroll
        // and HUD animation.
        if (transitionPending)
        {
            GameController.openScreen(201);
            transitionPending = false;
            movingForward = false;
            movingBackward = false;
            return;
        }
        // The step is 4% of the screen width times deltaTime, so one page move takes about 25
        // units of deltaTime.
        scrollDistance = scale * deltaTime;
        LevelSelectHud.animate();
		if(pauseTimer.tick()){
			pendingTransition = true;
			pauseTimer.stop();
		}
		if(LevelSelectHud.pulseLocked && pendingTransition)
		{
			pendingTransition	= false;
			startGame();
		}
		
		
		// Every block moves by the same step, so all of them pass a full screen width in the same
		// frame. Each is then snapped to savedPositions minus screenWidth, so the last step cannot
		// overshoot, and the flag ends the move.
		if(movingForward)
		{
			for(int i = 0; i < 60; i ++)
	    	{
	    		levelButtons[i].moveHorizontally(-scrollDistance);
	    		if((savedPositions[i]-levelButtons[i].position.x	) >= GameManager.screenWidth)
	    		{
	    			levelButtons[i].position.x = savedPositions[i]-	GameManager.screenWidth;
	    			levelButtons[i].updateLayout();
	        		movingForward = false;
	    		}
	    		
	    	}
		}
    	// Mirror of the forward move: blocks slide right and snap to savedPositions plus
    	// screenWidth.
    	if(movingBackward)
    	{
    		for(int i = 0; i < 60; i ++)
    		{
    			levelButtons[i].moveHorizontally(scrollDistance);
    			if((levelButtons[i].position.x-savedPositions[i]) >= GameManager.screenWidth)
    	    	{
    	    		levelButtons[i].position.x = GameManager.screenWidth	+ savedPositions[i];
    	    		levelButtons[i].updateLayout();
    	    		movingBackward = false;
    	    	}
    		}
    	}
		
    }

	@Override
    public void paintGUI(PolygonSpriteBatch g)
    {
        Bitmap.draw(g, levelSelectScreen, (int)backgroundPosition.x, (int)backgroundPosition.y);

        for (int i = 0; i < 60; i++)
        {
            levelButtons[i].drawBlock(g, i);
        }
        // The next button is hidden on the last page, matching nextPage disabling its target
        // there.
        if (currentPage < pageCount)
        {
            Bitmap.draw(g, nextButtonSprite, (int)nextButtonPosition.x, (int)nextButtonPosition.y);
        }
        Bitmap.draw(g, backButtonSprite, (int)backButtonPosition.x, (int)backButtonPosition.y);
        // Page indicator such as "2 / 4", centred horizontally and placed one line height above
        // 99% of the screen height.
        GameController.gameplayStrokeFont.draw((currentPage + " / " + pageCount), g, ((GameManager.screenWidth / 2) - (GameController.gameplayStrokeFont.measureWidth(currentPage + " / " + pageCount) / 2)), (GameController.percentOfHeight(99) - GameController.gameplayStrokeFont.getLineHeight()));
        // Tiles go over the blocks but under the HUD, shading the grid while the panel is open.
        if (LevelSelectHud.isVisible())
            drawBackgroundTiles(g);
        LevelSelectHud.draw(g);
    }

	@Override
	public void paint(PolygonSpriteBatch g)
	{
	}

    /**
     * Tile counts use integer division, so a strip narrower than one tile at the right or bottom
     * edge stays uncovered.
     */
    private void drawBackgroundTiles(PolygonSpriteBatch g)
    {
        for (int j = 0; j < GameManager.screenHeight / transparentBlockSprite.getHeight(); j++)
        {
            for (int i = 0; i < GameManager.screenWidth / transparentBlockSprite.getWidth(); i++)
            {
                Bitmap.draw(g, transparentBlockSprite, (i * transparentBlockSprite.getWidth()), (j * transparentBlockSprite.getHeight()));
            }
        }
    }
	
	@Override
	public void onKeyPressed(int i)
	{

	}

	@Override
	public void onKeyReleased(int i)
	{}

	@Override
    public void onPointerPressed(int id, int x, int y)
    {
        touchActive = true;
    }
	
	/**
	 * Stores the chosen level and slides the HUD in. It then swaps the target list: current
	 * targets are queued and cleared, so the play button becomes the only target and is selected.
	 */
	private void openLevel(int id)
	{
		GameController.playClickSound();
		LevelSettings.setLevel(id);
        if (!LevelSelectHud.isVisible())
            LevelSelectHud.slideIn();
        TargetManager.queueTargets(TargetManager.targets);
        TargetManager.reset();
        LevelSelectHud.playPos.setSprite(LevelSelectHud.playImage, true);
        TargetManager.addTargetAndSelect(LevelSelectHud.playPos, true);
	}
	
	private void startGame()
	{
		GameController.pendingReload = true;
        GameController.openScreen(200);
	}

	@Override
    public int getResult()
    {
        return -1;
    }

    /**
     * Ignored while a move is running or on the last page. Positions are saved before the flag is
     * set, so update measures travel from here. Reaching the last page disables next and moves
     * focus to back.
     */
    private void nextPage()
    {
        if (movingForward || currentPage >= pageCount || movingBackward)
            return;
        GameController.playClickSound();
        savePositions();
        currentPage++;
        movingForward = true;
        if (currentPage == pageCount)
        {
            nextButtonPosition.disabled = true;
            TargetManager.focusTarget(backButtonPosition);
        }
    }

    /**
     * The click sound plays even when a running move makes this return early. On page 1 the move
     * and the decrement of currentPage still happen, but update checks transitionPending first and
     * opens screen 201.
     */
    private void previousPage()
    {
        GameController.playClickSound();
        if (movingBackward || movingForward)
            return;
        if (currentPage == 1)
        {
            transitionPending = true;
        }
        savePositions();
        movingBackward = true;
        currentPage--;
        if (nextButtonPosition.disabled)
            nextButtonPosition.disabled = false;
    }

    private void savePositions()
    {
        for (int i = 0; i < levelButtons.length; i++)
            savedPositions[i] = levelButtons[i].position.x;
    }


	@Override
    public void onPointerReleased(int id, int x, int y)
    {
    	// Re-read on every release so that the locked-block check below uses the latest stored
    	// unlock level.
    	currentLevel = GameController.lastUnlockLevel;
        if(currentLevel >=60)
        	currentLevel = 60;
        // Nothing is handled while the HUD is locked for the start animation, or if no press has
        // been seen.
        if (!touchActive || LevelSelectHud.pulseLocked)
            return;
        if (ignoreNextTouch)
        {
            ignoreNextTouch = false;
            return;
        }
        // With the HUD open, a tap it accepts triggers a bounce and any other tap closes it; the
        // blocks underneath are never hit-tested in this state.
        if (LevelSelectHud.isVisible())
        {
            if (LevelSelectHud.handleTap(x, y))
                LevelSelectHud.enableBounce();
            else
                LevelSelectHud.slideOut();
            return;
        }
        if (x > backButtonPosition.x && y > backButtonPosition.y && x < backButtonPosition.x + backButtonSprite.getWidth() && y < backButtonPosition.y + backButtonSprite.getHeight())
        {
            previousPage();
            return;
        }
        if (x > nextButtonPosition.x && y > nextButtonPosition.y && x < nextButtonPosition.x + nextButtonSprite.getWidth() && y < nextButtonPosition.y + nextButtonSprite.getHeight())
        {
            nextPage();
            return;
        }
    	// Every block is hit-tested with the unlocked block image's size, using strict bounds, so
    	// a tap exactly on an edge misses.
    	for(int i = 0; i < levelButtons.length; i++)
        {
    		if (x > levelButtons[i].position.x && y > levelButtons[i].position.y && x < levelButtons[i].position.x + LevelBlock.levelBlockImage.getWidth() && y < levelButtons[i].position.y + LevelBlock.levelBlockImage.getHeight()) 
        	{
        		if(!levelButtons[i].isLocked)
        		{
        			openLevel(levelButtons[i].levelID);
        			return;
        		}
        		else 
        		{
        			// only the level right after the last unlocked one can be bought
        			if (currentLevel+ 1 == levelButtons[i].levelID)
        			{
        				// levelCosts is indexed by level ID. The Yes answer comes back through
        				// onDialogResult with confirmDialogId.
        				unlockCost = levelCosts[currentLevel+ 1];
        				PlatformService.showDialog(confirmDialogId,"Are you sure?", "Do you want to unlock level for "+ unlockCost+" Medals?", new String[]{"Yes","No"});
        			}
	        	}
        	}
        }
    }
	
	@Override
	public void onPointerDragged(int id, int x, int y)
	{
	    if (LevelSelectHud.pulseLocked)
            return;
	}

    /**
     * Back closes the HUD if it is open; otherwise it pages back, which on page 1 leaves the
     * screen.
     */
    @Override
    public void onBack() {
        if (LevelSelectHud.isVisible())
            LevelSelectHud.slideOut();
        else
            previousPage();
    }
	
	@Override
	public void onSwipe(int x, int y)
	{
        if (LevelSelectHud.isVisible()) {
        }
        else
        {
            ignoreNextTouch = true;
            // Swipe value 118 pages forward and 119 pages back; any other value only sets
            // ignoreNextTouch.
            if(x == 118)
                nextPage();
            else if(x == 119)
                previousPage();
        }
	}
	
	@Override
	public void onPause()
	{
        if (GameController.audioEnabled)
            GameController.pauseMenuMusic();
    }
	
	@Override
	public void onResume()
	{
		if (GameController.audioEnabled)
        {
                GameController.startMenuMusic();
        }
	}
	
	@Override
	public void dispose()
	{
        // Blocks, the shared LevelBlock images, the sound, the tracker and the button bitmaps are
        // released before their fields are nulled; disposeButtons still needs the sprites set.
        for(int i = 0; i < levelButtons.length; i++)
            levelButtons[i].release();
        levelButtons = null;
        LevelBlock.unloadImages();
        PlatformService.disposeTracker();
        if (gameplayStartSound != null)
            gameplayStartSound.unload();
        gameplayStartSound = null;
        disposeButtons();
		nextButtonSprite = null;
		backButtonSprite = null;
		levelSelectScreen = null;
        backgroundPosition = null;
		backButtonPosition = null;
		nextButtonPosition = null;
        LevelSelectHud.unload();
        ResourceDisposer.disposeAll(this, null, false);
    }

	/**
	 * unlockCost is fixed when the confirm dialog is shown and is read by purchaseLevel when Yes
	 * comes back.
	 */
	private int confirmDialogId=10,unlockCost,pendingCode;
	@Override
	public void onDialogResult(int dialogId, int tappedIndex) {
		// Dialog 2 is the not-enough-medals prompt from purchaseLevel; Yes opens screen 210.
		if(dialogId == 2 && tappedIndex == 0)
			GameController.openScreen(210);
		if(dialogId == confirmDialogId && tappedIndex == 0)
			purchaseLevel();
		if(dialogId == 758 && tappedIndex == 0)
		{
			pendingCode	= -999;
			StoreManager.startPlatformPurchase(40, StorePurchasePopup.create(40, null));
		}
	}

	@Override
	public void onNamedEvent(int eventCode, String target) {

	}

	private void disposeButtons()
	{
		nextButtonSprite.dispose();
		backButtonSprite.dispose();
		levelSelectScreen.dispose();
	}
	
	/**
	 * Cost per level ID. Its 110 entries cover every index currentLevel+1 can reach, which is at
	 * most 61.
	 */
	private int[] levelCosts = new int[110];
    private void initLevelCosts()
    {
        // base cost rises by 50 after every third level
        int cost = 100;
        levelCosts[0] = 0;
        for(int i=1; i<levelCosts.length; i++)
        {
            // Integer division by GameConstants.lives truncates. Levels 1–3 use a base of 100 and
            // levels 4–6 a base of 150, because the raise happens after i equals 3, 6, 9 and so
            // on.
            levelCosts[i] = cost / GameConstants.lives;
            if (i% 3 == 0) cost += 50;
        }
    }
    private void purchaseLevel()
    {
        // On success the new level is persisted and levelButtons[currentLevel] gets star state 4;
        // that slot is the block for level currentLevel+1, because index 0 holds level 1. Medals
        // are spent, and currentLevel advances so that the next locked block becomes purchasable.
        if (StarCounter.hasEnoughStars(unlockCost))
        {
            markLevelUnlocked(currentLevel+ 1);
            levelButtons[currentLevel].setStarState((byte) 4);
            StarCounter.spendStars(unlockCost);
            currentLevel++;
            TargetManager.refresh();
        }
        else
        {
            // While GameController.isSuspended is set, only an OK notice is shown; otherwise
            // dialog 2 offers to buy medals.
            if (GameController.isSuspended)
            {
                PlatformService.showOkDialog("Sorry", "You don't have enough Medals to buy this item.");
            }
            else
                PlatformService.showDialog(2,"Sorry", "You don't have enough Medals to buy this item. Would you like to buy Medals?", new String[]{"Yes", "No"});
        }
    }
    /**
     * textBuffer holds one star digit per level ID, the same digits createLevelButtons parses. A
     * '0' becomes '4', and the ten-level chunk is saved under "s" plus levelId / 10, so level 23
     * is saved under "s2".
     */
    private void markLevelUnlocked(int levelId)
    {
        Logger.log("making Changes In Persistant Data");
        GameController.saveLastUnlockLevel(levelId);
        if(LevelSettings.textBuffer.charAt(levelId) == '0')
        	LevelSettings.textBuffer.setCharAt(levelId, '4');
        GamePrefs.putString("s" + levelId / 10, Game.getSaveChunk(levelId));
        GameController.saveLastUnlockLevel(levelId);
    }

    private void loadImages() throws IOException
    {
        nextButtonSprite = new Bitmap("/Images/GUI/next_button.png");
        backButtonSprite = new Bitmap("/Images/GUI/back_button.png");
        levelSelectScreen = new Bitmap("/Images/GUI/LevelSelectView/levelselect_screen.png");
        transparentBlockSprite = new Bitmap("/Images/GUI/LevelSelectView/transparentBlock.png");
        LevelBlock.loadImages();
        LevelSelectHud.load();
    }

    private void createPositions()
    {
        backgroundPosition = new Point(0, 0);
        // Back sits flush with the bottom-left corner and next flush with the bottom-right corner.
        backButtonPosition = new Point(0, GameManager.screenHeight - backButtonSprite.getHeight());
        nextButtonPosition = new Point(GameManager.screenWidth - nextButtonSprite.getWidth(), GameManager.screenHeight - nextButtonSprite.getHeight());
        createLevelButtons();
        LevelSelectHud.layoutElements();
    }

    private void createLevelButtons()
    {
        // 60 levels at 15 per page gives 4 pages.
        pageCount = divideRoundUp(60, 15);
        levelButtons	= new LevelBlock[60];
        savedPositions = new float[levelButtons.length];
        // The grid starts at 10.5% of the width and 20% of the height. Columns step by block width
        // plus 8% of the width, and rows step by block height plus 2% of the width.
        Point rowPos = new Point(GameController.percentOfWidth(10.5f), GameController.percentOfHeight(20));
        Point levelPos = new Point(rowPos);
        Point offsets = new Point(GameController.percentOfWidth(8), GameController.percentOfWidth(2));
        Point temp = new Point();
 
        byte levelID = 1;
        byte bufferPos = 0;
        for(int i = 0; i < pageCount; i++)
        {
        	// Each page's grid is shifted one whole screen width further right, so only page 1 is
        	// on screen until update scrolls.
        	levelPos.x = rowPos.x + i * GameManager.screenWidth;
        	for(int j = 0; j < 3; j++)
        	{
        		for(int k = 0; k < 5; k++)
        		{
        			// Each block's star digit is read from textBuffer at its level ID, so the
        			// buffer must hold a digit at indexes 1 to 60.
        			byte starCount = Byte.parseByte(LevelSettings.textBuffer.charAt(levelID) + "");
        			temp = new Point(levelPos.x + (k * (LevelBlock.lockedBlockImage.getWidth() + offsets.x)),
                            levelPos.y + (j * (LevelBlock.lockedBlockImage.getHeight() + offsets.y)));
        			levelButtons[bufferPos]= new LevelBlock(temp, (byte)levelID, starCount);
        			bufferPos= (byte) (bufferPos + 1);
        			levelID= (byte) (levelID + 1);
		            temp.setSprite(LevelBlock.levelBlockImage, true);
		            // Only the first block of page 1 starts out selected.
		            if(k == 0 && j == 0 && i == 0){
			            TargetManager.addTargetAndSelect(temp, true);
		            }
		            else{
			            TargetManager.addTargetAndSelect(temp, false);
		            }
		            // Stops after level 60 regardless of the remaining loop counts.
		            if(levelID > 60)
		            	return;
        		}
        	}
        }
    }

    private int divideRoundUp(int a, int b)
    {
        // For 60 and 15 this gives 4; for 61 and 15 it would give 5.
        return (a % b != 0) ? (a / b + 1) : (a / b);
    }
	
	
}
