/*
 * Wraps a Spine skeleton and its animation state for one game object. Each constructor builds the
 * skeleton from data, flips it on Y and registers a listener. That listener sets a completion flag
 * and forwards animation events to the GameObject and to an optional EventListener. update
 * advances the animation one fixed step per call and returns true once after a cycle completes.
 * Drawing goes through one static renderer shared by all instances.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.core.GameObject;

public class SpineSkeleton {
	public String currentAnimation;
	public int animationId;
	public boolean loop;
	public Skeleton skeleton;
	public AnimationState animationState;
	public AnimationStateData stateData;
	public TextureAtlas		atlas;
	public SkeletonBounds 	bounds		= new SkeletonBounds();
	public SkeletonJson skeletonJson;

	public GameObject eventListener;

	boolean completed;

	private EventListener listener;
	/**
	 * Shared by every instance and re-read from GameApp in each constructor, so the static draw
	 * uses whichever renderer was current at the last construction.
	 */
	static SkeletonRenderer renderer = GameApp.instance.skeletonRenderer;	

	public void onAnimationEnd(int trackIndex, int loopCount) {
		// The loop count is ignored; update consumes and clears the flag.
		completed = true;
	}

	public void onEvent(int trackIndex, com.esotericsoftware.spine.Event event) {
		if (eventListener != null) {
			eventListener.onMessage(event.getInt(), event.getFloat(), event.getString());
		}

		// Also forward to any registered listener
		if (listener != null) {
			listener.onMessage(event.getInt(), event.getFloat(), event.getString());
		}
	}



	public SpineSkeleton(final GameObject eventListener, TextureAtlas atlas, SkeletonData skeletonData) {
		final SpineSkeleton s = this;

		renderer = GameApp.instance.skeletonRenderer;
		this.atlas 	= atlas;

		this.skeleton 	= new Skeleton(skeletonData);
		skeleton.setFlipY(true);

		this.stateData 	= new AnimationStateData(this.skeleton.getData());
		this.animationState = new AnimationState(this.stateData);
		final AnimationState.AnimationStateListener listener = new AnimationState.AnimationStateAdapter() {
			// The loop count is whole cycles played: 3.2 s of track time on a 1 s animation gives
			// 3.
			public void complete(TrackEntry entry) {	s.onAnimationEnd(entry.getTrackIndex(), (int) (entry.getTrackTime() / entry.getAnimationEnd()));	}

			public void event(TrackEntry entry, Event event) {	s.onEvent(entry.getTrackIndex(), event);	}
		};
		this.animationState.addListener(listener);

		completed = false;
		this.eventListener = eventListener;

		// Only this constructor sets currentAnimation; the others leave it null until setAnimation
		// is called.
		currentAnimation = "";
	}
	
	public SpineSkeleton(String path, float scale, final GameObject eventListener) {
		final SpineSkeleton s = this;

		renderer = GameApp.instance.skeletonRenderer;
		// The last path segment names both files: "anim/hero" loads "anim/hero/hero.atlas" and
		// "anim/hero/hero.json". A path with no slash uses itself, so "hero" loads
		// "hero/hero.atlas".
		String dir = path.lastIndexOf("/") == -1 ? path : path.substring(path.lastIndexOf("/") + 1);
		atlas 	= Bitmap.loadAtlas(path + "/" + dir + ".atlas");
		skeletonJson = new SkeletonJson(atlas);
		// Scale is applied while the JSON is read, so it must be set before readSkeletonData.
		skeletonJson.setScale(scale);

		SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal(path + "/" + dir + ".json"));
		
		this.skeleton 	= new Skeleton(skeletonData);
		skeleton.setFlipY(true);

		this.stateData 	= new AnimationStateData(this.skeleton.getData());
		this.animationState = new AnimationState(this.stateData);
		final AnimationState.AnimationStateListener listener = new AnimationState.AnimationStateAdapter() {
			public void complete(TrackEntry entry) {	s.onAnimationEnd(entry.getTrackIndex(), (int) (entry.getTrackTime() / entry.getAnimationEnd()));	}

			public void event(TrackEntry entry, Event event) {	s.onEvent(entry.getTrackIndex(), event);	}
		};
		this.animationState.addListener(listener);

		completed = false;
		this.eventListener = eventListener;
	}

	public SpineSkeleton(String atlasPath, String path, float scale, final GameObject eventListener) {
		final SpineSkeleton s = this;

		renderer = GameApp.instance.skeletonRenderer;
		// Atlas and skeleton JSON come from two explicit paths rather than the directory naming
		// rule.
		atlas 	= Bitmap.loadAtlas(atlasPath);
		skeletonJson = new SkeletonJson(atlas);
		skeletonJson.setScale(scale);

		SkeletonData skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal(path));
		
		this.skeleton 	= new Skeleton(skeletonData);
		skeleton.setFlipY(true);

		this.stateData 	= new AnimationStateData(this.skeleton.getData());
		this.animationState = new AnimationState(this.stateData);
		final AnimationState.AnimationStateListener listener = new AnimationState.AnimationStateAdapter() {
			public void complete(TrackEntry entry) {	s.onAnimationEnd(entry.getTrackIndex(), (int) (entry.getTrackTime() / entry.getAnimationEnd()));	}

			public void event(TrackEntry entry, Event event) {	s.onEvent(entry.getTrackIndex(), event);	}
		};
		this.animationState.addListener(listener);

		completed = false;
		this.eventListener = eventListener;
	}

	public void setAnimation (String name, boolean loop) {
		currentAnimation = name;
		// Plays on track 0, replacing whatever was there; unlike setAnimationById it leaves loop
		// and animationId untouched.
		animationState.setAnimation(0, name, loop);
	}

	public void setAnimationById (int id, boolean loop) {
		this.loop = loop;
		this.animationId = id;
		// The id is the name hash of the animation; an unknown id changes nothing.
		for (Animation animation : skeleton.getData().getAnimations()) {
			// The first animation whose name gives this stringHash wins, so of two names with
			// equal hashes the later one cannot be reached by id.
			if (PlatformService.stringHash(animation.getName()) == id) {
				animationState.setAnimation(0, animation, loop);
				break;
			}
		}
	}

	public boolean update() {
		skeleton.updateWorldTransform();
		// The step is a fixed 1/60 s regardless of real frame time, so playback speed follows the
		// call rate; several completions between calls still yield a single true.
		animationState.update(0.016666668F);
		animationState.apply(this.skeleton);
		bounds.update(this.skeleton, true);

		if (completed == true) {
			completed = false;
			return true;
		}

		return false;
	}

	public static void draw(PolygonSpriteBatch spriteBatch, Skeleton skeleton) {
		renderer.draw(spriteBatch, skeleton);
	}

	/**
	 * dispose frees only the atlas, and release only drops the skeleton reference; update needs
	 * the skeleton, so it must not follow release.
	 */
	public void dispose() {		  atlas.dispose();		}
	public void setListener(EventListener listener) {		this.listener = listener;	}
	public void release(){
		skeleton=null;
	}
}
