package com.taltavik.core;

import com.esotericsoftware.spine.Bone;
import com.taltavik.platform.SpineSkeleton;

public class BoneController extends Layer {
	
	Bone bone;
	
	public BoneController(GameObject o, SpineSkeleton skeleton) {
		owner = o;
		spine = skeleton;
		// From here on, the owner receives this skeleton's events.
		spine.eventListener = owner;
		bone = spine.skeleton.getRootBone();
	}

	@Override
	public void setActive(int column, boolean forceNew, int cycles) {
		// Restart the animation when it changes, or when asked to while unchanged
		if ((currentAnim == column && forceNew) || currentAnim != column) {
			// A cycles value of 1 passes false, and any other value passes true.
			spine.setAnimationById(column, cycles == 1 ? false : true);
			this.cycles = cycles;
		}
		currentAnim = column;
	}


	@Override
	public void update() {
		// Follow the owner's position and rotation
		spine.skeleton.setX(owner.position.x);
		spine.skeleton.setY(owner.position.y);
		bone.setRotation(-owner.rotation);

		// A cycles value below 0 suppresses the onAnimationEnd callback even when spine.update() returns
		// true.
		if (spine.update() && cycles > -1)
			owner.onAnimationEnd(currentAnim);
	}

	@Override
	public int getFrameWidth() {
		return 100;
	}

	@Override
	public int getFrameHeight() {
		return 95;
	}


}
