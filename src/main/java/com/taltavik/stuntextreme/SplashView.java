/*
 * Splash screen that shows a centred logo on white while GameController.preload2 runs, and moves
 * on once loading has reported progress and 3000 ms have passed since construction. update calls
 * preload2 every frame until some caller sets the static progress above 0 through setProgress;
 * after that, the start time gates the switch to screen 213 or 201. paint turns progress into a
 * bar width and eases displayedProgress toward it. dispose releases the logo and sets
 * AssetCache.isCaching.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.AssetCache;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameScreen;
import com.taltavik.core.MathUtil;
import com.taltavik.core.Point;
import com.taltavik.core.Selector;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;

public class SplashView extends GameScreen {
    public static boolean splashReady;

    /**
     * Static so that loaders can report through setProgress without an instance; paint treats it
     * as a percentage from 0 to 100.
     */
    static private int progress = 0;
    private int barWidth;
    final int splashDuration = 3000;
    long startTime = 0;
    private boolean splashActive = true;
    private boolean skipRequested = false;
    private int displayedProgress = 0;
    private float smoothing = 1.5f;
    
    int 		barX, barY, barEndX, barHeight, barLeft, barTop, barInnerWidth, barInnerHeight;
    
    private Bitmap	logoSprite;
	private Point 	logoPosition;

    public SplashView() {
        startTime = PlatformService.currentTimeMillis();
        setProgress(0);
        this.stateCode = 202;
        barX = GameController.percentOfWidth(20); barY = GameController.percentOfHeight(80);
        // barEndX ends up as a length of 60% of the width. The inner bar is inset by 1% on each
        // side, giving 58% of the width and 1% of the height.
        barHeight = GameController.percentOfHeight(3); barEndX = GameController.percentOfWidth(80) - barX;
        barLeft = barX + GameController.percentOfWidth(1); barTop = barY + GameController.percentOfHeight(1);
        barInnerWidth = barEndX - GameController.percentOfWidth(2); barInnerHeight = barHeight - GameController.percentOfHeight(2);
        logoSprite = new Bitmap("/Images/GUI/SplashView/company_logo.png");
        logoPosition= new Point( GameController.percentOfWidth(50) - logoSprite.getWidth()/2, GameController.percentOfHeight(50) - logoSprite.getHeight()/2 );
        PlatformService.startRenderLoop();
        splashReady = true;
        Selector.initialize();
    }
    static public void reset(){
    	
    }

	@Override
	public void update(float dt)
	{
		if (progress == 0)
		{
			GameController.preload2();
			return;
		}
		else if (PlatformService.currentTimeMillis() - startTime > splashDuration) {

			// During initialization, isTvDevice() decides between screen 213 and 201. Otherwise
			// progress is put back to 0 on the way out.
			if (GameController.isInitializing ) {
				if (com.taltavik.platform.GameApp.instance.platform.isTvDevice())
					GameController.openScreen(213);
				else
				{
					GameController.openScreen(201);
				}
			} else {
				GameController.openScreen(201);
				Logger.log("changed");
				setProgress(0);
			}
		}
	}
	
    public static void setProgress(int progress) {
        SplashView.progress = progress;
    }


	@Override
	public void paintGUI(PolygonSpriteBatch g) {
		if(skipRequested){
		}
	}

	@Override
	public void paint(PolygonSpriteBatch g) {
		int barWidth;
		// For example, progress 50 with an inner width of 400 px gives 200 px.
		barWidth = progress * barInnerWidth / 100;
		Bitmap.draw(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 255, 255, 255);
		Bitmap.draw(g, logoSprite, logoPosition.x ,logoPosition.y );

		this.barWidth = barWidth;
		// displayedProgress is moved toward the bar width by the smoothing step of 1.5 per paint,
		// so a jump in progress shows gradually.
		displayedProgress	= (int)MathUtil.moveTowards(displayedProgress, this.barWidth, smoothing);
	}

	@Override
	public void onKeyPressed(int id) {
		splashActive = false;
		skipRequested = false;
	}

	@Override
	public void onKeyReleased(int id) {
	}

	@Override
	public void onPointerPressed(int id, int x,  int y) {
	}

	@Override
	public void onPointerReleased(int id, int x,  int y) {
	}

	@Override
	public void onPointerDragged(int id, int x, int y) {

	}

	@Override
	public void onBack() {
		
	}

	@Override
	public void onSwipe(int x, int currentY) {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void dispose() {
		AssetCache.isCaching	= true;
		if(logoSprite!=null){
			logoSprite.dispose();
		}
		logoSprite = null;
		logoPosition= null;
	}

	@Override
	public void onDialogResult(int dialogId, int buttonIndex) {

	}

	@Override
	public void onNamedEvent(int customData, String name) {

	}
}
