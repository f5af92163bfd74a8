/*
 * Base for store popups driven by a Spine skeleton: it plays entry, idle and exit animations,
 * hit-tests skeleton bounding boxes, and routes touches, dialog results and animator messages to
 * abstract hooks. Subclasses must set animator and hitTester before setState or update is called,
 * since both use them. Each update advances the animation, reacts to a finished one, refreshes the
 * bounds and then calls onUpdate. render draws the skeleton and then the subclass content on top
 * of it.
 */
package com.taltavik.popups;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.GameObject;
import com.taltavik.core.SkeletonHitBox;
import com.taltavik.platform.EventListener;
import com.taltavik.platform.IteratorWrapper;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SimpleList;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.store.StoreScreen;
import com.taltavik.store.StoreView;
import com.taltavik.stuntextreme.TargetManager;

public abstract class PopupScreen extends GameObject implements EventListener {
	protected SpineSkeleton animator;
	/**
	 * Maps touch coordinates to bounding-box attachment names; its bounds are current only after
	 * update has run updateBounds.
	 */
	protected SkeletonHitBox hitTester;
	/**
	 * Indexed by state number 0 to 2. These hashes are what onAnimationEnd compares against finished
	 * animation ids.
	 */
	int[] stateIds = {PlatformService.stringHash("entry"), PlatformService.stringHash("idle"), PlatformService.stringHash("exit")};
	protected int currentState;
	SimpleList<com.taltavik.core.EventListener> buttons = new SimpleList<com.taltavik.core.EventListener>();
	/**
	 * Store item the popup is about; subclasses pass it to the StoreManager lookups.
	 */
	protected int itemId;
	protected StoreScreen storeScreen;

	protected PopupScreen(int itemId, StoreScreen storeScreen) {
		this.itemId = itemId;
		this.storeScreen = storeScreen;
	}

	public void selectBuyBox() {
		// Order matters: the current target list is passed to queueTargets before reset, and this
		// popup's bounding boxes are added only after that.
		TargetManager.queueTargets(TargetManager.targets);
		TargetManager.reset();
		TargetManager.addBoundingBoxes(hitTester, true);
		final IteratorWrapper<com.taltavik.core.EventListener> iterator = TargetManager.getTargets().iterator();
		while (iterator.advance()) {
			final com.taltavik.core.EventListener target = iterator.getCurrent();
			// The first target whose toString is "buybox" gets focus; if none matches, no target
			// is focused here.
			if (target.toString().equals("buybox")) {
				TargetManager.focusTarget(target);
				break;
			}
		}
	}

	public void render(PolygonSpriteBatch g) {
		SpineSkeleton.draw(g, animator.skeleton);
		renderContent(g);

	}

	protected abstract void renderContent(PolygonSpriteBatch g);

	/**
	 * The animation advances first, so a state change from onAnimationEnd happens before the bounds update
	 * and the subclass update.
	 */
	public void update() {
		if (animator.update()) {
			onAnimationEnd(animator.animationId);
		}
		hitTester.updateBounds();
		onUpdate();
	}

	protected abstract void onUpdate();

	public void dispatchTouchDown(int pointer, int x, int y) {
		onTouchDown(pointer, x, y);
	}

	public void dispatchTouchUp(int pointer, int x, int y) {
		onTouchUp(pointer, x, y);
	}

	public void dispatchTouchDragged(int pointer, int x, int y) {
		onTouchDragged(pointer, x, y);
	}

	protected abstract void onTouchDown(int pointer, int x, int y);

	protected abstract void onTouchUp(int pointer, int x, int y);

	protected abstract void onTouchDragged(int pointer, int x, int y);

	public abstract void onPress(int id);

	public abstract void onEvent(int id, float value, String message);

	public abstract void onDialogResult(int result);

	// 0 = entry, 1 = idle, 2 = exit
	public void setState(int state) {
		// Values other than 0, 1 and 2 only store currentState and leave the animation unchanged.
		// Entry also focuses the buy box, which needs hitTester set. Exit calls
		// TargetManager.refresh before its animation starts.
		currentState = state;
		switch (state) {
			case 0:
				setAnimation(stateIds[state], false);
				selectBuyBox();
				break;
			case 1:
				setAnimation(stateIds[state], true);
				break;
			case 2:
				TargetManager.refresh();
				setAnimation(stateIds[state], false);
				break;
		}

	}

	private void setAnimation(int id, boolean loop) {
		animator.setAnimationById(id, loop);
	}

	@Override
	public void onAnimationEnd(int animationId) {
		// When entry ends, looping idle starts without changing currentState. When exit ends, the
		// store overlay is cleared. Any other finished id, such as a subclass press animation,
		// goes to onPress.
		if (animationId == stateIds[0]) {
			setAnimation(stateIds[1], true);
		} else if (animationId == stateIds[1]) {
			// the idle animation needs no handling
		} else if (animationId == stateIds[2]) {
			StoreView.setOverlay(null);
		} else {
			onPress(animationId);
		}

	}

	@Override
	public void onMessage(int id, float value, String name) {
		onEvent(id, value, name);
	}
}
