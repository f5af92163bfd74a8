/*
 * Button-like sprite driven by a Spine skeleton, whose four event ids pick the animations for
 * states 0 to 3. loadEventIds must run before setState, and skeleton and hitBox must be set before
 * setPosition or update, since both use them. A hit in contains enters state 2. When that
 * animation ends, onAnimationEnd notifies the listener's onPrimary, returns to the looping state 1
 * and calls onFinished; state 0 ends into state 1, and state 3 ends with onSecondary. Bounds
 * follow the hit box rather than width and height.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.AnimationListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.stuntextreme.GameController;

public class SpineSprite extends GameSprite implements AnimationListener {
   
    private int[] eventIds;
    protected SpineSkeleton skeleton;
	protected SkeletonHitBox hitBox;
	protected Bone bone;
    protected int state;
    protected int animIndex;
    public String label;
    /**
     * Bits 0x04, 0x08 and 0x10 copy scale, rotation and colour from bone onto this skeleton during
     * update.
     */
    protected short flags = 0;
    /**
     * While positive, update and render return at once; each update subtracts 16.6666, so a value
     * of 50 skips four calls.
     */
    public float hideTimer = 0;
    
	protected SpineSprite(int id) {
		super(id);
	}
	
	@Override
	public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
   
        skeleton.skeleton.setPosition(x, y);
		hitBox.updateBounds();
        
        // Bounds are read from the hit box after it has been updated for the new position.
        left   = (int) hitBox.getMinX();
        right  = (int) hitBox.getMaxX();
        top    = (int) hitBox.getMinY();
        bottom = (int) hitBox.getMaxY();
    }	
	
	@Override
	public void update() {
        if(hideTimer > 0){
            hideTimer -= 16.6666f;
            return;
        }
        
		if(flags!=0 && bone!=null){
			if((flags & 0x04) != 0)
				skeleton.skeleton.getRootBone().setScale(bone.getScaleX(), bone.getScaleY());
			
			if((flags & 0x08) != 0)
				skeleton.skeleton.getRootBone().setRotation(bone.getRotation());
			
			if((flags & 0x10) != 0)
				skeleton.skeleton.setColor(bone.getSkeleton().getColor());
		}
		
        // 9999 marks the setup pose, which needs no skeleton update.
        if (animIndex != 9999) {
            skeleton.update();
			hitBox.updateBounds();
        }
    }
	
	@Override
	public void render(PolygonSpriteBatch g) {
        if(hideTimer > 0){
            return;
        }
        
		SpineSkeleton.draw(g, skeleton.skeleton);
		hitBox.draw(g, Point.origin);
		if (label != null) Bitmap.drawText(g, label, left, getY());
	}
	 
	@Override
	public boolean contains(int x, int y) {
		// A hit test has side effects: a hit starts state 2 and plays the click sound.
		boolean contains = hitBox.containsPoint(x, y);
        if (contains) {
            setState(2);
            GameController.playClickSound();
        }
        return contains;
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	@Override
	public void release() {
		hitBox = null;
        skeleton = null;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void advanceFrame() {
		
	}

	public int[] loadEventIds(String[] strings) {
		// strings needs at least four entries; a null entry maps to 9999, which playAnimation
		// turns into the setup pose.
		eventIds = new int[]{
            (strings[0])!=null ? PlatformService.stringHash(strings[0]) : 9999,
            (strings[1])!=null ? PlatformService.stringHash(strings[1]) : 9999,
            (strings[2])!=null ? PlatformService.stringHash(strings[2]) : 9999,
            (strings[3])!=null ? PlatformService.stringHash(strings[3]) : 9999
        };
        
		return eventIds;
	}
	
	public void setState(int state) {
        this.state = state;
        // Other state values are stored without starting an animation.
        switch (this.state) {
	        case 0:
	        	playAnimation(eventIds[0], false);
	        	break;
	        case 1:
	        	playAnimation(eventIds[1], true);
	        	break;
            case 2:
            	playAnimation(eventIds[2], false);
            	break;
            case 3:
            	playAnimation(eventIds[3], false);
            	break;
        }        
    }
    
    @Override
    public void onAnimationEnd(int animationId) {
    	// Ids are checked in order, so if two states share an id, such as two 9999 entries, only
    	// the first matching branch runs.
    	if (animationId == eventIds[0]) {
			setState(1);
		} else if (animationId == eventIds[1]) {
			// Nothing
		} else if (animationId == eventIds[2]) {
			if(listener != null){
				listener.onPrimary(this);
			}
			setState(1);
			onFinished();
		} else if (animationId == eventIds[3]) {
			if(listener != null){
				listener.onSecondary(this);
			}
		}
	}
    
    /**
     * Called after the state 2 animation has ended; empty by default, subclasses may override.
     */
    public void onFinished() {
    	// Nothing
    }

	@Override
	public void onMessage(int event, float arg, String extra) {
		
	}

	private void playAnimation(int animationId, boolean loop) {
        if (animationId == 9999) {
       skeleton.skeleton.setToSetupPose();
    } else skeleton.setAnimationById(animationId, loop);
		// animIndex records the id, so 9999 stops skeleton updates in update.
		animIndex = animationId;
    }
	
	public void translate(float x, float y) {
		// Moves relative to the current position, recomputing the bounds through setPosition.
		setPosition(this.x+x, this.y+y);
	}
	
    public int getState() {
    	return state;
    }
}
