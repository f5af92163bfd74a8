/*
 * A stunt-bike rider: every frame update() moves it along the current slope, applies gravity,
 * snaps it onto tile height maps, scrolls the tile map so the rider stays inside a screen band,
 * and then drives Spine animations, engine sounds, nitrous, stunt scoring and crash recovery. Many
 * flags are shared between the update steps and the callbacks onCollide, onMessage and
 * onAnimationEnd, so the order of calls inside update() matters: later steps read flags that
 * earlier steps set in the same frame. The skeleton data and atlas are static, reloaded by every
 * construction and disposed by release(). Lane, tilt and stunt offsets are added to position.y
 * only around layer.update() and removed afterward.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.core.AnimationTrack;
import com.taltavik.core.BoneController;
import com.taltavik.core.GameManager;
import com.taltavik.core.GameObject;
import com.taltavik.core.MathUtil;
import com.taltavik.core.Point;
import com.taltavik.core.Rect;
import com.taltavik.core.TileMap;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Player extends GameObject {

    public static Skin currentSkin = null;
    /**
     * Pixels the tile map scrolled horizontally this frame. updateHorizontalScroll zeroes it each
     * frame, then sets it to how far the rider went past scrollStartX (positive) or fell short of
     * leftScrollLimit (negative).
     */
    public static int cameraShiftX;
    /**
     * Shared by every Player. loadSkeleton replaces atlas and skeletonData on each construction,
     * and release() disposes the atlas and clears both for all instances at once.
     */
    public static TextureAtlas atlas;
    public static SkeletonData skeletonData;
    /**
     * Cap applied at the end of accelerate. Without nitrous, updateSpeed pulls any speed above it
     * back toward topSpeed - 1, and applyGravity's slope-edge case tests the band between those
     * two values.
     */
    public static int topSpeed = 25;
    /**
     * Speed that updateSpeed eases toward while isNitrousActive() holds, in place of targetSpeed.
     */
    public static int boostSpeed = 35;
    /**
     * chargeNitrous adds this divided by 60 per frame during a stunt loop: 4.2 / 60 = 0.07 per
     * frame, so about 4.2 every 60 frames.
     */
    public static float nitrousAcceleration = 4.2f;
    /**
     * Upper bound for nitrousAmount, enforced by chargeNitrous and updateRecovery; reset() refills
     * the tank to it.
     */
    public static int maxNitrous = 33;
    /**
     * Screen x below which updateHorizontalScroll scrolls the map back and pins the rider there,
     * as long as scrollX is above 0 and the integer part of speed is not zero.
     */
    public static int leftScrollLimit = GameController.percentOfHeight(0);
    public static float edgeMargin = GameManager.screenWidth * 10 / 100;

    /**
     * Screen x the rider is held at while the map scrolls forward. updateHorizontalScroll moves it
     * toward cameraTargetY each frame, and resetScrollState and resetStatics put it back at
     * percentOfWidth(10).
     */
    public static float scrollStartX = GameController.percentOfWidth(10);
    /**
     * Vertical scroll applied this frame by updateVerticalScroll; it stays zero while the rider is
     * inside the smoothMinY..smoothMaxY band.
     */
    public static float verticalScrollDelta = 0;

    /**
     * Lane offset added to position.y around layer.update(). Each updateHeadOffset call steps it
     * by 2 toward targetOffset.
     */
    public float currentOffset;
    /**
     * Offset for the lane in collisionTarget, set by computeTargetOffset: lane 1 is -140, 2 is
     * -95, 3 is -50 and 4 is -10.
     */
    public float targetOffset;
    /**
     * position.y captured while the offsets are applied; savedDrawY takes the same value so paint
     * draws the flame at the shifted height.
     */
    public float snapshotY;
    /**
     * Frame counters that roll over after 61 frames and then raise collectedCount and attemptCount
     * by one.
     */
    int distanceTicks;
    int timeTicks;
    /**
     * stuntTickCount counts frames spent in a trick animation and stuntBonus the points those
     * frames earned; accumulateStunts pays stuntBonus out when the trick ends.
     */
    public int stuntTickCount;
    public float stuntBonus;
    /**
     * Signed rotation gathered by applyRotation during a free jump. Reversing the steering
     * direction clears it, and passing ±360 counts as a full flip.
     */
    public float rotationAccum;
    /**
     * Speed at the last change greater than 1 in either direction; updateMovementFlags measures
     * the trend from it.
     */
    float lastHeight;

    /**
     * Speed trend flags. rising is set after speed gains more than 1 over lastHeight, falling
     * after it drops more than 1, and both clear when the integer parts of speed and lastHeight
     * match.
     */
    public boolean rising;
    public boolean falling;

    /**
     * Tile at position.x, 10 pixels above bounds.top, sampled by checkGroundCollision for ground
     * snapping and for the slope angle.
     */
    MapTile headTile;

    /**
     * Bone "bone8" found by updateHeadBone; update() rescales it for the selected skin each frame.
     */
    private Bone headBone;
    /**
     * Set when an air stunt starts, so only one stunt can start per jump; cleared whenever the
     * rider snaps to the ground.
     */
    private boolean wasAirborne;
    /**
     * Set by startJump. While it holds, applyGravity adds 0.7 instead of 0.4 times speedFactor,
     * and updateRotation keeps jumpRotation instead of aligning the bike to the ground.
     */
    private boolean isJumping;
    /**
     * Latched once groundSample is an ignored tile; activateStunt requires it before it starts an
     * air stunt.
     */
    private boolean landedOnGround;
    /**
     * rotation3 at take-off, which updateRotation holds while isJumping and steering is not
     * active.
     */
    private float jumpRotation;
    /**
     * Frames spent falling while airborne. playLandingAnim picks landingNoMove5 for up to
     * softLandingFrames (41) and landingNoMove4 for more.
     */
    private float airborneFrames;
    /**
     * Set when a wheelie animation ends. It lets updateBalance tilt the rider and lets
     * applyGravity's special-tile path end the wheelie.
     */
    private boolean stuntQueued;
    /**
     * Bone "stuntBalanceBone", which updateBalance rotates to balanceAngle every frame.
     */
    private Bone balanceBone;
    private float balanceAngle;
    /**
     * Frames since an air stunt began falling; applyGravity uses the lighter 0.1 gravity for its
     * first 17 frames.
     */
    private int stuntTicks;
    /**
     * Consecutive frames with throttle or stunt held; updateIdleTimeout fires a boost after more
     * than idleTimeout of them.
     */
    private int idleTicks;
    /**
     * Frames spent stunned; on the 121st frame isStunned ends and the count restarts.
     */
    private int stunnedTicks;
    /**
     * Sprite animation for the flame behind the bike. paint draws it and update() advances it, but
     * only while flameVisible is set.
     */
    private AnimationTrack flameEffect;
    /**
     * Reward flags raised by onAnimationEnd and paid by awardPendingStars in the next update.
     * spinOut clears all three, so a spin-out forfeits rewards that have not been paid yet.
     */
    private boolean pendingGroundStuntStars;
    private boolean pendingRailingStars;
    private boolean pendingJumpStuntStars;
    private float savedDrawY;

    /**
     * Engine-sound chain flags, including engineIdling and engineStartingFromZero below. Each flag
     * is set together with starting its sound. clearPendingAnims, clearLandingStates and
     * clearAllStates stop the sounds and clear the flags together, so a flag and its sound stay in
     * step.
     */
    private boolean engineStarting;
    private boolean engineRunning;
    private boolean engineCoolingDown;
    private boolean pendingSlideAnim;

    /**
     * Steering state used by updateSteering: steerActive marks input held this frame, and
     * nearVertical freezes the automatic drift.
     */
    boolean steerActive;
    boolean nearVertical;
    float lastRotation;
    /**
     * Set by jumpOff and cleared on ground contact; updateRotation lets steering turn the bike
     * only while it holds.
     */
    boolean jumpPending;
    /**
     * currentOffset at the moment a lane change starts; updateLandingFlag compares the remaining
     * distance against half of the full change.
     */
    float previousTargetOffset;

    /**
     * Copied from GameConstants.fastRecoveryEnabled on reset and on crash. It selects fallFarFast
     * over fallFarSlow and lets onMessage switch a slow fall to the fast one.
     */
    public boolean flipEnabled;
    /**
     * Tile taken by applyGravity each frame at position.x and bounds.top plus half of the coming
     * fall step.
     */
    private MapTile groundSample;
    /**
     * Bones "bone5" and "bone3", turned each frame by updateWheelAngles.
     */
    private Bone rearWheelBone;
    private Bone frontWheelBone;
    private boolean engineIdling;
    private boolean engineStartingFromZero;
    /**
     * impactFlag marks a 316 collision for a single frame. impactHandled stops updateStateSounds
     * from reacting to the same impact twice.
     */
    private boolean impactHandled;
    private boolean impactFlag;
    /**
     * Screen x target for scrollStartX, set to percentOfWidth(nitrousLevel).
     */
    private int cameraTargetY;
    /**
     * Frames without nitrous; after 60 of them the camera target is reset.
     */
    private int cameraIdleTicks;
    /**
     * Set when a spinning rider touches ground tiles; updateSpeed then forces speed to -10.
     */
    private boolean slipping;
    /**
     * True only when checkGroundCollision snapped onto the surface this frame while not rising; it
     * is cleared at the start of every check.
     */
    private boolean wasOnGround;
    /**
     * Raised by a 316 collision. updateSpeed applies the bounce, and update() clears the flag
     * afterward.
     */
    private boolean bounceNext;
    /**
     * Degrees per frame added to rotation3 while spinning out. spinOut sets ±15, and the value
     * turns negative when the rider slips on ground.
     */
    private float spinVelocity;
    /**
     * Whether the flame is drawn, controlled by updateFlame.
     */
    private boolean flameVisible;
    /**
     * Set when animation 0 ends; it keeps the flame hidden until a non-landing animation clears
     * it.
     */
    private boolean jumpHeld;
    /**
     * Set by checkGroundCollision on contact with a steep downslope; applyGravity may then force
     * velocity.y to 50.
     */
    private boolean onSlopeEdge;

    /**
     * Bike angle in degrees, copied into rotation by paint. paint resets it to 0 once it goes
     * beyond ±360.
     */
    public float rotation3;
    float frameDelta;
    /**
     * Forward speed in pixels per frame before speedFactor; applyMovement turns it into
     * velocity.x.
     */
    public float speed;
    /**
     * Target that updateSpeed eases speed toward when nitrous is off. updateSpeed recomputes it
     * every frame from the slope, so a value written elsewhere lasts only until then.
     */
    public int targetSpeed;
    /**
     * Accumulated wheel angles; updateWheelAngles resets each to 0 once it passes -360.
     */
    float rearWheelAngle;
    float frontWheelAngle;
    /**
     * Set by ground snapping, either in checkGroundCollision or on a special tile in applyGravity;
     * cleared by jumpOff and by ignored tiles.
     */
    public boolean onGround;
    /**
     * True from reset until the first onMessage during spawnNoMove starts the run at speed 15.
     */
    public boolean isSpawning;
    /**
     * 30 or 45 on downslopes, -30 or -45 on upslopes, and 0 on flat ground or in the air; it is
     * cleared at the start of every checkGroundCollision.
     */
    int slopeAngle;
    /**
     * Per-frame easing rate toward targetSpeed, chosen by updateGravityScale; a bounce sets it to
     * 2.
     */
    float gravity;
    /**
     * Fuel from 0 to maxNitrous, drained by decayNitrous and refilled by chargeNitrous and
     * updateRecovery.
     */
    public float nitrousAmount;
    /**
     * Head bone position relative to the skeleton origin, captured once by updateHeadBone for
     * skins 2 to 5.
     */
    Point headPosition;
    /**
     * Index of the last air stunt, cycling 1 to 5 and then 0. initBones sets it to 0, so the first
     * startStunt picks index 1.
     */
    int stuntIndex;

    ///player state variables
    private float boostedSpeed = 10;
    private int stuntWindow = 20;
    /**
     * The check is idleTicks > 6, so the seventh consecutive frame of held input fires the boost.
     */
    private long idleTimeout = 6;
    private float softLandingFrames = 41;
    /**
     * Cleared while an air stunt plays so the tilt animations cannot replace it; restored when the
     * stunt's end part finishes.
     */
    private boolean canSwitchStunt = true;
    /**
     * Scale for movement, gravity and speed easing. It starts at 0.5, but reset() sets it to 1.
     */
    private float speedFactor = 0.5f;
    public boolean isStunned = false;
    /**
     * -999 means no request. activateNitrous sets another value, which update() consumes at the
     * start of the next frame.
     */
    private int pendingAnimId = -999;
    /**
     * Counts the refill frames after a full flip. maxRotationRecoverTicks is the last tick that
     * still refills, so there are 31 refill frames.
     */
    private int rotationRecoverTicks = 0;
    private int maxRotationRecoverTicks = 30;
    /**
     * -1 means no roll yet in this airborne phase. A roll of 0 forces steerDirection to -1 once
     * and then becomes -2 so it is not repeated; resetSteering returns it to -1.
     */
    int randomSteerRoll = -1;
    int steerDirection = 1;
    /**
     * Percent of screen width that feeds cameraTargetY; it is capped at 10.
     */
    int nitrousLevel = 10;
    /**
     * Vertical scroll bands. The grounded values are the targets on the ground, the current values
     * are this frame's targets, and the smooth values form the band actually used for scrolling,
     * moving toward the current values by 4 per frame.
     */
    public int groundedMinY = GameController.percentOfHeight(80);
    public int groundedMaxY = GameController.percentOfHeight(100);
    public int currentMinY = GameController.percentOfHeight(80);
    public int currentMaxY = GameController.percentOfHeight(100);
    public int smoothMinY = GameController.percentOfHeight(80);
    public int smoothMaxY = GameController.percentOfHeight(100);

    private Game world;
    /**
     * Countdown started with timeFreezeDuration; accumulateDistance stops counting while it runs.
     */
    public CountdownTimer jumpController;


    /**
     * Compared against GameController.getSelectedSkin() to choose the head scale and offset.
     */
    public enum Skin {
        SKIN_0,
        SKIN_1,
        SKIN_2,
        SKIN_3,
        SKIN_4,
        SKIN_5
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // A value beyond one turn jumps straight back to 0 instead of wrapping.
        if(rotation3>360 || rotation3<-360){
            rotation3=0;
        }
        rotation = rotation3;
        SpineSkeleton.draw(polygonSpriteBatch, layer.spine.skeleton);

        // The flame sits 30 pixels left of x, less flameEffect.getFrameWidth().
        float flameX = position.x - flameEffect.getFrameWidth() - 30;
        // The flame is drawn only on the ground, at savedDrawY, which update() captured while the
        // lane offset was applied.
        if (flameVisible && onGround) {
            Bitmap.draw(polygonSpriteBatch, flameEffect.frames[flameEffect.currentAnim][flameEffect.currentFrame], flameX, savedDrawY, 0, 0, rotation3, 1, 1);
        }
    }

    /**
     * Must run before updateHeadBone, which writes into headPosition.
     */
    public void createHeadPosition() {
        headPosition = new Point();
    }

    /**
     * The atlas path depends on the selected skin, but every skin reads the same skeleton binary,
     * so skins share bones and animations and differ only in their atlas. The scale of 0.3 applies
     * as the binary is read.
     */
    public static void loadSkeleton() {
        String dirname = "player/" + GameController.getSelectedSkin() + "/skeleton";
        atlas = Bitmap.loadAtlas(dirname + ".atlas");
        SkeletonBinary binary = new SkeletonBinary(atlas);
        binary.setScale(0.3f);
        skeletonData = binary.readSkeletonData(Gdx.files.internal("player/skeleton" + ".skel"));
    }


    /**
     * playerType becomes the starting lane: 1 to 4 picks an offset, and any other value leaves
     * targetOffset at its default 0. initBones must create layer before snapHeadOffset and
     * updateHeadBone use it, and position must exist before snapHeadOffset adds the offset.
     */
    public Player(Game world, int playerType) {

        this.stateCode = 300;
        this.world = world;
        this.collisionTarget = playerType;
        createHeadPosition();
        initBones();
        this.position = new Point();
        this.velocity = new Point();
        snapHeadOffset();
        bounds = new Rect(this, originX, originY);
        bounds.setAroundObject(this, originX, originY);
        jumpController = new CountdownTimer(GameConstants.timeFreezeDuration);
        updateHeadBone();
    }

    /**
     * Loads fresh static skeleton data, wraps it in a BoneController, and looks up the wheel and
     * balance bones by name. A missing bone is only logged here.
     */
    private void initBones() {
        loadSkeleton();
        layer = new BoneController(this, new SpineSkeleton(null, atlas, skeletonData));
        rearWheelBone = layer.spine.skeleton.findBone("bone5");
        frontWheelBone = layer.spine.skeleton.findBone("bone3");
        balanceBone = layer.spine.skeleton.findBone("stuntBalanceBone");

        stuntIndex = 0;

        if (rearWheelBone == null)
            Logger.log(" ============= ERROR: REAR WHEEL BONE NOT FOUND =============");

        if (frontWheelBone == null)
            Logger.log(" ============= ERROR: REAR WHEEL BONE NOT FOUND =============");

        if (balanceBone == null)
            Logger.log(" ============= ERROR: STUNT BALANCE BONE NOT FOUND =============");

        flameEffect = new AnimationTrack(this);
        flameEffect.loadSprites(Effects.flameSprites, 500);
    }

    /**
     * Puts the rider back into the spawn state: zero speed, full nitrous, all stunt and sound
     * flags cleared, sounds stopped, camera, background and spawn reset, the startPoint animation
     * set, and the scroll and height bands restored.
     */
    public void reset() {
        this.velocity.y = 3;
        this.rotationAccum = 0;
        this.targetSpeed = 0;
        this.speed = this.targetSpeed;
        // lastHeight starts equal to speed (0), so the trend flags start level.
        this.lastHeight = this.speed;
        this.rotation3 = 0;
        this.world.cameraLocked = false;
        this.flipEnabled = GameConstants.fastRecoveryEnabled;
        this.world.resetCounter = 0;
        this.nitrousAmount = maxNitrous;
        this.balanceAngle = 0;
        isCollidable = false;
        world.nitrousActive = false;
        this.isJumping = false;
        this.hasCollided = false;
        rotationRecoverTicks = 0;
        stuntBonus = 0;
        stuntTickCount = 0;

        world.resetCamera();

        this.isSpawning = true;
        wasOnGround = false;
        onSlopeEdge = false;
        bounceNext = false;
        onGround = false;
        wasAirborne = false;
        spinVelocity = 0;
        jumpPending = false;
        slipping = false;
        isStunned = false;
        canSwitchStunt = true;
        this.world.inputLocked = false;
        pendingJumpStuntStars = false;
        pendingRailingStars = false;
        pendingGroundStuntStars = false;

        GameSounds.stopAllSounds();
        resetTimeTicks();

        rising = false;
        falling = false;
        engineStarting = false;
        engineRunning = false;
        engineCoolingDown = false;
        pendingSlideAnim = false;
        engineIdling = false;
        impactFlag = false;
        engineStartingFromZero = false;

        isSolid = false;
        isActive = false;
        flameVisible = false;
        this.world.throttleHeld = false;
        this.world.stuntHeld = false;

        // The background is aligned by the percentage of map height that the bottom screen edge
        // has reached: scrollY + screenHeight out of pixelHeight.
        int level = GameController.toPercent(world.tileMap.scrollY + GameManager.screenHeight, world.tileMap.pixelHeight);
        this.world.background.alignBottom(level);

        this.layer.setActive(GameConstants.startPointAnim, false, -1);
        this.world.resetSpawn();


        resetSpeedFactor();
        resetScrollState();
        resetHeightBounds();

        distanceTicks = 0;
        stunnedTicks = 0;
        airborneFrames = 0;
    }

    @Override
    public void update(float timeStep) {

        if (pendingAnimId != -999) {
            startEngine();
            layer.setActive(GameConstants.pushNitroAnim, false, 1);

            pendingAnimId = -999;
        }


        // Head scale is applied every frame: 1.8 for SKIN_1 and 1.5 otherwise. Skins 2 to 5 also
        // place the head 30 pixels right of the position captured by updateHeadBone.
        if (headBone != null) {
            if (GameController.getSelectedSkin() == Skin.SKIN_1)
                headBone.setScale(1.8f, 1.8f);

            else
                headBone.setScale(1.5f, 1.5f);

            if (GameController.getSelectedSkin() == Skin.SKIN_3 || GameController.getSelectedSkin() == Skin.SKIN_4
                    || GameController.getSelectedSkin() == Skin.SKIN_5 || GameController.getSelectedSkin() == Skin.SKIN_2) {
                headBone.setPosition(headPosition.x + 30, headPosition.y);
            }
        }

        this.frameDelta = timeStep;

        // applyMovement advances x and may launch a jump, and applyGravity then integrates that
        // jump and probes the ground in the same frame.
        applyMovement();
        applyGravity();

        // Any exception from the ground check, such as an array lookup outside tiles, ends the
        // frame and opens screen 201.
        try {
            checkGroundCollision();
        } catch (Exception e) {
            GameController.openScreen(201);
            return;
        }

        // Scrolling runs after collision, so the rider is re-pinned to the screen band from its
        // settled position.
        updateHorizontalScroll();
        updateVerticalScroll();

        updateWheelAngles();
        updateBalance();
        updateNitrousState();
        updateSpeed();
        updateRotation();
        updateCounters();
        updateEngineSound();
        updateFlame();
        updateLandingFlag();

        awardPendingStars();

        // bounceNext and impactFlag last one frame; updateSpeed and updateStateSounds have already
        // read them by this point.
        if (bounceNext) {
            bounceNext = false;
        }

        if (impactFlag) {
            impactFlag = false;
        }

        updateRecovery();

        // Bounds are rebuilt after all movement and then widened 15 pixels to the left.
        bounds.setAroundObject(this, originX, originY);
        bounds.left -= 15;

        // The tilt, lane and stunt offsets are added, layer.update() runs with the shifted
        // position, and the offsets are then removed in reverse order. Both updateHeadOffset calls
        // step currentOffset, so it can move up to 4 per frame, and while it is changing the
        // amount removed is not the amount added.
        applyTiltOffset(1);
        updateHeadOffset(1);
        applyStuntPush(1);

        layer.update();

        applyStuntPush(-1);
        updateHeadOffset(-1);
        applyTiltOffset(-1);

        // The flame animation advances only while it is visible.
        if (flameVisible) {
            flameEffect.update();
        }
    }

    /**
     * Ground stunt or railing rewards take priority. A jump stunt reward raised in the same frame waits until
     * the next one.
     */
    private void awardPendingStars() {
        if (pendingGroundStuntStars || pendingRailingStars) {
            // Both rewards add stuntReward to a base constant and scale the sum by starMultiplier:
            // ground and railing tricks use stateDriving, air stunts stateFalling.
            StarCounter.addStars(((GameConstants.stateDriving + GameConstants.stuntReward)) * GameConstants.starMultiplier);
            pendingRailingStars = false;
            pendingGroundStuntStars = false;
        } else if (pendingJumpStuntStars) {
            StarCounter.addStars(((GameConstants.stateFalling + GameConstants.stuntReward)) * GameConstants.starMultiplier);
            pendingJumpStuntStars = false;
        }
    }

    /**
     * Each counter is tied to 60-frame periods and runs once per frame.
     */
    private void updateCounters() {
        updateAirTicks();
        accumulateDistance();
        updateStunnedTimer();
        accumulateTime();
        accumulateStunts();
    }

    /**
     * While spinning out on a slope, the drawn skeleton is shifted by 30 pixels: right on
     * downslopes (positive angle) and up on upslopes. update() applies it with +1 before
     * layer.update() and undoes it with -1 afterward.
     */
    private void applyStuntPush(int step) {
        if (isSolid && slopeAngle > 0) this.position.x += step * 30;
        else if (isSolid && slopeAngle < 0) this.position.y -= step * 30;
    }


    /**
     * Steps currentOffset by 2 toward the lane's target. collisionType catches up with
     * collisionTarget only once the offset arrives, and isBusy and checkGroundCollision use that
     * mismatch to detect a lane change in progress. Only the +1 call records the snapshot.
     */
    private void updateHeadOffset(int step) {
        computeTargetOffset();
        currentOffset = MathUtil.moveTowards(currentOffset, targetOffset, 2);

        if (targetOffset == currentOffset) {
            collisionType = collisionTarget;
        }

        position.y += (currentOffset * step);

        if (step == 1) {
            snapshotY = position.y;
            savedDrawY = position.y;
        }
    }

    /**
     * Jumps straight to the lane offset with no transition and sets collisionType at once; the
     * constructor uses it.
     */
    private void snapHeadOffset() {
        computeTargetOffset();
        this.currentOffset = this.targetOffset;
        collisionType = collisionTarget;
        this.position.y += this.currentOffset;
    }

    /**
     * Switches lane instantly, with no animation or sound. The offset is added to position.y once
     * and is not undone after layer.update().
     */
    public void setLeanLevel(int level) {
        collisionTarget = level;
        computeTargetOffset();
        this.currentOffset = this.targetOffset;

        if (targetOffset == currentOffset) {
            collisionType = collisionTarget;
        }
        this.position.y += this.currentOffset;
    }

    /**
     * Lanes outside 1 to 4 leave targetOffset unchanged.
     */
    private void computeTargetOffset() {
        if (this.collisionTarget == 1) targetOffset = -140;
        else if (this.collisionTarget == 2) targetOffset = -95;
        else if (this.collisionTarget == 3) targetOffset = -50;
        else if (this.collisionTarget == 4) targetOffset = -10;
    }

    /**
     * While jumpController runs, the frame is skipped. In the frame its tick() returns true, the
     * timer is stopped and counting continues. Outside the start pose and before game over, every
     * 61st frame adds one to collectedCount.
     */
    private void accumulateDistance() {
        if (this.jumpController.tick()) {
            this.jumpController.stop();
        } else if (this.jumpController.isRunning()) {
            return;
        }

        if (layer.currentAnim != GameConstants.startPointAnim && !LevelSettings.gameOver) {
            distanceTicks++;
            if (distanceTicks > 60) {
                LevelSettings.collectedCount++;
                distanceTicks = 0;
            }
        }
    }

    /**
     * Unlike accumulateDistance, it keeps counting during jumpController and after game over,
     * stopping only in the start pose.
     */
    private void accumulateTime() {
        if (layer.currentAnim != GameConstants.startPointAnim) {
            timeTicks++;
            if (timeTicks > 60) {
                LevelSettings.attemptCount++;
                timeTicks = 0;
            }
        }
    }

    /**
     * Restarts both the frame counter and the attempt total it feeds.
     */
    public void resetTimeTicks() {
        this.timeTicks = 0;
        LevelSettings.attemptCount = 0;
    }

    /**
     * Every 31 frames of a trick animation adds one to stuntBonus. When the trick ends, the score
     * is stuntBonus × scoreMultiplier: 3 points at difficulty 2 add 6. Nothing is counted in game
     * state 601 or while crashed or spinning out.
     */
    private void accumulateStunts() {
        if (Game.gameMode != 601 && !this.isActive && !this.isSolid) {
            if (isTrickAnim(layer.currentAnim)) {
                stuntTickCount++;
                if (stuntTickCount > 30) {
                    stuntBonus++;
                    stuntTickCount = 0;
                }
            } else if (stuntBonus > 0) {
                // The cast applies to stuntBonus before the multiplication; stuntBonus only ever
                // holds whole values, so nothing is lost.
                this.world.addScore((int) stuntBonus * GameConstants.scoreMultiplier);
                LevelSettings.elapsedTime += stuntBonus * GameConstants.scoreMultiplier;
                stuntBonus = 0;
                stuntTickCount = 0;
            }
        }
    }

    private boolean isTrickAnim(int animId) {
        return isWheelieAnim(layer.currentAnim)
                || isWheelieEndAnim(layer.currentAnim)
                || isStuntLoopAnim(layer.currentAnim)
                || isRailingAnim(layer.currentAnim);
    }

    /**
     * A stunned rider ignores collisions (see onCollide) until this timer ends after 121 frames.
     */
    private void updateStunnedTimer() {
        if (isStunned) {
            stunnedTicks++;
            if (stunnedTicks > 120) {
                isStunned = false;
                stunnedTicks = 0;
            }
        }
    }

    /**
     * Counts signed rotation only during a free jump. On the ground, crashed, spinning or in an
     * air stunt it stays 0. For example, a delta of 10.7 per frame (0.7 drift plus a full
     * steerInput) passes 360 on the 34th frame; world.setRotation is told, and hasCollided starts
     * the refill in updateRecovery.
     */
    private void applyRotation(float delta) {
        if (this.onGround || this.isActive || this.isSolid || isAnyStuntAnim(layer.currentAnim)) {
            rotationAccum = 0;
        } else {
            if (rotationAccum < 0 && delta > 0) rotationAccum = 0;
            else if (rotationAccum > 0 && delta < 0) rotationAccum = 0;

            this.rotationAccum += delta;

            if (rotationAccum > 360 || rotationAccum < -360) {
                this.world.setRotation(this.rotationAccum);
                rotationAccum = 0;
                this.hasCollided = true;
            }
        }
    }

    /**
     * After a full flip sets hasCollided, nitrous refills 0.1 per frame for 31 frames, because
     * ticks 0 to 30 pass the <= test. That is 3.1 in all, capped at maxNitrous. A crash, a
     * spin-out or game over cancels the refill.
     */
    private void updateRecovery() {
        if (this.isActive || this.isSolid || LevelSettings.gameOver) {
            hasCollided = false;
            rotationRecoverTicks = 0;
        } else if (hasCollided) {
            if (rotationRecoverTicks <= maxRotationRecoverTicks) {
                rotationRecoverTicks++;
                this.nitrousAmount += 0.1f;
                if (this.nitrousAmount > maxNitrous)
                    this.nitrousAmount = maxNitrous;
            } else {
                hasCollided = false;
                rotationRecoverTicks = 0;
            }
        }
    }

    /**
     * The flame is shown during the landing animations unless onAnimationEnd(0) set jumpHeld. It is started
     * once per showing and hidden again in any other animation.
     */
    private void updateFlame() {
        if (isLandingAnim(layer.currentAnim)) {
            if (jumpHeld) flameVisible = false;
            else if (!flameVisible) {
                flameVisible = true;
                flameEffect.setActive(0, false, 1);
            }
        } else {
            jumpHeld = false;
            flameVisible = false;
        }
    }


    /**
     * On the ground, raises y by |rotation3| / 2.5 when tilted negative and by |rotation3| / 1.5
     * when tilted positive, truncated to int; rotation3 -30 gives 12 and +30 gives 20. Like
     * applyStuntPush, it is applied and removed around layer.update().
     */
    private void applyTiltOffset(int direction) {
        if (onGround && !this.isActive && !this.isSolid) {
            if (this.rotation3 < 0) {
                int offset = (int) Math.abs(this.rotation3 / 2.5f);
                this.position.y -= offset * direction;
            } else if (this.rotation3 > 0) {
                int offset = (int) Math.abs(this.rotation3 / 1.5f);
                this.position.y -= offset * direction;
            }
        }

    }

    @Override
    public boolean onCollide(GameObject gameObject) {
        // Collisions are ignored in the start pose, while crashed, spinning, stunned or after game
        // over, and when the other object is itself crashed or spinning. Every path returns false.
        if (layer.currentAnim != GameConstants.startPointAnim && !isSolid && !isActive && !isStunned && !gameObject.isActive && !gameObject.isSolid && !LevelSettings.gameOver) {

            // Objects 313, 312 and 314 only count when the player's x is left of theirs. Nitrous
            // passes through them. A held stunt with stuntCrasherEnabled knocks the other object
            // down. Otherwise the rider either gets a hop and a spin-out, or lands or spins out
            // according to safeLandingEnabled.
            if (gameObject.stateCode == 313
                    || gameObject.stateCode == 312
                    || gameObject.stateCode == 314) {
                if (isNitrousActive()) return false;
                if (this.position.x < gameObject.position.x) {
                    if (GameConstants.stuntCrasherEnabled && this.world.stuntHeld) {
                        ((BikerAI) gameObject).crash();
                        return false;
                    }
                    if (this.onGround && !wasOnGround) {
                        Logger.log("playerFall1");
                        this.velocity.y = -10;
                        spinOut(1);
                    } else {
                        Logger.log("playerFall2");
                        if (GameConstants.safeLandingEnabled) {
                            this.speed *= MathUtil.cosDeg(rotation3);
                            playLandingAnim();
                            slipping = false;
                        } else {
                            spinOut(1);
                        }
                    }
                }
            } else if (gameObject.stateCode == 315) {
                // A 315 object only matters while falling or level. The player jumps over it when
                // the stunt is held, slower than 15 or on nitrous; otherwise it knocks the player down.
                if (this.velocity.y < 0) return false;
                if (this.position.x <= gameObject.position.x) {
                    if (this.world.stuntHeld || this.speed < 15 || isNitrousActive()) {
                        // Below speed 5 the speed is raised to 10 before startJump(10).
                        if (this.speed < 5) this.speed = 10;
                        startJump(10);
                    } else {
                        Logger.log("playerFall3");
                        this.velocity.y = -10;
                        this.world.fallTriggered = true;
                        spinOut(1);
                    }
                }

            } else if (gameObject.stateCode == 316) {
                // 316 objects bounce a rider moving faster than 10 that is not in a wheelie.
                // impactFlag is raised for updateStateSounds whatever the speed.
                if (this.speed > 10 && !isWheelieAnim(layer.currentAnim) && !isWheelieEndAnim(layer.currentAnim)) {
                    this.world.bounceTriggered = true;
                    bounceNext = true;
                }
            }

            if (gameObject.stateCode == 316)
                impactFlag = true;
        }

        return false;
    }

    /**
     * At spawn, the first message starts the run at speed 15. In a landing animation, speed 12 or
     * less chooses the msgEngineStartZero chain and faster speeds the msgEngineStart chain.
     */
    @Override
    public void onMessage(int type, float amount, String extra) {

        if (layer.currentAnim == GameConstants.spawnNoMoveAnim) {
            if (isSpawning) {
                GameSounds.startSound(GameConstants.msgWheelie);
                setSpeed(15);
                isSpawning = false;
            }
        } else if (isLandingAnim(layer.currentAnim)) {
            clearAllStates();
            if (speed <= 12) {
                GameSounds.playSound(GameConstants.msgEngineStartZero);
                engineStartingFromZero = true;
            } else {
                GameSounds.playSound(GameConstants.msgEngineStart);
                engineStarting = true;
            }
        } else if (layer.currentAnim == GameConstants.fallFarSlowAnim && flipEnabled) {
            this.layer.setActive(GameConstants.fallFarFastAnim, false, 1);
        }
    }


    @Override
    public void release() {
        // The fields are static, so this disposes the atlas for every Player.
        if (atlas != null) atlas.dispose();
        atlas = null;
        skeletonData = null;
    }

    @Override
    public void onAnimationEnd(int skeletalAnimation) {
        // Branches test either the finished id or layer.currentAnim, and the first match wins, so
        // their order decides which chain continues.
        if (skeletalAnimation == GameConstants.pushNitroAnim) {
            layer.setActive(GameConstants.nitroAnim, false, -1);
        } else if (isLandingAnim(this.layer.currentAnim)) {
            // Landings on the ground pass through driveStandSit; landings in the air go straight
            // to the nitro or driving loop.
            if (onGround) {
                layer.setActive(GameConstants.driveStandSitAnim, false, 1);
            } else {
                if (this.world.nitrousActive) layer.setActive(GameConstants.nitroAnim, false, -1);
                else layer.setActive(GameConstants.drivingAnim, false, -1);
            }
        } else if (skeletalAnimation == GameConstants.driveStandSitAnim) {
            if (this.world.nitrousActive) layer.setActive(GameConstants.nitroAnim, false, -1);
            else layer.setActive(GameConstants.drivingAnim, false, -1);
        } else if (skeletalAnimation == GameConstants.spawnNoMoveAnim) {
            layer.setActive(GameConstants.drivingAnim, false, -1);
        } else if (isStuntStartAnim(skeletalAnimation)) {
            advanceStuntAnim(skeletalAnimation);
        } else if (isStuntLoopAnim(skeletalAnimation)) {
            // The stunt loop replays while the stunt is held; otherwise its end part plays.
            if (this.world.stuntHeld) {
                MathUtil.logState(skeletalAnimation);
                layer.setActive(skeletalAnimation, true, 1);
            } else {
                advanceStuntEnd();
            }
        } else if (isStuntEndAnim(skeletalAnimation)) {
            // Air tricks can be chained again. The star reward follows on the next
            // awardPendingStars.
            canSwitchStunt = true;
            pendingJumpStuntStars = true;
        } else if (isWheelieEndAnim(layer.currentAnim)) {
            if (this.world.nitrousActive) layer.setActive(GameConstants.pushNitroAnim, false, 1);
            else layer.setActive(GameConstants.drivingAnim, false, -1);
            pendingGroundStuntStars = true;
        } else if (isWheelieAnim(layer.currentAnim)) {
            // A finished wheelie marks itself ready to end. applyGravity ends it once the stunt is
            // released with the balance level.
            stuntQueued = true;
        } else if (isUpslopeRailingBackAnim(layer.currentAnim)) {
            layer.setActive(GameConstants.drivingSlopeAnim, false, -1);
            pendingRailingStars = true;
        } else if (skeletalAnimation == GameConstants.backTiltBackAnim) {
            layer.setActive(GameConstants.frontTiltAnim, false, 1);
        } else if (skeletalAnimation == GameConstants.frontTiltBackAnim) {
            layer.setActive(GameConstants.backTiltAnim, false, 1);
        } else if (skeletalAnimation == GameConstants.startDrivingAnim) {
            layer.setActive(GameConstants.drivingAnim, false, -1);
        } else if (isCrashAnim(skeletalAnimation)) {
            // At the end of a crash, mode 601 stuns the rider and restarts it at speed 2. Mode 602
            // does the same while lives remain, and with none left it prepares a retry and queues
            // screen 410.
            this.isActive = false;
            this.isSolid = false;
            if (Game.gameMode == 601) {
                this.isStunned = true;
                layer.setActive(GameConstants.startDrivingAnim, false, 1);
                this.speed = 2;
            } else if (Game.gameMode == 602) {
                if (LevelSettings.playerLives == 0) {
                    this.world.prepareRetry();
                    this.world.pendingScreen = 410;
                    Game.levelFinished = true;
                } else {
                    this.isStunned = true;
                    layer.setActive(GameConstants.startDrivingAnim, false, 1);
                    this.speed = 2;
                }
            }
        } else if (skeletalAnimation == 0) {
            // Animation 0 ending sets jumpHeld, which keeps the flame hidden.
            jumpHeld = true;
        }
    }

    private void applyMovement() {
        // velocity.x is speed times the cosine of slopeAngle; at speed 20 on a 45-degree tile it
        // is about 14.1.
        this.velocity.x = this.speed * MathUtil.cosDeg(slopeAngle);

        if (LevelSettings.levelCompleted || LevelSettings.gameOver) {
            // After game over, once position.x minus half the frame width passes
            // percentOfWidth(120), the finish and result flow runs and the frame ends. A completed
            // level instead restarts the lap in place.
            if (LevelSettings.gameOver && this.position.x - this.layer.getFrameWidth() / 2 > GameController.percentOfWidth(120)) {
                Game.timeScale = 0.8f;
                this.world.startFinish();
                GameSounds.stopAllSounds();
                this.world.showResult();
                return;
            }
            if (LevelSettings.levelCompleted) {
                this.world.tileMap.restartLap();
                LevelSettings.levelCompleted = false;
            }
        }


        // Looks one step ahead: the tile at position.x plus half the bounds width plus velocity.x,
        // a quarter of the bounds height below position.y.
        MapTile tile = this.world.tileMap.tileAtPixel(this.position.x + this.bounds.width() / 2 + this.velocity.x, this.position.y + this.bounds.height() / 4);
        if (tile != null) {
            if (MapTile.isLayerB(tile) && layer.currentAnim != GameConstants.jumpNoMoveAnim) {
                int offset;
                if (MapTile.isSteepUpslope(tile)) {
                    offset = (int) (this.velocity.x + 4);

                } else {
                    offset = (int) (this.velocity.x - 1);

                }
                // Layer-B tiles launch the player. Steep upslope tiles use velocity.x + 4, others
                // velocity.x - 1, and nitrous always 27. While jumpNoMove plays, the launch is not
                // repeated.
                if (isNitrousActive()) startJump(27);
                else startJump(offset);
            }
        }
        // A halted rider in the driving animation switches to stopDriving; the switch does not
        // repeat because the animation is no longer driving. It is skipped while spawning.
        if (isSpawning == false && speed == 0 && layer.currentAnim == GameConstants.drivingAnim) {
            layer.setActive(GameConstants.stopDrivingAnim, false, 1);

        }
        // Only x moves here; y is integrated in applyGravity.
        this.position.x += this.velocity.x * speedFactor;
    }

    /**
     * After more than 6 frames with the throttle or stunt held, the bike gets an automatic
     * boost(false) and the count restarts.
     */
    private void updateIdleTimeout() {
        if (this.world.throttleHeld || this.world.stuntHeld) {
            idleTicks++;
        } else {
            idleTicks = 0;
        }

        if (idleTicks > idleTimeout) {
            this.boost(false);
            idleTicks = 0;
        }

    }

    private void applyGravity() {
        // Gravity per frame is 0.5 while crashed or spinning. In an air stunt that is falling it
        // is 0.1·speedFactor for the first 17 frames and 0.4·speedFactor after. A jump uses
        // 0.7·speedFactor and anything else 0.4·speedFactor. Fall speed is capped at 12.
        if (this.isActive || this.isSolid) {
            this.velocity.y += 0.5f;
        } else if (isAnyStuntAnim(layer.currentAnim) && this.velocity.y >= 0) {
            stuntTicks++;
            if (stuntTicks < 18) this.velocity.y += (0.1f * speedFactor);
            else this.velocity.y += 0.4f * speedFactor;
        } else {
            if (isJumping) {
                this.velocity.y += 0.7f * speedFactor;
            } else {
                this.velocity.y += 0.4f * speedFactor;
            }
        }

        if (this.velocity.y > 12) {
            this.velocity.y = 12;
        }

        // This runs after the cap, so it can set 50. It applies on a steep downslope edge with speed
        // strictly between 24 and 25, which is what speeds above the threshold settle toward in
        // updateSpeed.
        if (this.onGround && this.onSlopeEdge && this.velocity.y > 0 && this.speed > topSpeed - 1 && this.speed < topSpeed) {
            this.velocity.y = 50;
        }


        // Probes the ground at bounds.top plus half of the fall step about to be taken.
        groundSample = this.world.tileMap.tileAtPixel(this.position.x, this.bounds.top + this.velocity.y / 2);

        // An air stunt in part a or b over a tile that is neither ignored, height-mapped, pickup
        // nor blocking ends in a landing, or in a crash or spin-out, according to
        // safeLandingEnabled.
        if ((isStuntStartAnim(layer.currentAnim) || isStuntLoopAnim(layer.currentAnim)) && !MapTile.isIgnored(groundSample) && !MapTile.isMapTile(groundSample) && !MapTile.isPickup(groundSample) && !MapTile.isBlocking(groundSample)) {
            if (this.onGround && !this.wasOnGround) {
                Logger.log("playerCrash1");
                if (GameConstants.safeLandingEnabled) {
                    this.speed *= MathUtil.cosDeg(rotation3);
                    playLandingAnim();
                    slipping = false;
                } else {
                    crash();
                }
            } else {
                Logger.log("playerfall4");
                if (GameConstants.safeLandingEnabled) {
                    this.speed *= MathUtil.cosDeg(rotation3);
                    playLandingAnim();
                    slipping = false;
                } else {
                    spinOut(1);
                }
            }
        }

        if (this.onGround) {
            this.jumpPending = false;
            this.isJumping = false;
        }


        // Ignored tile: free fall. A nitro animation without active nitrous, or a lane change,
        // switches to drivingSlope.
        if (MapTile.isIgnored(groundSample)) {
            onGround = false;
            if ((layer.currentAnim == GameConstants.nitroAnim && !this.world.nitrousActive) || isLaneChangeAnim(layer.currentAnim)) {
                layer.setActive(GameConstants.drivingSlopeAnim, false, 1);
            }
            this.position.y += this.velocity.y * speedFactor;

        } else if (MapTile.isMapTile(groundSample) || MapTile.isBlocking(groundSample)) {
            this.position.y += this.velocity.y * speedFactor;
        } else if (MapTile.isSpecialTile(groundSample)) {
            if (!this.isActive && !this.isSolid) {
                // An airborne rider tilted between 80 and 270 degrees, or between -80 and -270,
                // lands or spins out according to safeLandingEnabled.
                if (!this.onGround && ((rotation3 > 80 && rotation3 < 270) || (rotation3 < -80 && rotation3 > -270))) {
                    if (this.onGround && !this.wasOnGround) {
                        Logger.log("playerCrash2");
                        if (GameConstants.safeLandingEnabled) {
                            this.speed *= MathUtil.cosDeg(rotation3);
                            playLandingAnim();
                            slipping = false;
                        } else {
                            crash();
                        }
                    } else {
                        Logger.log("playerFall5");
                        if (GameConstants.safeLandingEnabled) {
                            this.speed = Math.abs(this.speed * MathUtil.cosDeg(rotation3));
                            playLandingAnim();
                            slipping = false;
                        } else {
                            spinOut(1);
                        }
                    }
                }
                // When no busy animation holds, the landing pose goes to driveStandSit and an
                // airborne arrival plays a landing. A released wheelie with stuntQueued and level
                // balance ends. Otherwise driving resumes, unless a lane change animation plays
                // while a lane key is still held.
                if (!isBusy()) {
                    if (isLandingPose()) {
                        layer.setActive(GameConstants.driveStandSitAnim, false, 1);
                    } else if (!onGround) {
                        this.speed *= MathUtil.cosDeg(rotation3);
                        playLandingAnim();
                    } else if (isWheelieAnim(layer.currentAnim) && !this.world.stuntHeld) {
                        if (stuntQueued && !isWheelieEndAnim(layer.currentAnim) && balanceAngle == 0) {
                            advanceStuntTrick(layer.currentAnim);
                        }
                    } else if ((layer.currentAnim != GameConstants.laneDownAnim && layer.currentAnim != GameConstants.laneUpAnim)
                            || (!this.world.laneUpHeld && !this.world.laneDownHeld)) {
                        layer.setActive(GameConstants.drivingAnim, false, -1);
                    }
                }

                // Falling onto the tile in jumpNoMove, an air stunt's end part or a nitro
                // animation also plays a landing, with speed scaled by the cosine of the tilt.
                if (!onGround && velocity.y > 0) {
                    if (layer.currentAnim == GameConstants.jumpNoMoveAnim || isStuntEndAnim(layer.currentAnim) ||
                            isIdleAnim(layer.currentAnim) || isJumpLandAnim(layer.currentAnim)) {
                        this.speed *= MathUtil.cosDeg(rotation3);
                        playLandingAnim();
                    }
                }
            } else if (this.isSolid) {
                // A spinning rider stops the roll sound; on the frame checkGroundCollision
                // snapped, it crashes.
                if (GameSounds.isSoundActive(GameConstants.msgBikeRoll)) GameSounds.stopSound(GameConstants.msgBikeRoll);
                if (this.onGround && !this.wasOnGround) {
                    crash();
                    slipping = false;
                } else {
                    Logger.log("playerFall6");
                    spinOut(1);
                }
            } else if (this.isActive) {
            }
            // Every contact with a special tile snaps the rider so its bounds sit on the tile top:
            // y = tile y − half the bounds height.
            this.onGround = true;
            this.isJumping = false;
            this.wasAirborne = false;
            this.bounds.setAroundObject(this, this.originX, this.originY);
            position.y = groundSample.position.y - bounds.height() / 2;
        } else if (MapTile.isSpawnTile(groundSample)) {
            this.position.y += this.velocity.y * speedFactor;
        }
        // landedOnGround latches here and enables activateStunt's air stunt.
        if (MapTile.isIgnored(groundSample))
            landedOnGround = true;
        this.bounds.setAroundObject(this, this.originX, this.originY);
    }

    boolean isLandingPose() {
        return onGround && layer.currentAnim == GameConstants.drivingSlopeAnim;
    }

    /**
     * The landing is chosen by air time: up to 41 falling frames plays landingNoMove5, longer
     * plays landingNoMove4. A random wheel-hit sound plays unless one is already playing.
     */
    private void playLandingAnim() {
        playRandomWheelHit();
        if (airborneFrames <= softLandingFrames) {
            layer.setActive(GameConstants.landingNoMove5Anim, false, 1);
        } else {
            layer.setActive(GameConstants.landingNoMove4Anim, false, 1);
        }
    }

    /**
     * Animations that the special-tile path in applyGravity must not replace with driving. A lane
     * change counts only until collisionType catches collisionTarget, nitro only while nitrous
     * lasts, and a wheelie only while the stunt is held.
     */
    private boolean isBusy() {
        return layer.currentAnim == GameConstants.pushNitroAnim
                || isLandingAnim(layer.currentAnim)
                || layer.currentAnim == GameConstants.driveStandSitAnim
                || layer.currentAnim == GameConstants.startPointAnim
                || layer.currentAnim == GameConstants.spawnNoMoveAnim
                || (isLaneChangeAnim(layer.currentAnim) && collisionTarget != collisionType)
                || isCrashAnim(layer.currentAnim)
                || layer.currentAnim == GameConstants.jumpNoMoveAnim
                || layer.currentAnim == GameConstants.stopDrivingAnim
                || layer.currentAnim == GameConstants.startDrivingAnim
                || (layer.currentAnim == GameConstants.nitroAnim && isNitrousActive())
                || (isWheelieAnim(layer.currentAnim) && this.world.stuntHeld)
                || isWheelieEndAnim(layer.currentAnim)
                || isStuntEndAnim(layer.currentAnim);

    }


    /**
     * Jumps with upward velocity yv without the jumpNoMove animation. Because force is false it
     * only takes effect on the ground, but the take-off rotation is recorded either way.
     */
    private void startJump(int yv) {
        this.rotationAccum = 0;
        isJumping = true;
        jumpOff(yv, true, false);
        this.jumpRotation = this.rotation3;

    }

    private void updateEngineSound() {
        updateStateSounds();
    }

    /**
     * isCollidable is on for the second half of a lane change. For lane 2 to 3 the offset moves
     * from -95 to -50, so the limit is 22.5 and the flag turns on once currentOffset passes -72.5.
     * It clears when the offset arrives.
     */
    private void updateLandingFlag() {
        if (currentOffset != targetOffset) {
            float limit = Math.abs(previousTargetOffset - targetOffset) / 2f;
            if (Math.abs(currentOffset - targetOffset) < limit) {
                isCollidable = true;
            }
        } else {
            isCollidable = false;
        }
    }

    /**
     * Each pending flag is raised together with the sound started next to it. The branches below
     * move to the next flag once that sound stops, or cut it short when neither throttle nor stunt is held.
     * Only one branch of each if/else chain runs per frame.
     */
    private void updateStateSounds() {
        updateMovementFlags();

        // impactHandled resets only once impactFlag is clear.
        if (!impactFlag) impactHandled = false;

        // State machine for pending sound/animation requests
        if (engineStartingFromZero && !GameSounds.isSoundActive(GameConstants.msgEngineStartZero)) {
            engineStartingFromZero = false;
            startEngine();
        } else if (engineStartingFromZero && GameSounds.isSoundActive(GameConstants.msgEngineStartZero)) {
            if (!this.world.throttleHeld && !this.world.stuntHeld) {
                GameSounds.stopSound(GameConstants.msgEngineStartZero);
                engineStartingFromZero = false;
                GameSounds.startSound(GameConstants.msgEngineCooldown);
                engineCoolingDown = true;
            }
        } else if (engineStarting && !GameSounds.isSoundActive(GameConstants.msgEngineStart)) {
            engineStarting = false;
            GameSounds.startSound(GameConstants.msgEngineMidLoop);
            engineRunning = true;
        }

        // While neither throttle nor stunt is held and nitrous is off, the pending request
        // is replaced by msgEngineCooldown. A 316 collision does the same at most once, because
        // impactHandled holds until impactFlag clears.
        if (engineStarting && GameSounds.isSoundActive(GameConstants.msgEngineStart)) {
            if (!this.world.throttleHeld && !this.world.stuntHeld && !isNitrousActive()) {
                GameSounds.stopSound(GameConstants.msgEngineStart);
                engineStarting = false;
                GameSounds.startSound(GameConstants.msgEngineCooldown);
                engineCoolingDown = true;
            } else if (impactFlag && !impactHandled) {
                GameSounds.stopSound(GameConstants.msgEngineStart);
                engineStarting = false;
                GameSounds.playSound(GameConstants.msgEngineStart);
                engineStarting = true;
                impactHandled = true;
            }
        } else if (engineRunning && GameSounds.isSoundActive(GameConstants.msgEngineMidLoop)) {
            if (!this.world.throttleHeld && !this.world.stuntHeld && !isNitrousActive()) {
                GameSounds.stopSound(GameConstants.msgEngineMidLoop);
                engineRunning = false;
                GameSounds.startSound(GameConstants.msgEngineCooldown);
                engineCoolingDown = true;
            } else if (impactFlag && !impactHandled) {
                GameSounds.stopSound(GameConstants.msgEngineMidLoop);
                engineRunning = false;
                GameSounds.playSound(GameConstants.msgEngineStart);
                engineStarting = true;
                impactHandled = true;
            }
        } else if (pendingSlideAnim && !GameSounds.isSoundActive(GameConstants.msgPause)) {
            pendingSlideAnim = false;
            if (this.speed >= 0 && this.speed <= 12) {
                GameSounds.startSound(GameConstants.msgEngineStartZero);
                engineStartingFromZero = true;
            } else {
                startEngine();
            }
        } else if (engineIdling && !this.isActive && !this.isSolid && this.speed > 1) {
            GameSounds.stopSound(GameConstants.msgEngineIdle);
            engineIdling = false;
            clearLandingStates();
            GameSounds.startSound(GameConstants.msgEngineStartZero);
            engineStartingFromZero = true;
        }

        // Leaving the ground with engineCoolingDown set, or standing still with neither msgEngineIdle
        // nor msgEngineCooldown playing, restarts the chain from engineIdling.
        if (!onGround && engineCoolingDown) {
            clearPendingAnims();
            engineCoolingDown = false;
            GameSounds.startSound(GameConstants.msgEngineIdle);
            engineIdling = true;
        } else if (this.speed == 0 && !GameSounds.isSoundActive(GameConstants.msgEngineIdle) && !GameSounds.isSoundActive(GameConstants.msgEngineCooldown)) {
            clearPendingAnims();
            GameSounds.startSound(GameConstants.msgEngineIdle);
            engineIdling = true;
        }

        // Nitro sound toggling
        if (isNitrousActive()) {
            // While nitrous is active, msgNitroLoop is restarted every frame and msgEngineStart is
            // kept running. When nitrous ends, the whole chain is cleared and starts again at
            // startEngine.
            GameSounds.startSound(GameConstants.msgNitroLoop);
            if (!GameSounds.isSoundActive(GameConstants.msgEngineStart)) startEngine();
        } else if (GameSounds.isSoundActive(GameConstants.msgNitroLoop)) {
            GameSounds.stopSound(GameConstants.msgNitroLoop);
            clearAllStates();
            startEngine();
        }
    }

    /**
     * Starts msgEngineStart and sets engineStarting. updateStateSounds moves on from here once
     * that sound stops.
     */
    public void startEngine() {
        GameSounds.startSound(GameConstants.msgEngineStart);
        engineStarting = true;
    }

    /**
     * lastHeight moves only on a change of more than 1, so the trend is measured from the last
     * large change. From lastHeight 10, speed 11.5 sets rising and moves lastHeight to 11.5; speed
     * 11.9 then clears both flags, because both values truncate to 11.
     */
    private void updateMovementFlags() {
        if (this.speed - lastHeight > 1) {
            rising = true;
            falling = false;
            lastHeight = this.speed;
        } else if (this.speed - this.lastHeight < -1) {
            rising = false;
            falling = true;
            lastHeight = this.speed;
        } else if ((int) this.speed == (int) this.lastHeight) {
            rising = false;
            falling = false;
        }
    }

    /**
     * Stops the start, mid-loop, pause and start-from-zero sounds, leaving idle and cooldown
     * playing.
     */
    private void clearPendingAnims() {
        GameSounds.stopSound(GameConstants.msgEngineMidLoop);
        engineRunning = false;
        GameSounds.stopSound(GameConstants.msgEngineStart);
        engineStarting = false;
        GameSounds.stopSound(GameConstants.msgPause);
        pendingSlideAnim = false;
        GameSounds.stopSound(GameConstants.msgEngineStartZero);
        engineStartingFromZero = false;
    }

    /**
     * Stops every chain sound except msgEngineStartZero, whose flag is also kept.
     */
    private void clearLandingStates() {
        GameSounds.stopSound(GameConstants.msgEngineIdle);
        engineIdling = false;
        GameSounds.stopSound(GameConstants.msgEngineMidLoop);
        engineRunning = false;
        GameSounds.stopSound(GameConstants.msgEngineStart);
        engineStarting = false;
        GameSounds.stopSound(GameConstants.msgEngineCooldown);
        engineCoolingDown = false;
        GameSounds.stopSound(GameConstants.msgPause);
        pendingSlideAnim = false;
    }

    /**
     * Stops all six chain sounds and clears their flags; msgNitroLoop is not touched.
     */
    public void clearAllStates() {
        GameSounds.stopSound(GameConstants.msgEngineIdle);
        engineIdling = false;
        GameSounds.stopSound(GameConstants.msgEngineStart);
        engineStarting = false;
        GameSounds.stopSound(GameConstants.msgEngineMidLoop);
        engineRunning = false;
        GameSounds.stopSound(GameConstants.msgPause);
        pendingSlideAnim = false;
        GameSounds.stopSound(GameConstants.msgEngineCooldown);
        engineCoolingDown = false;
        GameSounds.stopSound(GameConstants.msgEngineStartZero);
        engineStartingFromZero = false;
    }

    /**
     * Even odds between the two wheel-hit sounds, skipped while either one plays.
     */
    private void playRandomWheelHit() {
        if (!isWheelHitPlaying()) {
            if (PlatformService.randomInt(2) == 0) {
                GameSounds.startSound(GameConstants.msgWheelHit);
            } else {
                GameSounds.startSound(GameConstants.msgWheelHit1);
            }
        }
    }

    private boolean isWheelHitPlaying() {
        return GameSounds.isSoundActive(GameConstants.msgWheelHit) || GameSounds.isSoundActive(GameConstants.msgWheelHit1);
    }

    /**
     * Probes the tile at bounds.top - 10. For a height-mapped or blocking tile, it finds the
     * surface height, and once the rider reaches it, snaps y, decides between crash and landing,
     * picks the ground animation, and sets slope angle and offset.
     */
    private void checkGroundCollision() {
        Point point;

        this.slopeAngle = 0;
        this.wasOnGround = false;
        this.onSlopeEdge = false;
        this.bounds.setAroundObject(this, this.originX, this.originY);
        this.headTile = this.world.tileMap.tileAtPixel(position.x, bounds.top - 10);

        if (this.headTile != null && (MapTile.isMapTile(this.headTile) || MapTile.isBlocking(this.headTile))) {
            point = findGroundY(this.position.x, this.bounds.top - 1);

            // The snap applies only once position.y has reached the surface, less half of
            // layer.getFrameHeight().
            if (this.position.y > point.y - this.layer.getFrameHeight() / 2) {
                if (!this.isActive && !this.isSolid) {
                    if (isStuntStartAnim(layer.currentAnim) || isStuntLoopAnim(layer.currentAnim)) {
                        Logger.log("playerFall7");
                        if (GameConstants.safeLandingEnabled) {
                            this.speed *= MathUtil.cosDeg(rotation3);
                            playLandingAnim();
                            slipping = false;
                        } else {
                            spinOut(1);
                        }
                    } else if (MapTile.isGround(this.headTile)) {
                        // Touching flat ground tilted between 25 and 270 degrees, or between -120
                        // and -355, counts as a bad landing.
                        if ((this.rotation3 > 25 && this.rotation3 < 270) || (rotation3 < -120 && rotation3 > -355)) {
                            Logger.log("playerFall8");
                            if (GameConstants.safeLandingEnabled) {
                                this.speed *= MathUtil.cosDeg(rotation3);
                                playLandingAnim();
                                slipping = false;
                            } else {
                                spinOut(-1);
                            }
                        }
                    }
                    this.position.y = point.y - this.layer.getFrameHeight() / 2;
                    // A rising contact snaps y but stops here, so onGround, the animation and the
                    // slope angle are not updated.
                    if (this.velocity.y < 0) return;
                    this.wasOnGround = true;

                    if (MapTile.isSteepDownslope(headTile)) {
                        onSlopeEdge = true;
                    }
                    // On ground contact, outside a landing or an unfinished lane change: a held
                    // stunt picks a railing trick for the slope, releasing it during an upslope
                    // alt trick plays its back part, and otherwise nitro plays pushNitro and
                    // driving plays drivingSlope.
                    if (!isLandingAnim(layer.currentAnim) && (!isLaneChangeAnim(layer.currentAnim) || collisionType == collisionTarget)) {
                        if (this.world.stuntHeld) {
                            applySlopeAnim(this.headTile);
                        } else if (!this.world.stuntHeld && isUpslopeRailingAltAnim(layer.currentAnim)) {
                            advanceUpslopeRailingAnim(layer.currentAnim);
                        } else if (!isUpslopeRailingBackAnim(layer.currentAnim)) {
                            if (this.isNitrousActive()) {
                                if (!isJumpLandAnim(layer.currentAnim)) {
                                    layer.setActive(GameConstants.pushNitroAnim, false, 1);
                                }
                            } else if (this.world.throttleHeld) {
                                layer.setActive(GameConstants.drivingSlopeAnim, false, 1);
                            } else {
                                layer.setActive(GameConstants.drivingSlopeAnim, false, 1);
                            }
                        }
                    }

                    // The first contact after being airborne plays the landing.
                    if (!onGround) playLandingAnim();
                } else if (this.isSolid) {
                    // A spinning rider rolls along the surface with the roll sound. Ground tiles
                    // set slipping and make the spin negative.
                    if (!GameSounds.isSoundActive(GameConstants.msgBikeRoll)) GameSounds.startSound(GameConstants.msgBikeRoll);
                    if (MapTile.isGround(headTile)) {
                        slipping = true;
                        if (spinVelocity > 0) spinVelocity = -spinVelocity;
                    }
                    this.position.y = point.y - this.layer.getFrameHeight() / 2;
                } else if (this.isActive) {
                    this.position.y = point.y - this.layer.getFrameHeight() / 2;
                }
                this.jumpPending = false;
                this.onGround = true;
                this.wasAirborne = false;
                setSlopeAngle(this.headTile);
                applySlopeOffset(this.headTile);
            }
        }
    }

    /**
     * Slope tiles lift the snapped position by a share of layer.getFrameHeight(). The share is 10, 11
     * or 3 percent depending on the kind.
     */
    private void applySlopeOffset(MapTile tile) {
        if (MapTile.isDownslope(tile)) {
            this.position.y += GameController.fromPercent(10, this.layer.getFrameHeight());
        } else if (MapTile.isSteepDownslope(tile)) {
            this.position.y += GameController.fromPercent(11, this.layer.getFrameHeight());
        } else if (MapTile.isUpslope(tile)) {
            this.position.y += GameController.fromPercent(3, this.layer.getFrameHeight());
        }
    }

    /**
     * While airborne with jumpPending, not rising faster than 8 and not on nitrous, steering turns
     * the bike. Otherwise a jump holds its take-off angle, and a grounded rider outside jump or
     * stunt animations is aligned to the ground measured by two probes. While spinning,
     * spinVelocity turns the bike and fallRoll plays.
     */
    public void updateRotation() {
        boolean hasGroundB = false;

        if (!this.isActive && !this.isSolid) {
            if (!onGround && this.jumpPending && this.velocity.y >= -8 && !this.isNitrousActive()) {
                updateSteering();
            } else {
                resetSteering();

                if (this.isJumping) {
                    this.rotation3 = jumpRotation;
                    lastRotation = rotation3;
                } else {
                    this.rotation3 = 0;

                    if (!isRotationLocked()) {
                        this.bounds.setAroundObject(this, this.originX, this.originY);
                        float tryX1 = getLeftProbeX();
                        float tryX2 = getRightProbeX();
                        float tryY = this.position.y - this.bounds.height();
                        Point firstPoint = new Point();
                        float firstY = tryY;

                        // walk down from above the player until each probe meets a non-empty tile
                        do {
                            if (!MapTile.isIgnored(this.world.tileMap.tileAtPixel(tryX1, firstY))) {
                                MapTile first = this.world.tileMap.tileAtPixel(tryX1, firstY);
                                boolean hasGroundA;
                                // Height-mapped tiles give an exact surface point and other tiles
                                // give their top edge. Ignored, spawn or pickup tiles end the
                                // search with rotation3 left at 0.
                                if (first != null && MapTile.isMapTile(first)) {
                                    firstPoint = findSlopeTile(tryX1, firstY, first.tileId);
                                    if (firstPoint == null) return;
                                    hasGroundA = true;
                                } else {
                                    if (MapTile.isIgnored(first) || MapTile.isSpawnTile(first) || MapTile.isPickup(first)) return;
                                    if (first != null) firstPoint.set(tryX1, first.position.y);
                                    hasGroundA = false;
                                }

                                Point secondPoint = new Point();
                                float secondY = tryY;
                                do {
                                    if (!MapTile.isIgnored(this.world.tileMap.tileAtPixel(tryX2, secondY))) {
                                        MapTile second = this.world.tileMap.tileAtPixel(tryX2, secondY);
                                        if (second != null && MapTile.isMapTile(second)) {
                                            secondPoint = findSlopeTile(tryX2, secondY, second.tileId);
                                            if (secondPoint == null) return;
                                            hasGroundB = true;
                                        } else {
                                            if (MapTile.isIgnored(second) || MapTile.isSpawnTile(second) || MapTile.isPickup(second)) return;
                                            if (second != null && !MapTile.isSpawnTile(second)) secondPoint.set(tryX2, second.position.y);
                                        }
                                        // At least one probe must hit a height map, otherwise the
                                        // bike stays level.
                                        if (!hasGroundB && !hasGroundA) return;

                                        // The angle comes from MathUtil.tanIndex of |dy/dx| and is
                                        // signed by dy. With the left point 20 pixels lower than
                                        // the right and 40 pixels apart, |dy/dx| is 0.5 and
                                        // rotation3 becomes -tanIndex(0.5).
                                        float deltaY = firstPoint.y - secondPoint.y;
                                        float deltaX = firstPoint.x - secondPoint.x;
                                        if (deltaX != 0) {
                                            int firstAngle = MathUtil.tanIndex(Math.abs(deltaY / deltaX));
                                            rotation3 = -(deltaY < 0 ? -firstAngle : firstAngle);
                                        }
                                        return;
                                    }
                                    secondY += TileMap.tileSize;
                                } while (!(secondY > GameManager.screenHeight / Game.scaleX));
                                return;
                            }
                            firstY += TileMap.tileSize;
                        } while (!(firstY > GameManager.screenHeight / Game.scaleX));
                    }
                }
            }
        } else if (this.isSolid) {
            rotation3 += spinVelocity;
            layer.setActive(GameConstants.fallRollAnim, false, 1);
        }
    }

    /**
     * In manual mode, holding left sets steerDirection to -1 and holding right sets it to +1
     * (right wins if both are held), each also calling world.steer. With neither held, steerInput
     * is cleared.
     */
    private void updateSteering() {
        if (this.isActive || this.isSolid) return;

        float delta = 0;

        if (Game.autoSteer == false) {
            if (world.steerLeft || world.steerRight) {
                steerActive = false;
                if (world.steerLeft) {
                    steerDirection = -1;
                    steerActive = true;
                    world.steer(steerDirection);
                }
                if (world.steerRight) {
                    steerDirection = 1;
                    steerActive = true;
                    world.steer(steerDirection);
                }
                if (world.steerLeft == false && world.steerRight == false) {
                    if (rotation3 <= 0) steerDirection = -1;
                    else steerDirection = 1;
                }
            } else world.steerInput = 0;
        }

        // Steering held between -20 and -30 degrees sets nearVertical, which freezes the automatic
        // drift until steering is held outside that band.
        if (steerActive && (rotation3 < -20 && rotation3 > -30)) {
            nearVertical = true;
        } else if (steerActive) {
            nearVertical = false;
        }

        if (randomSteerRoll == -1) randomSteerRoll = PlatformService.randomInt(2);

        // The drift is 0.7 degrees per frame, or baseFriction during an air stunt, and the input
        // adds 10·steerInput on top. steerDirection 1 with no input adds 0.7 per frame.
        float amt = 0.7f;
        if (isAnyStuntAnim(layer.currentAnim)) {
            amt = GameConstants.baseFriction;
        }

        if (randomSteerRoll == 0) {
            steerDirection = -1;
            randomSteerRoll = -2;
        }


        if (Game.autoSteer == false) {
            if (steerDirection == 1) {
                playLeanForwardAnim();
            } else if (steerDirection == -1) {
                playLeanBackAnim();
            }
        }


        if (!nearVertical) {
            rotation3 += steerDirection * amt;
            delta += steerDirection * amt;
        }
        rotation3 += 10 * world.steerInput;
        delta += 10 * world.steerInput;

        // Auto-steer picks the lean animation from the direction of this frame's change.
        if (Game.autoSteer) {
            if (rotation3 - lastRotation < 0) {
                playLeanBackAnim();
            } else if (rotation3 - lastRotation > 0) {
                playLeanForwardAnim();
            }
        }

        applyRotation(delta);
        lastRotation = rotation3;
    }

    /**
     * Enters the back tilt, passing through frontTiltBack when coming from the front tilt. Nothing
     * changes while the tilt or its transition plays, or while an air stunt has cleared
     * canSwitchStunt.
     */
    private void playLeanBackAnim() {
        if (layer.currentAnim != GameConstants.backTiltAnim
                && layer.currentAnim != GameConstants.frontTiltBackAnim
                && canSwitchStunt) {
            if (layer.currentAnim == GameConstants.frontTiltAnim) {
                layer.setActive(GameConstants.frontTiltBackAnim, false, 1);
            } else {
                layer.setActive(GameConstants.backTiltAnim, false, 1);
            }
        }
    }

    /**
     * Mirror of playLeanBackAnim for the forward tilt.
     */
    private void playLeanForwardAnim() {
        if (layer.currentAnim != GameConstants.frontTiltAnim
                && layer.currentAnim != GameConstants.backTiltBackAnim
                && canSwitchStunt) {
            if (layer.currentAnim == GameConstants.backTiltAnim) {
                layer.setActive(GameConstants.backTiltBackAnim, false, 1);
            } else {
                layer.setActive(GameConstants.frontTiltAnim, false, 1);
            }
        }
    }

    /**
     * Restores the steering defaults, so the next airborne phase rolls randomSteerRoll again.
     */
    private void resetSteering() {
        if (Game.autoSteer == false) world.steerInput = 0;
        nearVertical = false;
        steerActive = false;
        randomSteerRoll = -1;
        steerDirection = 1;
    }

    /**
     * Jump or stunt animations, or being airborne, keep updateRotation from aligning the bike to
     * the ground.
     */
    private boolean isRotationLocked() {
        return layer.currentAnim == GameConstants.jumpNoMoveAnim
                || isAnyStuntAnim(layer.currentAnim)
                || !onGround;
    }

    /**
     * Probe offsets are a percentage of bounds width chosen per slope angle. Flat ground uses 30%
     * on each side; slopeAngle -45 puts the left probe 10% out and the right probe 60% out.
     */
    private float getLeftProbeX() {
        int pct = 60;
        if (slopeAngle == -45) pct = 10;
        else if (slopeAngle == 45) pct = 60;
        else if (slopeAngle == -30) pct = 35;
        else if (slopeAngle == 30) pct = 60;
        else pct = 30;
        return (position.x - GameController.fromPercent(pct, this.bounds.width()));
    }

    private float getRightProbeX() {
        int pct = 30;
        if (slopeAngle == -45) pct = 60;
        else if (slopeAngle == 45) pct = 0;
        else if (slopeAngle == -30) pct = 50;
        else if (slopeAngle == 30) pct = 10;
        return (position.x + GameController.fromPercent(pct, this.bounds.width()));
    }

    /**
     * Converts screen coordinates to map pixels using the scroll, finds the tile id in
     * sortedMapIds, and reads the column height from mapData at x within the tile. The surface is
     * tileSize + baseY - height in screen coordinates; if tileSize were 64, baseY 300 and height
     * 20 give 344. Returns null for tiles without a height map.
     */
    private Point findSlopeTile(float x, float y, int tileId) {
        Point mapPoint = null;
        int startX, startY, startX2;

        startX = (int) x;
        startX2 = this.world.tileMap.scrollX + startX;
        startY = (int) y + this.world.tileMap.scrollY;

        int mapIndex = MathUtil.indexOfSorted(MapTile.sortedMapIds, this.world.tileMap.tiles[startY / TileMap.tileSize][startX2 / TileMap.tileSize]);
        if (mapIndex != -1) {
            int baseX = (startX2 / TileMap.tileSize) * TileMap.tileSize - this.world.tileMap.scrollX;
            int baseY = (startY / TileMap.tileSize) * TileMap.tileSize - this.world.tileMap.scrollY;
            byte heightOffset = 0;
            try {
                heightOffset = MapTile.mapData[mapIndex][startX - baseX];
            } catch (Exception e) {
                Logger.log("HeightMaps[" + mapIndex + "][" + (startX - baseX) + "]");
                e.printStackTrace();
            }

            mapPoint = new Point();
            mapPoint.x = startX;
            mapPoint.y = TileMap.tileSize + baseY - heightOffset;
        } else {
            Logger.log("sloping tile index not found");
        }
        return mapPoint;
    }

    /**
     * Counts only falling frames in the air. Being grounded or rising resets it, so it measures
     * the fall since the peak of the jump.
     */
    private void updateAirTicks() {
        if (onGround || velocity.y < 0) {
            airborneFrames = 0;
        } else {
            airborneFrames++;
        }
    }

    /**
     * Same height-map lookup as findSlopeTile, taking the tile from the probe's map position, but
     * it never returns null.
     */
    private Point findGroundY(float checkX, float checkY) {
        byte heightOffset;
        int mapIndex;
        Point resultPoint;
        int baseX;
        int baseY;
        int startX;
        int startY;

        int sampleX = (int) checkX;
        int sampleY = (int) checkY;

        startX = this.world.tileMap.scrollX + sampleX;
        startY = this.world.tileMap.scrollY + sampleY;

        mapIndex = MathUtil.indexOfSorted(MapTile.sortedMapIds, this.world.tileMap.tiles[startY / TileMap.tileSize][startX / TileMap.tileSize]);

        if (mapIndex != -1) {
            baseX = (startX / TileMap.tileSize) * TileMap.tileSize - this.world.tileMap.scrollX;
            baseY = (startY / TileMap.tileSize) * TileMap.tileSize - this.world.tileMap.scrollY;

            heightOffset = 0;
            try {
                heightOffset = MapTile.mapData[mapIndex][sampleX - baseX];

            } catch (Exception e) {
                Logger.log("HeightMaps[" + mapIndex + "][" + (sampleX - baseX) + "]");
                e.printStackTrace();
            }

            resultPoint = new Point();
            resultPoint.x = sampleX;
            resultPoint.y = TileMap.tileSize + baseY - heightOffset;
        } else {
            // If the tile is not in sortedMapIds, the probe moves up one pixel per recursive call
            // until it reaches a height-mapped tile, or the top edge of a blocking tile with neither
            // a blocking nor a height-mapped tile above it.
            sampleY--;
            if (MapTile.isOpenTop(this.world.tileMap.tiles, startX, startY))
                resultPoint = new Point(sampleX, sampleY + 1);
            else
                resultPoint = findGroundY(sampleX, sampleY);
        }

        return resultPoint;
    }

    /**
     * Holds the rider at scrollStartX by scrolling the map forward by the overshoot, or at
     * leftScrollLimit by scrolling back. The background scrolls by speed / 1.5 going forward and
     * speed / 2 going back. A rider at x 130 with scrollStartX 100 scrolls the map by 30 and is
     * put back at 100.
     */
    private void updateHorizontalScroll() {
        if (isNitrousActive()) {
            nitrousLevel++;
            if (nitrousLevel > 10) nitrousLevel = 10;
            cameraTargetY = GameController.percentOfWidth(nitrousLevel);
            cameraIdleTicks = 0;
        } else {
            // After 60 frames without nitrous the camera target is reset.
            cameraIdleTicks++;
            if (cameraIdleTicks > 60) {
                nitrousLevel = 10;
                cameraTargetY = GameController.percentOfWidth(nitrousLevel);
                cameraIdleTicks = 0;
            }
        }

        // scrollStartX moves 6 per frame toward a larger target and 2 toward a smaller one.
        if (cameraTargetY >= scrollStartX) {
            scrollStartX = MathUtil.moveTowards(scrollStartX, cameraTargetY, 6);
        } else if (cameraTargetY < scrollStartX) {
            scrollStartX = MathUtil.moveTowards(scrollStartX, cameraTargetY, 2);
        }

        cameraShiftX = 0;

        if (!LevelSettings.gameOver) {
            // Forward scrolling stops at the map's right end, where scrollX reaches pixelWidth -
            // screenWidth.
            if (this.position.x > scrollStartX && this.world.tileMap.scrollX < this.world.tileMap.pixelWidth - GameManager.screenWidth) {
                int drainRate = (int) (speed / 1.5f);
                if ((int) speed != 0) this.world.background.scroll(drainRate);
                cameraShiftX = (int) (position.x - scrollStartX);
                this.position.x = scrollStartX;
                this.world.tileMap.scroll(cameraShiftX, 0);
            } else if (this.position.x < leftScrollLimit && this.world.tileMap.scrollX > 0 && (int) speed != 0) {
                int drainRate = (int) speed / 2;
                if ((int) speed != 0) this.world.background.scroll(drainRate);
                cameraShiftX = (int) (position.x - leftScrollLimit);
                this.position.x = leftScrollLimit;
                this.world.tileMap.scroll(cameraShiftX, 0);
            }
        }
    }

    private void resetScrollState() {
        scrollStartX = GameController.percentOfWidth(10);
        nitrousLevel = 10;
        cameraTargetY = GameController.percentOfWidth(nitrousLevel);
        cameraIdleTicks = 0;
    }

    /**
     * Returns the mutable statics to their defaults; atlas, skeletonData and the speed and nitrous
     * settings are not touched.
     */
    public static void resetStatics() {
        currentSkin = null;
        cameraShiftX = 0;
        leftScrollLimit = GameController.percentOfHeight(0);
        edgeMargin = GameManager.screenWidth * 10 / 100;
        scrollStartX = GameController.percentOfWidth(10);
        verticalScrollDelta = 0;
    }

    /**
     * Keeps y inside a band at 20 to 30 percent of the height while airborne and 80 to 100 percent
     * on the ground, with the band moving 4 pixels per frame. Leaving the band scrolls the map and
     * background by the excess. Downward scrolling stops at the bottom of the map.
     */
    private void updateVerticalScroll() {
        verticalScrollDelta = 0;

        if (!onGround) {
            currentMinY = GameController.percentOfHeight(20);
            currentMaxY = GameController.percentOfHeight(30);
            smoothMaxY = (int) MathUtil.moveTowards(smoothMaxY, currentMaxY, 4);
            smoothMinY = (int) MathUtil.moveTowards(smoothMinY, currentMinY, 4);
        } else {
            currentMinY = GameController.percentOfHeight(80);
            currentMaxY = GameController.percentOfHeight(100);
            smoothMaxY = (int) MathUtil.moveTowards(smoothMaxY, currentMaxY, 4);
            smoothMinY = (int) MathUtil.moveTowards(smoothMinY, currentMinY, 4);
        }

        if (this.position.y > smoothMaxY && this.world.tileMap.scrollY < this.world.tileMap.pixelHeight - GameManager.screenHeight) {
            verticalScrollDelta = (int) (position.y - smoothMaxY);
            this.position.y = smoothMaxY;
            this.world.background.update(verticalScrollDelta, Game.scaleX);
            this.world.tileMap.scroll(0, verticalScrollDelta);
        } else if (this.position.y < smoothMinY) {
            verticalScrollDelta = (int) (this.position.y - smoothMinY);
            this.position.y = smoothMinY;
            this.world.background.update(verticalScrollDelta, Game.scaleX);
            this.world.tileMap.scroll(0, verticalScrollDelta);
        }
    }

    /**
     * Snaps both the target and the smoothed band to the grounded values, so no easing follows a
     * reset.
     */
    private void resetHeightBounds() {
        currentMinY = groundedMinY;
        currentMaxY = groundedMaxY;
        smoothMaxY = currentMaxY;
        smoothMinY = currentMinY;
    }

    /**
     * Stunt loops charge nitrous, and active nitrous drains 0.1 per frame outside stunts and
     * crashes, so a full tank of 33 lasts about 330 frames.
     */
    private void updateNitrousState() {
        if (isStuntLoopAnim(layer.currentAnim)) {
            chargeNitrous();
        }
        if (this.world.nitrousActive) {
            if (!isAnyStuntAnim(layer.currentAnim) && !this.isActive && !this.isSolid) {
                decayNitrous();
            }
        }
    }

    /**
     * Dropping below zero switches nitrous off and clamps the tank at 0.
     */
    private void decayNitrous() {
        this.nitrousAmount -= 0.1f;
        if (this.nitrousAmount < 0) {
            this.world.nitrousActive = false;
            this.nitrousAmount = 0;
        }
    }

    private void chargeNitrous() {
        this.nitrousAmount += nitrousAcceleration / 60f;
        if (this.nitrousAmount > maxNitrous) this.nitrousAmount = maxNitrous;
    }

    /**
     * Speed eases toward targetSpeed at a rate of gravity × speedFactor per frame. Nitrous pulls
     * toward boostSpeed instead. Above topSpeed without nitrous, speed eases back toward 24.
     */
    private void updateSpeed() {
        updateIdleTimeout();

        // After game over, a rider that is neither crashed nor spinning only gets targetSpeed 10,
        // and speed is not eased in this frame.
        if (LevelSettings.gameOver && !this.isActive && !this.isSolid) {
            targetSpeed = (int) boostedSpeed;
        } else {
            updateGravityScale();
            // The target is -10 on upslopes (negative slopeAngle) and 0 elsewhere; on downslopes
            // speed is kept at 1 or more.
            if (slopeAngle < 0) {
                targetSpeed = -10;
            } else if (slopeAngle > 0) {
                targetSpeed = 0;
                if (this.speed < 1) this.speed = 1;
            } else if (layer.currentAnim == GameConstants.startPointAnim) {
                targetSpeed = 0;
            } else {
                targetSpeed = 0;
            }

            if (isLandingAnim(layer.currentAnim)) {
                this.speed -= (0.05f * speedFactor);
            }

            // A slipping spin-out forces speed to -10; a crashed rider stops dead.
            if (this.isSolid && slipping) {
                this.speed = -10;
                this.speed = MathUtil.moveTowards(this.speed, -10, (speedFactor * 0.5f));
            } else if (this.isActive) {
                this.speed = 0;
            } else {
                if (bounceNext) {
                    gravity = 2;
                    if (this.speed < 10) this.speed = 10;
                    if (!GameSounds.isSoundActive(GameConstants.msgWheelHit1))
                        GameSounds.startSound(GameConstants.msgWheelHit1);
                }

                // Nitrous eases toward boostSpeed by speedFactor / 2 per frame, in place of the
                // normal target.
                if (isNitrousActive()) {
                    this.speed = MathUtil.moveTowards(this.speed, boostSpeed, speedFactor / 2);
                } else {
                    this.speed = MathUtil.moveTowards(this.speed, targetSpeed, gravity * speedFactor);
                    if (this.speed > topSpeed && !this.world.nitrousActive) {
                        this.speed = MathUtil.moveTowards(this.speed, topSpeed - 1, (speedFactor * 0.5f));
                    }
                }
            }

            if (LevelSettings.gameOver && !this.isActive && !this.isSolid) {
                this.speed = 20;
            }
        }
    }

    /**
     * Nitrous gives 0 here, because speed then eases toward boostSpeed instead. Coasting on the
     * ground gives 0.5 on the flat and -0.002·slopeAngle on slopes, so -0.06 at 30 and 0.09 at
     * -45. Any other case gives 0.01.
     */
    private void updateGravityScale() {
        if (this.world.nitrousActive) {
            gravity = 0;
        } else if (this.onGround && !this.world.throttleHeld && !this.world.stuntHeld) {
            if (slopeAngle == 0) {
                gravity = .5f;
            } else if (slopeAngle < 0 || slopeAngle > 0) {
                gravity = -0.002f * slopeAngle;
            }
        } else {
            gravity = 0.01f;
        }
    }

    /**
     * During a wheelie with stuntQueued, holding the stunt tips balanceAngle toward 40 by
     * brakeForce per frame, and reaching 40 crashes the rider. Releasing eases it back to 0.
     * Outside a queued wheelie it is 0, and the bone follows every frame.
     */
    private void updateBalance() {
        if (stuntQueued && isWheelieAnim(layer.currentAnim)) {
            float weight = GameConstants.brakeForce;
            if (this.world.stuntHeld) {
                balanceAngle = MathUtil.moveTowards(balanceAngle, 40, weight);
                if (balanceAngle >= 40) {
                    Logger.log("playerCrash4");
                    crash();
                }
            } else {
                balanceAngle = MathUtil.moveTowards(balanceAngle, 0, weight);
            }
        } else {
            balanceAngle = 0;
        }

        this.balanceBone.setRotation(balanceAngle);
    }

    /**
     * The wheels turn 2.2 degrees per unit of truncated velocity.x each frame: velocity.x 14.1
     * turns them 30.8 degrees.
     */
    private void updateWheelAngles() {
        rearWheelAngle -= (int) velocity.x * 2.2f;
        frontWheelAngle -= (int) velocity.x * 2.2f;

        if (rearWheelAngle < -360) rearWheelAngle = 0;
        if (frontWheelAngle < -360) frontWheelAngle = 0;
        if ((int) velocity.x == 0) { frontWheelBone.setRotation(0); rearWheelBone.setRotation(0); }

        frontWheelBone.setRotation(rearWheelAngle);
        rearWheelBone.setRotation(frontWheelAngle);
    }


    /**
     * Halves speed and spins 15 degrees per frame in the given direction until onAnimationEnd ends the
     * crash animation. It does nothing while already crashed or spinning out.
     */
    public void spinOut(int direction) {
        if (!this.isActive && !this.isSolid) {
            // Nitrous, the engine chain and unpaid star rewards are cut, and the idle sound
            // starts.
            Game.instance.screenShake = true;

            this.isSolid = true;
            this.world.nitrousActive = false;
            this.speed /= 2;
            this.spinVelocity = 15 * direction;
            GameSounds.startSound(GameConstants.msgCrashImpact);
            clearPendingAnims();
            GameSounds.startSound(GameConstants.msgEngineIdle);
            engineIdling = true;
            pendingJumpStuntStars = false;
            pendingRailingStars = false;
            pendingGroundStuntStars = false;
        }
    }

    /**
     * Launches with upward velocity yv when on the ground or when forced. An upslope alt trick
     * switches to its back part, and noAnim false also plays jumpNoMove.
     */
    public void jumpOff(float yv, boolean noAnim, boolean force) {
        if (this.onGround || force) {
            this.jumpPending = true;
            this.targetSpeed = 0;
            this.velocity.y = -yv;
            this.onGround = false;
            if (isUpslopeRailingAltAnim(layer.currentAnim) || isLaneChangeAnim(layer.currentAnim))
                advanceUpslopeRailingAnim(layer.currentAnim);
            if (!noAnim) {
                layer.setActive(GameConstants.jumpNoMoveAnim, false, 1);
            }

        }

    }


    /**
     * The push is 1.5 at speed 12 or less and 2.1 above it. After an accelerate step, speed is
     * never above topSpeed (25).
     */
    public void boost(boolean fuelControl) {
        if (this.speed <= 12) this.accelerate(1.5f, fuelControl);
        else this.accelerate(2.1f, fuelControl);
    }

    public void setSpeed(int amount) {
        this.speed = amount;
    }

    /**
     * restartEngineSound runs first, so the sound chain restarts even when the current animation does
     * not allow acceleration.
     */
    public void accelerate(float accelAmount, boolean fuelCheck) {
        restartEngineSound(fuelCheck);


        // Speed is added only on the ground in a drivable animation. From the start pose the rider
        // gets speed 5 and spawnNoMove, from stopDriving it plays startDriving, and in the driving
        // animation driving is set again.
        if (this.onGround && canAccelerate()) {
            this.targetSpeed = 0;
            this.speed += accelAmount;

            if(layer.currentAnim != GameConstants.spawnNoMoveAnim
                    && layer.currentAnim != GameConstants.drivingSlopeAnim
                    && layer.currentAnim != GameConstants.startDrivingAnim
                    && ! isWheelieAnim(layer.currentAnim)
                    && ! isRailingAnim(layer.currentAnim)) {

                if (layer.currentAnim == GameConstants.startPointAnim) {
                    setSpeed(5);
                    layer.setActive(GameConstants.spawnNoMoveAnim, false, 1);
                } else if (layer.currentAnim == GameConstants.stopDrivingAnim) {
                    layer.setActive(GameConstants.startDrivingAnim, false, 1);
                } else {
                    layer.setActive(GameConstants.drivingAnim, false, 1);
                }
            }


            if (this.speed > topSpeed) {
                this.speed = topSpeed;
            }
        }

    }

    /**
     * The chain is chosen by speed like onMessage. At 0 to 12 it starts msgEngineStartZero. Above that it
     * starts msgEngineStart, unless msgEngineStartZero is still playing.
     */
    private void restartEngineSound(boolean fuelCheck) {
        if (!this.isActive && !this.isSolid && fuelCheck) {
            if (this.speed >= 0 && this.speed <= 12) {
                clearLandingStates();
                GameSounds.startSound(GameConstants.msgEngineStartZero);
                engineStartingFromZero = true;
            } else if (!GameSounds.isSoundActive(GameConstants.msgEngineStartZero)) {
                clearAllStates();
                GameSounds.startSound(GameConstants.msgEngineStart);
                engineStarting = true;
            }
        }
    }

    private boolean canAccelerate() {
        return layer.currentAnim == GameConstants.drivingAnim
                || layer.currentAnim == GameConstants.spawnNoMoveAnim
                || layer.currentAnim == GameConstants.stopDrivingAnim
                || layer.currentAnim == GameConstants.startDrivingAnim
                || layer.currentAnim == GameConstants.drivingSlopeAnim
                || isWheelieAnim(layer.currentAnim)
                || layer.currentAnim == GameConstants.startPointAnim
                || isRailingAnim(layer.currentAnim);

    }

    /**
     * Only the first call per crash animation has an effect. It costs a life, vibrates for 500,
     * stops nitrous, sets speed 4 and level rotation, and picks a fall animation; onAnimationEnd
     * clears isActive when that animation finishes.
     */
    public void crash() {
        if (!isCrashAnim(layer.currentAnim)) {
            GameSounds.startSound(GameConstants.msgCrash);
            engineIdling = true;
            if (!GameController.crashMessageShown) this.world.onCrash();
            Game.instance.screenShake = true;
            this.isActive = true;
            this.isSolid = false;
            this.world.resetCounter = 0;
            this.flipEnabled = GameConstants.fastRecoveryEnabled;
            world.nitrousActive = false;
            stunnedTicks = 0;
            this.speed = 4;
            rotation3 = 0;
            playCrashOrLandAnim();
            LevelSettings.playerLives--;
            PlatformService.vibrate(500);
        }
    }

    /**
     * Checks three tiles behind the rider at bounds.top + 10: x, x - tileSize and x - 2·tileSize.
     * Any height-mapped or blocking tile picks fallClose; otherwise fallFarFast or fallFarSlow is
     * chosen by flipEnabled.
     */
    private void playCrashOrLandAnim() {
        for (int i = 0; i < 3; i++) {
            MapTile tile = this.world.tileMap.tileAtPixel(this.position.x - (TileMap.tileSize * i), this.bounds.top + 10);
            if (MapTile.isMapTile(tile) || MapTile.isBlocking(tile)) {
                layer.setActive(GameConstants.fallCloseAnim, false, 1);
                return;
            }
        }
        if (this.flipEnabled) layer.setActive(GameConstants.fallFarFastAnim, false, 1);
        else layer.setActive(GameConstants.fallFarSlowAnim, false, 1);

    }

    public boolean isCrashAnim(int animId) {
        return layer.currentAnim == GameConstants.fallFarSlowAnim
                || layer.currentAnim == GameConstants.fallFarFastAnim
                || layer.currentAnim == GameConstants.fallCloseAnim;
    }

    /**
     * A downslope picks a downslope alt railing trick, a steep downslope a downslope railing
     * trick, an upslope an upslope alt trick, and a steep upslope an upslope railing trick; flat
     * tiles pick nothing.
     */
    private void applySlopeAnim(MapTile tile) {
        if (MapTile.isDownslope(tile)) playRandomDownslopeRailingAlt();
        else if (MapTile.isSteepDownslope(tile)) playRandomDownslopeRailing();
        else if (MapTile.isUpslope(tile)) playRandomUpslopeRailingAlt();
        else if (MapTile.isSteepUpslope(tile)) playRandomUpslopeRailing();
    }

    /**
     * Non-slope tiles leave slopeAngle at the 0 that checkGroundCollision set.
     */
    public void setSlopeAngle(MapTile tile) {
        if (MapTile.isDownslope(tile)) slopeAngle = 30;
        else if (MapTile.isSteepDownslope(tile)) slopeAngle = 45;
        else if (MapTile.isUpslope(tile)) slopeAngle = -30;
        else if (MapTile.isSteepUpslope(tile)) slopeAngle = -45;
    }


    /**
     * The request is handled at the start of the next update(), which starts the engine sound and
     * plays pushNitro.
     */
    public void activateNitrous() {
        if (!this.isActive && !this.isSolid) {

            Logger.log("=========ACTIVATE NITROUS==============");
            clearAllStates();

            pendingAnimId = 723;
        }
    }

    /**
     * On flat ground above speed 5 and in a normal pose, starts a random wheelie unless one is
     * already playing. Otherwise, an airborne rider with landedOnGround set that has not started a
     * stunt this jump begins the next air stunt, with stuntTicks restarting its light gravity.
     */
    public void activateStunt() {
        Logger.log(" ====== ACTIVATE STUNT =======");
        if (!onGround || slopeAngle != 0 || speed <= 5 || layer.currentAnim == GameConstants.startPointAnim
                || layer.currentAnim == GameConstants.spawnNoMoveAnim || isActive
                || isSolid) {
            if (!onGround && !wasAirborne && landedOnGround) {
                isJumping = false;
                startStunt();
                stuntTicks = 0;
                wasAirborne = true;
            }
        } else if (!isWheelieAnim(layer.currentAnim) && !isWheelieEndAnim(layer.currentAnim)) {
            playStuntStart();
        }
    }

    /**
     * Sets speedFactor back to 1 for movement, gravity and speed easing.
     */
    public void resetSpeedFactor() {
        speedFactor = 1f;
    }

    /**
     * Requires the world flag, some fuel, and a rider that is neither crashed nor spinning.
     */
    public boolean isNitrousActive() {
        return !isActive && !isSolid && this.world.nitrousActive && nitrousAmount > 0;
    }

    public boolean isRailingAnim(int animId) {
        return isUpslopeRailingAnim(animId)
                || isUpslopeRailingAltAnim(animId)
                || isDownslopeRailingAltAnim(animId)
                || isDownslopeRailingAnim(animId);
    }

    public boolean isAnyStuntAnim(int animId) {
        return isStuntStartAnim(animId)
                || isStuntLoopAnim(animId)
                || isStuntEndAnim(animId);
    }

    /**
     * Each of the six air stunts has three parts: a starts it, b loops while the stunt is held,
     * and c ends it.
     */
    public boolean isStuntStartAnim(int animId) {
        return animId == GameConstants.jumpStunt1PartaAnim
                || animId == GameConstants.jumpStunt4PartaAnim
                || animId == GameConstants.jumpStunt5PartaAnim
                || animId == GameConstants.jumpStunt6PartaAnim
                || animId == GameConstants.jumpStunt7PartaAnim
                || animId == GameConstants.jumpStunt8PartaAnim;
    }

    public boolean isStuntLoopAnim(int animId) {
        return animId == GameConstants.jumpStunt1PartbAnim
                || animId == GameConstants.jumpStunt4PartbAnim
                || animId == GameConstants.jumpStunt5PartbAnim
                || animId == GameConstants.jumpStunt6PartbAnim
                || animId == GameConstants.jumpStunt7PartbAnim
                || animId == GameConstants.jumpStunt8PartbAnim;
    }

    public boolean isStuntEndAnim(int animId) {
        return animId == GameConstants.jumpStunt1PartcAnim
                || animId == GameConstants.jumpStunt4PartcAnim
                || animId == GameConstants.jumpStunt5PartcAnim
                || animId == GameConstants.jumpStunt6PartcAnim
                || animId == GameConstants.jumpStunt7PartcAnim
                || animId == GameConstants.jumpStunt8PartcAnim;
    }

    /**
     * The four ground wheelie tricks; their Back endings are matched by isWheelieEndAnim.
     */
    public boolean isWheelieAnim(int animId) {
        return animId == GameConstants.stunt1Anim
                || animId == GameConstants.stunt2Anim
                || animId == GameConstants.stunt3Anim
                || animId == GameConstants.stunt4Anim;
    }

    public boolean isWheelieEndAnim(int animId) {
        return animId == GameConstants.stunt1BackAnim
                || animId == GameConstants.stunt2BackAnim
                || animId == GameConstants.stunt3BackAnim
                || animId == GameConstants.stunt4BackAnim;
    }

    public boolean isDownslopeRailingAnim(int animId) {
        return animId == GameConstants.downslopeRailingStunt1Anim
                || animId == GameConstants.downslopeRailingStunt2Anim
                || animId == GameConstants.downslopeRailingStunt3Anim
                || animId == GameConstants.downslopeRailingStunt4Anim
                || animId == GameConstants.downslopeRailingStunt5Anim;
    }

    public boolean isUpslopeRailingAnim(int animId) {
        return animId == GameConstants.upslopeRailingStunt1Anim
                || animId == GameConstants.upslopeRailingStunt2Anim
                || animId == GameConstants.upslopeRailingStunt3Anim
                || animId == GameConstants.upslopeRailingStunt4Anim
                || animId == GameConstants.upslopeRailingStunt5Anim
                || animId == GameConstants.upslopeRailingStunt6Anim;
    }

    public boolean isDownslopeRailingAltAnim(int animId) {
        return animId == GameConstants.downslopeRailingStunt1AltAnim
                || animId == GameConstants.downslopeRailingStunt2AltAnim
                || animId == GameConstants.downslopeRailingStunt3AltAnim
                || animId == GameConstants.downslopeRailingStunt4AltAnim
                || animId == GameConstants.downslopeRailingStunt5AltAnim;
    }

    public boolean isUpslopeRailingAltAnim(int animId) {
        return animId == GameConstants.upslopeRailingStunt1AltAnim
                || animId == GameConstants.upslopeRailingStunt2AltAnim
                || animId == GameConstants.upslopeRailingStunt3AltAnim
                || animId == GameConstants.upslopeRailingStunt4AltAnim
                || animId == GameConstants.upslopeRailingStunt5AltAnim
                || animId == GameConstants.upslopeRailingStunt6AltAnim;
    }

    public boolean isUpslopeRailingBackAnim(int animId) {
        return layer.currentAnim == GameConstants.upslopeRailingStunt1BackAnim
                || layer.currentAnim == GameConstants.upslopeRailingStunt2BackAnim
                || layer.currentAnim == GameConstants.upslopeRailingStunt3BackAnim
                || layer.currentAnim == GameConstants.upslopeRailingStunt4BackAnim
                || layer.currentAnim == GameConstants.upslopeRailingStunt5BackAnim
                || layer.currentAnim == GameConstants.upslopeRailingStunt6BackAnim;
    }

    public boolean isIdleAnim(int animId) {
        return false;
    }

    /**
     * Matches the two nitro animations.
     */
    public boolean isJumpLandAnim(int animId) {
        return animId == GameConstants.pushNitroAnim || animId == GameConstants.nitroAnim;
    }

    private boolean isLaneChangeAnim(int animId) {
        return animId == GameConstants.laneDownAnim || animId == GameConstants.laneUpAnim;
    }

    private boolean isLandingAnim(int animId) {
        return animId == GameConstants.landingNoMove5Anim || animId == GameConstants.landingNoMove4Anim;
    }


    /**
     * Picks one of five tricks at random, unless one of them is already playing, so a held stunt
     * keeps the same trick across frames.
     */
    public void playRandomDownslopeRailing() {
        if (isDownslopeRailingAnim(layer.currentAnim)) return;

        switch (PlatformService.randomInt(5)) {
            case 0:
                layer.setActive(GameConstants.downslopeRailingStunt1Anim, false, -1);
                break;

            case 1:
                layer.setActive(GameConstants.downslopeRailingStunt2Anim, false, -1);
                break;

            case 2:
                layer.setActive(GameConstants.downslopeRailingStunt3Anim, false, -1);
                break;

            case 3:
                layer.setActive(GameConstants.downslopeRailingStunt4Anim, false, -1);
                break;

            case 4:
                layer.setActive(GameConstants.downslopeRailingStunt5Anim, false, -1);
                break;
        }
    }

    public void playRandomDownslopeRailingAlt() {
        if (isDownslopeRailingAltAnim(layer.currentAnim)) return;

        switch (PlatformService.randomInt(5)) {
            case 0:
                layer.setActive(GameConstants.downslopeRailingStunt1AltAnim, false, -1);
                break;

            case 1:
                layer.setActive(GameConstants.downslopeRailingStunt2AltAnim, false, -1);
                break;

            case 2:
                layer.setActive(GameConstants.downslopeRailingStunt3AltAnim, false, -1);
                break;

            case 3:
                layer.setActive(GameConstants.downslopeRailingStunt4AltAnim, false, -1);
                break;

            case 4:
                layer.setActive(GameConstants.downslopeRailingStunt5AltAnim, false, -1);
                break;
        }
    }

    /**
     * Picks one of the first four upslope railing tricks, unless one is already playing.
     */
    public void playRandomUpslopeRailing() {
        if (isUpslopeRailingAnim(layer.currentAnim)) return;

        switch (PlatformService.randomInt(4)) {
            case 0:
                layer.setActive(GameConstants.upslopeRailingStunt1Anim, false, -1);
                break;

            case 1:
                layer.setActive(GameConstants.upslopeRailingStunt2Anim, false, -1);
                break;

            case 2:
                layer.setActive(GameConstants.upslopeRailingStunt3Anim, false, -1);
                break;

            case 3:
                layer.setActive(GameConstants.upslopeRailingStunt4Anim, false, -1);
                break;
        }
    }

    public void playRandomUpslopeRailingAlt() {
        if (isUpslopeRailingAltAnim(layer.currentAnim)) return;

        switch (PlatformService.randomInt(4)) {
            case 0:
                layer.setActive(GameConstants.upslopeRailingStunt1AltAnim, false, -1);
                break;

            case 1:
                layer.setActive(GameConstants.upslopeRailingStunt2AltAnim, false, -1);
                break;

            case 2:
                layer.setActive(GameConstants.upslopeRailingStunt3AltAnim, false, -1);
                break;

            case 3:
                layer.setActive(GameConstants.upslopeRailingStunt4AltAnim, false, -1);
                break;
        }
    }

    /**
     * Cycles stuntIndex through 0 to 5 and reports it to the world. The first call after initBones
     * picks index 1, which is jumpStunt4.
     */
    public void startStunt() {
        isJumping = false;
        canSwitchStunt = false;
        stuntIndex++;
        stuntIndex = stuntIndex > 5 ? 0 : stuntIndex;
        this.world.setAnimIndex(stuntIndex);

        switch (stuntIndex) {
            case 0:
                layer.setActive(GameConstants.jumpStunt1PartaAnim, false, 1);
                break;

            case 1:
                layer.setActive(GameConstants.jumpStunt4PartaAnim, false, 1);
                break;

            case 2:
                layer.setActive(GameConstants.jumpStunt5PartaAnim, false, 1);
                break;

            case 3:
                layer.setActive(GameConstants.jumpStunt6PartaAnim, false, 1);
                break;

            case 4:
                layer.setActive(GameConstants.jumpStunt7PartaAnim, false, 1);
                break;

            case 5:
                layer.setActive(GameConstants.jumpStunt8PartaAnim, false, 1);
                break;
        }
    }

    /**
     * Maps each loop part b to its end part c; any other animation is left as it is.
     */
    public void advanceStuntEnd() {
        if (layer.currentAnim == GameConstants.jumpStunt1PartbAnim) {
            layer.setActive(GameConstants.jumpStunt1PartcAnim, false, 1);
        } else if (layer.currentAnim == GameConstants.jumpStunt4PartbAnim) {
            layer.setActive(GameConstants.jumpStunt4PartcAnim, false, 1);
        } else if (layer.currentAnim == GameConstants.jumpStunt5PartbAnim) {
            layer.setActive(GameConstants.jumpStunt5PartcAnim, false, 1);
        } else if (layer.currentAnim == GameConstants.jumpStunt6PartbAnim) {
            layer.setActive(GameConstants.jumpStunt6PartcAnim, false, 1);
        } else if (layer.currentAnim == GameConstants.jumpStunt7PartbAnim) {
            layer.setActive(GameConstants.jumpStunt7PartcAnim, false, 1);
        } else if (layer.currentAnim == GameConstants.jumpStunt8PartbAnim) {
            layer.setActive(GameConstants.jumpStunt8PartcAnim, false, 1);
        }
    }

    /**
     * Clears stuntQueued. The wheelie ends only after a later onAnimationEnd sets it again.
     */
    public void playStuntStart() {
        stuntQueued = false;
        // Even odds among the four wheelies.
        int roll = PlatformService.randomInt(4);
        switch (roll) {
            case 0:
                layer.setActive(GameConstants.stunt1Anim, false, 1);
                break;

            case 1:
                layer.setActive(GameConstants.stunt2Anim, false, 1);
                break;

            case 2:
                layer.setActive(GameConstants.stunt3Anim, false, 1);
                break;

            case 3:
                layer.setActive(GameConstants.stunt4Anim, false, 1);
                break;
        }
    }

    /**
     * Maps each upslope alt trick to its back part; when that part ends, onAnimationEnd returns to
     * drivingSlope and queues the railing reward.
     */
    public void advanceUpslopeRailingAnim(int animId) {
        if (animId == GameConstants.upslopeRailingStunt1AltAnim) {
            layer.setActive(GameConstants.upslopeRailingStunt1BackAnim, false, 1);
        } else if (animId == GameConstants.upslopeRailingStunt2AltAnim) {
            layer.setActive(GameConstants.upslopeRailingStunt2BackAnim, false, 1);
        } else if (animId == GameConstants.upslopeRailingStunt3AltAnim) {
            layer.setActive(GameConstants.upslopeRailingStunt3BackAnim, false, 1);
        } else if (animId == GameConstants.upslopeRailingStunt4AltAnim) {
            layer.setActive(GameConstants.upslopeRailingStunt4BackAnim, false, 1);
        } else if (animId == GameConstants.upslopeRailingStunt5AltAnim) {
            layer.setActive(GameConstants.upslopeRailingStunt5BackAnim, false, 1);
        } else if (animId == GameConstants.upslopeRailingStunt6AltAnim) {
            layer.setActive(GameConstants.upslopeRailingStunt6BackAnim, false, 1);
        }
    }

    /**
     * Lower lane numbers have more negative offsets, so lane 1 (-140) is highest on screen. The
     * change needs the rider on the ground and moving, and the offset then eases over the
     * following frames through updateHeadOffset.
     */
    public void changeLaneUp() {
        if (this.onGround && this.speed != 0 && collisionTarget > 1) {
            collisionTarget--;
            snapshotOffset();
            GameSounds.playSound(GameConstants.msgWheelHit1);
            layer.setActive(GameConstants.laneUpAnim, false, 1);
        }
    }

    /**
     * Records the starting offset for updateLandingFlag and keeps isCollidable off until halfway
     * through the change.
     */
    private void snapshotOffset() {
        isCollidable = false;
        previousTargetOffset = currentOffset;
    }

    /**
     * Mirror of changeLaneUp, with lane 4 as the upper bound.
     */
    public void changeLaneDown() {
        if (this.onGround && this.speed != 0 && this.collisionTarget < 4) {
            collisionTarget++;
            snapshotOffset();
            GameSounds.playSound(GameConstants.msgWheelHit1);
            layer.setActive(GameConstants.laneDownAnim, false, 1);
        }
    }

    /**
     * Maps each start part a to its loop part b.
     */
    public void advanceStuntAnim(int animId) {
        if (animId == GameConstants.jumpStunt1PartaAnim) {
            layer.setActive(GameConstants.jumpStunt1PartbAnim, false, 1);
        } else if (animId == GameConstants.jumpStunt4PartaAnim) {
            layer.setActive(GameConstants.jumpStunt4PartbAnim, false, 1);
        } else if (animId == GameConstants.jumpStunt5PartaAnim) {
            layer.setActive(GameConstants.jumpStunt5PartbAnim, false, 1);
        } else if (animId == GameConstants.jumpStunt6PartaAnim) {
            layer.setActive(GameConstants.jumpStunt6PartbAnim, false, 1);
        } else if (animId == GameConstants.jumpStunt7PartaAnim) {
            layer.setActive(GameConstants.jumpStunt7PartbAnim, false, 1);
        } else if (animId == GameConstants.jumpStunt8PartaAnim) {
            layer.setActive(GameConstants.jumpStunt8PartbAnim, false, 1);
        }
    }

    /**
     * Maps each wheelie to its Back ending.
     */
    public void advanceStuntTrick(int animId) {
        if (layer.currentAnim == GameConstants.stunt1Anim) {
            layer.setActive(GameConstants.stunt1BackAnim, false, 1);
        } else if (layer.currentAnim == GameConstants.stunt2Anim) {
            layer.setActive(GameConstants.stunt2BackAnim, false, 1);
        } else if (layer.currentAnim == GameConstants.stunt3Anim) {
            layer.setActive(GameConstants.stunt3BackAnim, false, 1);
        } else if (layer.currentAnim == GameConstants.stunt4Anim) {
            layer.setActive(GameConstants.stunt4BackAnim, false, 1);
        }
    }

    /**
     * Looks up bone8 and, for skins 2 to 5, stores its position relative to the skeleton origin so
     * update() can place it 30 pixels right of that point each frame.
     */
    public void updateHeadBone() {
        headBone = layer.spine.skeleton.findBone("bone8");
        if (GameController.getSelectedSkin() == Skin.SKIN_3 || GameController.getSelectedSkin() == Skin.SKIN_4
                || GameController.getSelectedSkin() == Skin.SKIN_5 || GameController.getSelectedSkin() == Skin.SKIN_2) {
            headPosition.x = headBone.getWorldX() - layer.spine.skeleton.getX();
            headPosition.y = headBone.getWorldY() - layer.spine.skeleton.getY();
        }
    }
}
