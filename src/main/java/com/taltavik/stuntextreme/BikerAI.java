/*
 * Runs one computer-controlled rival biker. Each frame, update first shifts the biker by the
 * player's scroll. It then moves it forward along the tile map, runs its random lane, braking,
 * boost and wheelie choices, applies gravity and snaps it onto flat or sloped tiles, and derives
 * speed, tilt and Spine animation state. Positions are in screen space, and tile lookups add the
 * tile map's scroll back. Collisions arrive through onCollide, and animation completions arrive
 * through onAnimationEnd, which chains multi-part stunts and returns the rider to driving. crash()
 * sets isActive and launch() sets isSolid, and most movement and AI steps check these two flags
 * before acting.
 */
package com.taltavik.stuntextreme;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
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

public class BikerAI extends GameObject {
    /**
     * Shared by every instance; release clears them together with the shared texture atlas.
     */
    public static SkeletonData skeletonDataThird, skeletonDataSecond, skeletonDataFirst;
    /**
     * Upper bound for boostFuel in refillBoost. Filling from 0 to 30 at 0.08 per frame takes 375
     * frames of a flip animation.
     */
    public int maxBoost = 30;
    public float boostFuel;
    /**
     * speedTicks counts frames while the player is at speed 15 or more. After 121 such frames,
     * speedOffset is redrawn from randomRange(-4, 2) and becomes the gap this biker keeps from the
     * player's speed.
     */
    public int speedTicks, speedOffset;
    /**
     * Tilt of the bike in degrees, set from ground probes, jump start or crash spin, and copied to
     * rotation in paint.
     */
    public float rotation4;
    /**
     * Speed that updateSpeed eases toward: 18 on flat ground, 10 when slopeAngle is negative, 0
     * when it is positive or at the start point.
     */
    public int targetSpeed;
    public float speed;
    private int defaultDelay = 20;
    /**
     * Braking frames tolerated before updateStuckTimer forces a push: with 6, the seventh
     * consecutive braking frame calls accelerate.
     */
    private long delay = 6L;
    private int stuckTimer;
    /**
     * speedFactor scales most per-frame motion. It starts at 0.5, but applyGravity calls
     * resetThrottle, which sets it to 1, whenever vertical velocity was between -12 and 12 before
     * clamping.
     */
    private float airTime, fallSpeed, speedFactor = 0.5f;
    float deltaTime;
    /**
     * onGround is set by a flat-tile or slope landing and cleared when the probed tile is empty.
     * wasAirborne lets the mid-air trick in tryTrick run once per airborne stretch, and every
     * landing clears it.
     */
    private boolean braking = false, boosting = false, jumping, slipping = false, sparksActive, wallHit, onGround, wasAirborne, fallingDown, landedOnSlope;
    boolean turnPending, jumpPending, landPending;
    private float jumpStartRotation;
    float savedRotation;
    /**
     * Plays the spark sprite frames that paint draws behind the bike while a landing animation
     * runs.
     */
    private AnimationTrack effectController;
    private int skidFrames, fallFrames;
    /**
     * targetLean is the vertical offset for the current lane, and currentLean eases toward it by 2
     * on each stepLean call.
     */
    public float currentLean, targetLean;
    /**
     * savedLean is the lean at the start of a lane change, used by updateLeanSettled. effectY is
     * the y where sparks are drawn. balanceOffset is the stuntBalanceBone rotation.
     */
    private float savedLean, effectY, balanceOffset;
    /**
     * steerDelay is the number of frames until the next random braking toggle. crashBounce is the
     * spin per frame given to fallSpeed when a launched or tilted bike meets ground, as -10.
     */
    private int steerDelay = 0, crashBounce = 10;
    /**
     * Index of the last jump stunt chosen by advanceIdleCycle, cycling through 0 to 5.
     */
    int animIndex;
    float wheelRotationRear, wheelRotationFront;
    private Bone stuntBalanceBone, frontWheelBone, rearWheelBone;
    /**
     * kickQueued is set when a stumble trick ends and lets applyGravity play its back version.
     * bounceRequested comes from a code-316 collision. sparkRequested stops sparks. introPending
     * lasts from reset until the first message during the spawn animation.
     */
    private boolean kickQueued, bounceRequested, sparkRequested, introPending;
    boolean crowdCheered;
    /**
     * Tile at the bike's x and its top bound offset by half the vertical velocity, refreshed in
     * applyGravity.
     */
    private MapTile groundHit;
    MapTile frontGroundHit;
    /**
     * Number of falling frames above which chooseFallAnimation picks the second landing animation.
     */
    private float airTimeLimit = 41;
    private int overtakeTimer;
    /**
     * Copies of the two ground probe points from the last tilt computed by updateRotation.
     */
    Point startPoint, endPoint;
    /**
     * 0 on flat ground, or ±30/±45 from setSlopeAngle. It feeds forward velocity, target speed,
     * acceleration and probe spread.
     */
    int slopeAngle;
    int pendingAnim = -1;
    int lastDirection = 1;
    int wheelieLength = 0;
    /**
     * 2.5 seconds at 60 frames gives the 150-frame wait in updateBoostTimer before a boost starts.
     */
    private float boostDelaySeconds = 2.5f;
    public static TextureAtlas textureAtlas;
    /**
     * Limits ground-probe error reports to one per biker.
     */
    private boolean errorLogged;
    private Game level;

    /**
     * id 0, 1 or 2 becomes stateCode 312 to 314, which createSkeleton needs, so it is set before
     * initBones. The position is created afterward and snapLean adds the lane offset to it: for
     * example, lane 2 starts at y -95.
     */
    public BikerAI(Game gameplayView, int collisionType, int id) {
        stateCode = id + 312;
        this.level = gameplayView;
        this.collisionTarget = collisionType;
        initBones();
        position = new Point();
        velocity = new Point();
        snapLean();
        bounds = new Rect(this, originX, originY);
        bounds.setAroundObject(this, originX, originY);
        errorLogged = false;
    }

    /**
     * The skeleton comes from stateCode, so this must run after stateCode is set. The bone lookups
     * below depend on the bone names in that skeleton file.
     */
    private void initBones() {
        layer = new BoneController(this, createSkeleton(stateCode));

        rearWheelBone = layer.spine.skeleton.findBone("bone5");
        frontWheelBone = layer.spine.skeleton.findBone("bone3");

        stuntBalanceBone = layer.spine.skeleton.findBone("stuntBalanceBone");

        animIndex = 0;

        if (rearWheelBone == null)
            Logger.log(" ============= ERROR: REAR WHEEL BONE NOT FOUND =============");
        if (frontWheelBone == null)
            Logger.log(" ============= ERROR: REAR WHEEL BONE NOT FOUND =============");
        if (stuntBalanceBone == null)
            Logger.log(" ============= ERROR: STUNT BALANCE BONE NOT FOUND =============");

        // The sparks use a separate track so they can animate independently of the rider's
        // skeleton.
        effectController = new AnimationTrack(this);
        effectController.loadSprites(Effects.sprites, 500);

    }

    /**
     * Codes 312, 313 and 314 load three skeleton files that share one atlas at scale 0.3. Any
     * other code logs and returns null, which is then handed to BoneController.
     */
    private SpineSkeleton createSkeleton(int stateCode) {
        SpineSkeleton skeleton = null;
        if (stateCode == 312) {
            Logger.log("gameplayview: " + this.level);
            skeleton = new SpineSkeleton("CommonSkeleton/skeleton.atlas", "CommonSkeleton/biker_red.json", 0.3f, this);
        } else if (stateCode == 313) {
            skeleton = new SpineSkeleton("CommonSkeleton/skeleton.atlas", "CommonSkeleton/biker_green.json", 0.3f, this);
        } else if (stateCode == 314) {
            skeleton = new SpineSkeleton("CommonSkeleton/skeleton.atlas", "CommonSkeleton/biker_yellow.json", 0.3f, this);
        } else {
            Logger.log("=======  Wrong AI ID Supplied  ==========");
        }
        return skeleton;
    }

    /**
     * The atlas and skeleton data are static, so releasing any one biker clears them for all
     * instances.
     */
    @Override
    public void release() {
        if (textureAtlas != null) {
            textureAtlas.dispose();
        }
        textureAtlas = null;
        skeletonDataThird = null;
        skeletonDataSecond = null;
        skeletonDataFirst = null;

    }

    /**
     * Returns to the pre-race state: stopped, on the start-point animation, not crashed, no boost
     * or wheelie, with a small downward velocity so the first frames settle it onto the ground.
     */
    public void reset() {
        velocity.y = 3;
        targetSpeed = 0;
        speed = targetSpeed;
        rotation4 = 0;
        boostFuel = 0;
        jumping = false;
        introPending = true;
        braking = false;
        isCollidable = false;
        boostFuel = 0;
        wheelieRolled = false;
        wheelieLength = 0;
        onGround = false;
        wasAirborne = false;
        sparksActive = false;
        slipping = false;
        skidFrames = 0;
        fallSpeed = 0;
        isSolid = false;
        isActive = false;
        landedOnSlope = false;
        fallingDown = false;
        bounceRequested = false;
        landPending = false;
        wheelieActive = false;
        boosting = false;
        boostsTimer = 0;
        boostsPeriod = 0;
        boostsCounter = 0;
        speedTicks = 0;
        balanceOffset = 0;
        // While startPointAnim plays, onCollide ignores everything and only applyThrust leaves
        // this animation.
        layer.setActive(GameConstants.startPointAnim, false, -1);
        resetThrottle();
        airTime = 0;
        wheelieTimer = 0;
        boostsCounter = 0;
        overtakeTimer = 0;
    }

    /**
     * Order matters: the scroll shift runs first so every tile probe this frame uses the current
     * map scroll. Ground snapping runs before speed and tilt, which read onGround and slopeAngle.
     */
    @Override
    public void update(float deltaTime) {
        this.deltaTime = deltaTime;
        applyPlayerOffset();
        moveForward();
        updateAI();
        applyGravity();
        // The first throwable from slope probing is reported with mode, level and position, and
        // the frame continues. After that, any later failure returns at once and skips the rest of
        // update.
        try {
            checkSlopeLanding();
        } catch (Throwable t) {
            if (errorLogged) {
                return;
            }
            errorLogged = true;
            String extraInfo = "GameMode " + Game.gameMode + " LevelID: " + LevelSettings.currentLevel + "PlayerAIPos" + position.x + " " + position.y;
            PlatformService.reportError("GroundTile ExtraInfo " + extraInfo + extraInfo, t);
        }
        updateWheelSpin();
        updateBalance();
        updateBoost();
        updateSpeed();
        updateRotation();
        updateAirTime();
        updateSkid();
        updateCrowdCheer();
        updateSparks();
        updateLeanSettled();
        bounds.setAroundObject(this, originX, originY);

        // The +1 calls add slope slide and lane lean just before the skeleton is posed; the -1
        // calls remove them afterward. Because stepLean eases currentLean before each call, the
        // two amounts cancel only once the lean has reached its target.
        applySlopeSlide(1);
        stepLean(1);
        layer.update();
        stepLean(-1);
        applySlopeSlide(-1);
        // The spark track advances only while sparks are shown.
        if (sparksActive) {
            effectController.update();
        }
    }

    /**
     * Plays the passing sound once per stretch in which the biker is on screen and more than 15
     * faster than the player. Leaving either condition re-arms it.
     */
    private void updateCrowdCheer() {
        if (isOnScreen() && isFarAhead()) {
            if (!crowdCheered) {
                GameSounds.playSound(GameConstants.msgBikePassed);
                crowdCheered = true;
            }
        } else {
            crowdCheered = false;
        }
    }

    private boolean isFarAhead() {
        return speed - level.player.speed > 15;
    }

    /**
     * Range from -100 to 150% of screen width; crash uses the same range to decide whether to play
     * its sound.
     */
    private boolean isOnScreen() {
        return this.position.x > -100 && this.position.x < GameController.percentOfWidth(150);
    }

    /**
     * sy is +1 to apply the lean and -1 to remove it. The lean keeps easing on both calls, 2 units
     * each.
     */
    private void stepLean(int sy) {
        computeTargetLean();
        currentLean = MathUtil.moveTowards(currentLean, targetLean, 2f);
        // Reaching the target ends the lane switch and commits collisionType to the new lane.
        if (targetLean == currentLean) {
            switchingLane = false;
            collisionType = collisionTarget;
        }
        // Only the applying pass records effectY, so sparks are drawn at lane height.
        position.y += currentLean * sy;
        if (sy == 1) {
            effectY = position.y;
        }
    }

    /**
     * Lanes 1 to 4 map to -140, -95, -50 and -10. Any other lane value leaves the previous target
     * in place.
     */
    private void computeTargetLean() {
        if (collisionTarget == 1) {
            targetLean = -140;//-(20*7);
        } else if (collisionTarget == 2) {
            targetLean = -95;
        } else if (collisionTarget == 3) {
            targetLean = -50;
        } else if (collisionTarget == 4) {
            targetLean = -10;
        }
    }

    /**
     * Jumps straight to the lane offset. With current equal to target, the switch always
     * completes, and the full lean is added to position once.
     */
    private void snapLean() {
        computeTargetLean();
        currentLean = targetLean;
        if (targetLean == currentLean) {
            switchingLane = false;
            collisionType = collisionTarget;
        }
        position.y += currentLean;
    }

    /**
     * Used on respawn: it changes lane without easing and adds the new lane's full lean to the
     * current y.
     */
    public void setLane(int lane) {
        this.collisionTarget = lane;
        computeTargetLean();
        currentLean = targetLean;
        if (targetLean == currentLean) {
            switchingLane = false;
            collisionType = collisionTarget;
        }
        position.y += currentLean;
    }

    /**
     * Keeps the biker fixed in world terms as the camera follows the player.
     */
    private void applyPlayerOffset() {
        position.x -= Player.cameraShiftX;
        position.y -= Player.verticalScrollDelta;
    }

    /**
     * Applies only while riding on the ground, not crashed or launched. Negative tilt uses
     * rotation4 / 2.5 and positive tilt uses rotation4 / 1.5, both truncated.
     */
    private void applySlopeSlide(int sy) {
        if (onGround && !isActive && !isSolid) {
            if (rotation4 < 0) {
                // Example: rotation4 -20 gives 8 pixels; rotation4 15 would give 10 through the
                // branch below.
                int subPixels = (int) Math.abs(rotation4 / 2.5f);
                position.y -= subPixels * sy;
            } else if (rotation4 > 0) {
                int addPixels = (int) Math.abs(rotation4 / 1.5f);
                position.y -= addPixels * sy;
            }
        }
    }

    /**
     * A rotation beyond ±360 resets to 0. The sparks are drawn 30 px plus the effect's
     * getFrameWidth() behind the biker.
     */
    @Override
    public void paint(PolygonSpriteBatch polyBatch) {
        if (rotation4 > 360 || rotation4 < -360) {
            rotation4 = 0;
        }
        rotation = rotation4;

        SpineSkeleton.draw(polyBatch, layer.spine.skeleton);
        // The spark x is computed every paint, but the sparks are drawn only when they are active
        // and the bike is on the ground.
        float effectX = this.position.x - effectController.getFrameWidth() - 30;
        if (sparksActive && onGround) {
            Bitmap.draw(polyBatch, effectController.frames[effectController.currentAnim][effectController.currentFrame], effectX, effectY, 0, 0, rotation4, 1, 1);
        }
    }

    /**
     * Returns true only when a biker-code contact launched or crashed this biker. Contacts are
     * ignored during the start-point animation, while this biker is slipping, and when either side
     * is crashed or launched.
     */
    @Override
    public boolean onCollide(GameObject gameObject) {
        boolean collided = false;
        // The empty branch makes the start-point animation ignore every contact.
        if (layer.currentAnim == GameConstants.startPointAnim) {
        } else if ((!isSolid) && (!isActive) && (!slipping) && (!gameObject.isActive) && (!gameObject.isSolid)) {
            if ((gameObject.stateCode == 300) || (gameObject.stateCode == 313) || (gameObject.stateCode == 312) || (gameObject.stateCode == 314)) {
                // distanceX holds the horizontal distance. A biker behind or level with the other is
                // always launched, and on flat ground it is also thrown upward.
                float distanceX = Math.abs((gameObject.position.x - this.position.x));
                float quarterWidth = (this.bounds.width() / 4);
                if ((this.position.x <= gameObject.position.x)) {
                    if (onGround && !landedOnSlope) {
                        Logger.log("aifall100 id-: " + stateCode);
                        velocity.y = -10;
                        launch(1, gameObject.stateCode);
                        collided = true;
                    } else {
                        Logger.log("aiFall1-- id: " + stateCode);
                        launch(1, gameObject.stateCode);
                        collided = true;
                    }
                } else if (this.position.x > gameObject.position.x && distanceX < quarterWidth) {
                    if (onGround && !landedOnSlope) {
                        Logger.log("playerCrash32");
                        crash();
                        collided = true;
                    } else {
                        Logger.log("playerFall22");
                        launch(1, gameObject.stateCode);
                        collided = true;
                    }

                }

            } else if (gameObject.stateCode == 315) {
                // Code 315 applies only when not rising and the object is ahead. During a trick,
                // below speed 12 or while boosting, the biker jumps with force 10 (27 when
                // boosting, via startJump), first raising speed to 10 if it is under 5; otherwise
                // it is launched.
                if (!(velocity.y < 0) && this.position.x < gameObject.position.x) {
                    if (isStumbleAnim(layer.currentAnim) || isFallAnim(layer.currentAnim) || speed < 12 || isBoosting()) {
                        if (speed < 5) speed = 10;
                        startJump(10);
                    } else {
                        Logger.log("playerFall55");
                        velocity.y = -10;
                        launch(1, gameObject.stateCode);
                    }
                }
            } else if (gameObject.stateCode == 316 && speed > 10) {
                // Handled in the next updateSpeed, which forces acceleration 1 and a minimum speed
                // of 10.
                bounceRequested = true;
            }
        }
        return collided;
    }

    /**
     * Any message arriving while the spawn animation plays with the intro pending sets speed 15
     * once; the message and its parameters are not read.
     */
    @Override
    public void onMessage(int message, float intParam, String param) {
        if (layer.currentAnim == GameConstants.spawnNoMoveAnim && introPending) {
            this.setSpeed(15);
            introPending = false;
        }
    }

    /**
     * Chains each finished animation to the next. Some branches test layer.currentAnim rather than
     * animationId, so the order of the branches decides which one wins.
     */
    @Override
    public void onAnimationEnd(int animationId) {
        if (animationId == GameConstants.pushNitroAnim) {
            layer.setActive(GameConstants.nitroAnim, false, -1);
        } else if (isBrakeAnim(layer.currentAnim)) {
            // A finished landing animation stands the rider up if on the ground and not braking;
            // otherwise it resumes nitro or plain driving.
            if (onGround && !braking) {
                layer.setActive(GameConstants.driveStandSitAnim, false, 1);
            } else {
                if (boosting) {
                    layer.setActive(GameConstants.nitroAnim, false, -1);
                } else {
                    layer.setActive(GameConstants.drivingAnim, false, -1);
                }
            }
        } else if (animationId == GameConstants.driveStandSitAnim) {
            if (boosting) {
                layer.setActive(GameConstants.nitroAnim, false, -1);
            } else {
                layer.setActive(GameConstants.drivingAnim, false, -1);
            }
        } else if (animationId == GameConstants.spawnNoMoveAnim) {
            layer.setActive(GameConstants.drivingAnim, false, -1);
        } else if (isCartwheelAnim(animationId)) {
            // The parts of a jump stunt chain as part a, then part b, then part c.
            advanceSpinAnim(animationId);
        } else if (isFlipAnim(animationId)) {
            // While a wheelie is active, part b replays itself instead of advancing to part c.
            if (wheelieActive) {
                layer.setActive(animationId, true, 1);
            } else {
                advanceTurnAnim();
            }
        } else if ((isRollAnim(animationId))) {
            // a finished roll has no follow-up animation
        } else if ((isFallAnim(layer.currentAnim))) {
            // After a trick's back animation, the rider resumes with the nitro push if boosting.
            if (boosting) {
                layer.setActive(GameConstants.pushNitroAnim, false, 1);
            } else {
                layer.setActive(GameConstants.drivingAnim, false, -1);
            }
        } else if (isStumbleAnim(layer.currentAnim)) {
            // The stumble trick stops here; applyGravity plays its back version once the balance
            // bone is back at 0.
            kickQueued = true;
        } else if (isWheelieAnim(layer.currentAnim)) {
            layer.setActive(GameConstants.drivingSlopeAnim, false, -1);
        } else if (animationId == GameConstants.backTiltBackAnim) {
            layer.setActive(GameConstants.frontTiltAnim, false, 1);
        } else if (animationId == GameConstants.frontTiltBackAnim) {
            layer.setActive(GameConstants.backTiltAnim, false, 1);
        } else if (animationId == GameConstants.startDrivingAnim) {
            layer.setActive(GameConstants.drivingAnim, false, -1);
        } else if (isCrashAnimation(animationId)) {
            // The end of a crash clears both flags and starts slipping, which blocks onCollide for
            // 13 frames (updateSkid). Riding restarts at speed 1.
            isActive = false;
            isSolid = false;

            slipping = true;
            layer.setActive(GameConstants.startDrivingAnim, false, 1);
            speed = 1;
        } else if (animationId == 0) {
            // Makes updateSparks hide the sparks for the rest of the landing animation.
            sparkRequested = true;
        }
    }

    /**
     * The tile probe looks half a width plus this frame's movement ahead, at a quarter of the
     * height. Example: at speed 18 on flat ground, a steep upslope tile gives jump force 22 and any
     * other layer-B tile gives 17.
     */
    private void moveForward() {
        velocity.x = speed * MathUtil.cosDeg(slopeAngle);
        MapTile horizontalTile = level.tileMap.tileAtPixel(position.x + bounds.width() / 2 + velocity.x, position.y + bounds.height() / 4);
        if (horizontalTile != null && MapTile.isLayerB(horizontalTile)) {
            if (layer.currentAnim != GameConstants.jumpNoMoveAnim) {
                int x = MapTile.isSteepUpslope(horizontalTile) ? (int) (velocity.x + 4) : (int) (velocity.x - 1);
                startJump(x);
            }
        }
        // A stopped biker that has finished its intro switches from the start-driving animation to
        // the stop animation.
        if (!introPending && speed == 0 && layer.currentAnim == GameConstants.startDrivingAnim) {
            layer.setActive(GameConstants.stopDrivingAnim, false, 1);
        }
        // Speed is applied along the slope: velocity.x already carries the cosine of slopeAngle.
        position.x += velocity.x * speedFactor;
    }

    /**
     * Counts consecutive braking frames; past the delay it gives one push of 2 and starts counting
     * again.
     */
    private void updateStuckTimer() {
        if (braking) {
            stuckTimer++;
        } else
            stuckTimer = 0;
        if (stuckTimer > delay) {
            accelerate();
            stuckTimer = 0;
        }
    }

    /**
     * Vertical physics plus flat-ground landing. Gravity depends on state, and the tile under the
     * bike decides between falling, waiting for checkSlopeLanding, or snapping onto a flat
     * surface.
     */
    private void applyGravity() {
        if ((!isActive) && (!isSolid)) {
            // During a jump stunt while falling, gravity is 0.1 for the first 17 counted frames
            // and 0.4 after. fallFrames is reset only in tryTrick's mid-air branch.
            if (isAirGroupAnim(layer.currentAnim) && velocity.y >= 0) {
                fallFrames++;
                if (fallFrames < 18) {
                    velocity.y += 0.1f * speedFactor;
                } else
                    velocity.y += 0.4f * speedFactor;
            } else if (jumping) {
                // A jump started by startJump falls faster, at 0.7 per frame before speedFactor.
                velocity.y += 0.7f * speedFactor;
            } else {
                velocity.y += 0.4f * speedFactor;
            }
        } else velocity.y += .5f;
        // Clamps the fall to 12 per frame. Any velocity between -12 and 12 also restores
        // speedFactor to 1.
        if (velocity.y > 12) {
            velocity.y = 12;
        } else if (velocity.y > -12) {
            resetThrottle();
        }
        // Probes at the top bound shifted by half this frame's vertical velocity.
        groundHit = level.tileMap.tileAtPixel(position.x, bounds.top + velocity.y / 2);
        onSlopeTile(groundHit);
        if ((isCartwheelAnim(layer.currentAnim) || (isFlipAnim(layer.currentAnim))) && (!MapTile.isIgnored(groundHit) && !MapTile.isMapTile(groundHit) && MapTile.isBlocking(groundHit))) {
        }
        // Uses the previous frame's onGround, so jump flags clear one frame after landing.
        if (onGround) {
            landPending = false;
            jumping = false;
            wheelieRolled = false;
        }
        // An empty tile means airborne: nitro or lane-change animations give way to the
        // slope-driving animation while falling.
        if (MapTile.isIgnored(groundHit)) {
            onGround = false;
            if ((layer.currentAnim == GameConstants.nitroAnim && boosting) || isSlipAnim(layer.currentAnim)) {
                layer.setActive(GameConstants.drivingSlopeAnim, false, 1);
            }
            position.y += velocity.y * speedFactor;
        } else if (MapTile.isMapTile(groundHit) || MapTile.isBlocking(groundHit)) {
            // Height-mapped and blocking tiles are not snapped here; checkSlopeLanding places the
            // bike on their surface.
            position.y += velocity.y * speedFactor;
        } else if (MapTile.isSpecialTile(groundHit)) {
            // A special tile is flat ground. A riding bike picks an animation, a launched bike
            // crashes on flat ground, and every bike then snaps onto the tile.
            if ((!isActive) && (!isSolid)) {
                if (!onGround && (!(rotation4 > 80) || !(rotation4 < 270)) && rotation4 < -80 && rotation4 > -270) {
                }
                if ((!isBusy())) {
                    // Only when no self-governing animation is running: a nitro ride without boost
                    // stands up, and a landing from the air plays a landing animation.
                    if (isRecovering()) {
                        layer.setActive(GameConstants.driveStandSitAnim, false, 1);
                    } else if (!onGround) {
                        // Landing tilted loses speed by the cosine of the tilt. Example: rotation4
                        // 60 halves speed; a level landing keeps it.
                        speed *= MathUtil.cosDeg(rotation4);
                        chooseFallAnimation();
                    } else {
                        // On the ground, a queued stumble trick advances to its back part only
                        // with no wheelie and the balance bone back at 0. Held lane input keeps
                        // the lane animation; anything else returns to driving.
                        if (isStumbleAnim(layer.currentAnim) && !wheelieActive) {
                            if (kickQueued && !isFallAnim(layer.currentAnim) && balanceOffset == 0) {
                                advanceKick(layer.currentAnim);
                            }
                        } else if (((layer.currentAnim == GameConstants.laneDownAnim || layer.currentAnim == GameConstants.laneUpAnim)) && (level.laneUpHeld || level.laneDownHeld)) {
                            // keep the lane change animation running
                        } else {
                            layer.setActive(GameConstants.drivingAnim, false, -1);
                        }
                    }

                }
                // Falling onto the tile during a jump, roll or nitro animation also costs speed
                // and forces a landing animation.
                if ((layer.currentAnim == GameConstants.jumpNoMoveAnim || isRollAnim(layer.currentAnim) || isDisabledAnim(layer.currentAnim) || isIdleAnim(layer.currentAnim)) && velocity.y > 0 && !onGround) {
                    speed *= MathUtil.cosDeg(rotation4);
                    chooseFallAnimation();
                }
            } else if (isSolid) {
                // A launched bike that meets flat ground crashes, and its fall spin stops.
                if (onGround && !landedOnSlope) {
                    Logger.log("aiCrash3-- id: " + stateCode);
                    crash();
                    fallingDown = false;
                }
            } else if (isActive) {
            }
            // Every special-tile contact counts as grounded, whatever the state.
            onGround = true;
            jumping = false;
            wasAirborne = false;
            bounds.setAroundObject(this, originX, originY);
            // Puts the bike's center half its height above the tile top. Example: tile y 400 and
            // height 60 give y 370.
            position.y = groundHit.position.y - (bounds.height() / 2);
        } else if (MapTile.isSpawnTile(groundHit)) {
            position.y += velocity.y * speedFactor;
        }
        if (MapTile.isIgnored(groundHit)) {
            wallHit = true;
        }
        bounds.setAroundObject(this, originX, originY);
    }

    /**
     * A nitro animation left running on the ground after the boost ended.
     */
    private boolean isRecovering() {
        return onGround && layer.currentAnim == GameConstants.nitroAnim && !boosting;
    }

    /**
     * Example: after 30 falling frames (at most 41) the first landing animation plays; after 50
     * the second one plays.
     */
    private void chooseFallAnimation() {
        // landing animation depends on how long the bike was in the air
        if (airTime <= airTimeLimit) {
            layer.setActive(GameConstants.landingNoMove5Anim, false, 1);
        } else {
            layer.setActive(GameConstants.landingNoMove4Anim, false, 1);
        }
    }

    /**
     * True while an animation runs that governs its own ending or must not be cut off. A
     * flat-ground landing then leaves the animation alone.
     */
    private boolean isBusy() {
        return layer.currentAnim == GameConstants.pushNitroAnim || isBrakeAnim(layer.currentAnim) || layer.currentAnim == GameConstants.driveStandSitAnim || layer.currentAnim == GameConstants.startPointAnim || layer.currentAnim == GameConstants.spawnNoMoveAnim || isCrashAnimation(layer.currentAnim) || (isSlipAnim(layer.currentAnim) && (collisionTarget != collisionType)) || layer.currentAnim == GameConstants.stopDrivingAnim || layer.currentAnim == GameConstants.startDrivingAnim || layer.currentAnim == GameConstants.jumpNoMoveAnim || ((layer.currentAnim == GameConstants.nitroAnim) && boosting && boostFuel > 0) || (isStumbleAnim(layer.currentAnim) && wheelieActive) || isFallAnim(layer.currentAnim) || isRollAnim(layer.currentAnim);
    }

    /**
     * Takes effect only when grounded, because bounce checks onGround. Passing true for
     * ignorePriority keeps the current animation instead of switching to the jump pose.
     */
    private void startJump(int jumpForce) {
        // A boost with fuel replaces any requested force with 27.
        int impact = (boosting && boostFuel > 0) ? 27 : jumpForce;
        jumping = true;
        bounce(impact, true, false);
        jumpStartRotation = rotation4;
    }

    private void onSlopeTile(MapTile groundHit) {
    }

    /**
     * slopeAngle and landedOnSlope are cleared every frame and set again only when a sloped tile
     * is under the bike, so leaving a slope returns to flat-ground speed and probes.
     */
    private void checkSlopeLanding() {
        slopeAngle = 0;
        landedOnSlope = false;
        bounds.setAroundObject(this, originX, originY);
        // Probes 10 pixels above the top bound to catch sloped or blocking ground before it is
        // reached.
        frontGroundHit = level.tileMap.tileAtPixel(position.x, bounds.top - 10);
        if (frontGroundHit != null && (MapTile.isMapTile(frontGroundHit) || MapTile.isBlocking(frontGroundHit))) {
            // Surface y at the bike's x, taken from the tile's height map or from the top of a
            // blocking column.
            Point slopePoint = findGroundPoint(position.x, bounds.top - 1);
            // The bike is treated as on the slope when it has sunk past the surface point by more
            // than half of layer.getFrameHeight(). The same half is used below to snap it back onto
            // the surface.
            if (position.y > slopePoint.y - layer.getFrameHeight() / 2) {
                if ((!isActive) && (!isSolid)) {
                    // Touching a slope during the first or second part of a jump stunt launches
                    // the bike with a forward spin.
                    if (isCartwheelAnim(layer.currentAnim) || isFlipAnim(layer.currentAnim)) {
                        Logger.log("aifall3-- id: " + stateCode);
                        launch(1, 0);
                    } else if (MapTile.isGround(frontGroundHit) && ((rotation4 > 25 && rotation4 < 270) || (rotation4 < -120 && rotation4 > -355))) {
                        // Touching ground tilted beyond 25 forward or 120 backward launches the
                        // bike with a reverse spin and starts the fall-down slowdown in
                        // updateSpeed.
                        Logger.log("aifall4-- id: " + stateCode);
                        launch(-1, 0);
                        fallingDown = true;
                        fallSpeed = -crashBounce;
                    }
                    // Snaps to the surface before the rising check, so even a rising bike cannot
                    // sink into the slope.
                    position.y = slopePoint.y - layer.getFrameHeight() / 2;
                    // While still rising, the bike is not treated as landed and the grounded
                    // updates below are skipped.
                    if (velocity.y < 0) return;
                    landedOnSlope = true;
                    // Landing animations are left to finish. Otherwise braking, boosting, wheelie
                    // or kick state picks the slope animation.
                    if (!isBrakeAnim(layer.currentAnim)) {
                        if (braking) {
                            layer.setActive(GameConstants.drivingSlopeAnim, false, 1);
                        } else {
                            if (boosting & boostFuel > 0) {
                                if (!isIdleAnim(layer.currentAnim)) {
                                    layer.setActive(GameConstants.pushNitroAnim, false, 1);
                                }
                            } else if (wheelieActive) {
                                playSlopeAnim(frontGroundHit);
                            } else if (!wheelieActive && isKickAnim(layer.currentAnim)) {
                                advanceJump(layer.currentAnim);
                            } else if (!(isWheelieAnim(layer.currentAnim)) && (!isSlipAnim(layer.currentAnim) || (collisionType == collisionTarget))) {
                                layer.setActive(GameConstants.drivingSlopeAnim, false, 1);
                            }
                        }
                    }
                    // onGround still holds the previous frame's value, so the landing animation
                    // plays only on the first contact frame.
                    if (!onGround) {
                        chooseFallAnimation();
                    }
                } else if (isSolid) {
                    if (MapTile.isGround(frontGroundHit)) {
                        fallingDown = true;
                        fallSpeed = -crashBounce;
                    }
                    position.y = slopePoint.y - layer.getFrameHeight() / 2;

                } else if (isActive) {
                    position.y = slopePoint.y - layer.getFrameHeight() / 2;
                }
                // Any contact with the slope, riding or not, counts as grounded. The slope angle
                // and the small downward nudge both depend on the tile kind.
                landPending = false;
                onGround = true;
                wasAirborne = false;
                setSlopeAngle(frontGroundHit);
                applySlopeNudge(frontGroundHit);
            }
        }

    }

    /**
     * Each slope kind pushes the bike down by its own percentage of layer.getFrameHeight(): 10 for
     * downslope, 11 for steep downslope and 3 for upslope. Steep upslope tiles get no nudge.
     */
    private void applySlopeNudge(MapTile frontGroundHit) {
        // Example: a frame height of 100 on a downslope tile moves the bike down 10 pixels,
        // assuming fromPercent takes that percentage.
        if (MapTile.isDownslope(frontGroundHit)) {
            position.y += GameController.fromPercent(10, layer.getFrameHeight());
        } else if (MapTile.isSteepDownslope(frontGroundHit)) {
            position.y += GameController.fromPercent(11, layer.getFrameHeight());
        } else if (MapTile.isUpslope(frontGroundHit)) {
            position.y += GameController.fromPercent(3, layer.getFrameHeight());
        }
    }

    /**
     * Sets rotation4 from the line between two ground probes, one each side of the bike. Jumps
     * keep their starting tilt and the launched state spins instead.
     */
    public void updateRotation() {
        boolean obstacleFoundLeft = false, obstacleFoundRight = false;
        float probeX1, probeX2;
        if (!isActive && !isSolid) {
            // Skipped while airborne with a bounce pending unless the bike is still rising faster
            // than 8 per frame.
            if (onGround || (!(landPending && velocity.y >= -8))) {
                resetSteering();
                // A jump keeps the tilt it had at takeoff.
                if (jumping) {
                    rotation4 = jumpStartRotation;
                    savedRotation = rotation4;
                } else {
                    rotation4 = 0;
                    // In the air or in a jump or stunt animation, the tilt stays at 0.
                    if (canRotate()) {
                        return;
                    }
                    bounds.setAroundObject(this, originX, originY);
                    probeX1 = leftProbeX();
                    probeX2 = rightProbeX();
                    float probeY2 = position.y - bounds.height();
                    Point pos1 = new Point();
                    float probeY1 = probeY2;

                    // lower the first probe until it reaches a tile that is not ignored
                    while (MapTile.isIgnored(level.tileMap.tileAtPixel(probeX1, probeY1))) {
                        probeY1 += TileMap.tileSize;
                        // A probe that reaches past the screen height, divided by Game.scaleX,
                        // gives up and leaves the tilt at 0.
                        if (probeY1 > GameManager.screenHeight / Game.scaleX) return;
                    }
                    MapTile groundTile1 = level.tileMap.tileAtPixel(probeX1, probeY1);
                    // Height-mapped tiles give an exact surface point; an unknown tile id returns
                    // null and leaves the tilt at 0.
                    if (groundTile1 != null && MapTile.isMapTile(groundTile1)) {
                        pos1 = findSlopePoint(probeX1, probeY1, groundTile1.tileId);
                        if (pos1 == null) return;
                        obstacleFoundRight = true;
                    } else {
                        // Empty, spawn or pickup tiles under a probe leave the bike level.
                        if (MapTile.isIgnored(groundTile1) || MapTile.isSpawnTile(groundTile1) || MapTile.isPickup(groundTile1)) {
                            return;
                        }
                        if (groundTile1 != null) pos1.set(probeX1, groundTile1.position.y);
                    }

                    Point pos2 = new Point();
                    // lower the second probe the same way
                    while (MapTile.isIgnored(level.tileMap.tileAtPixel(probeX2, probeY2))) {
                        probeY2 += TileMap.tileSize;
                        if (probeY2 > GameManager.screenHeight / Game.scaleX) return;
                    }
                    MapTile groundTile2 = level.tileMap.tileAtPixel(probeX2, probeY2);
                    if (groundTile2 != null && MapTile.isMapTile(groundTile2)) {
                        pos2 = findSlopePoint(probeX2, probeY2, groundTile2.tileId);
                        if (pos2 == null) return;
                        obstacleFoundLeft = true;
                    } else {
                        if (MapTile.isIgnored(groundTile2) || MapTile.isSpawnTile(groundTile2) || MapTile.isPickup(groundTile2)) {
                            return;
                        }
                        if (groundTile2 != null && !MapTile.isSpawnTile(groundTile2)) pos2.set(probeX2, groundTile2.position.y);
                    }

                    // Two flat tiles give no tilt; at least one probe must land on a height-mapped
                    // tile.
                    if (!obstacleFoundLeft && !obstacleFoundRight) return;
                    startPoint = new Point(pos1);
                    endPoint = new Point(pos2);
                    // pos1 is the left probe and pos2 the right one, so sx is negative. A right
                    // point higher on screen gives a positive sy and a negative rotation4.
                    float sy = pos1.y - pos2.y;
                    float sx = pos1.x - pos2.x;

                    // Equal x positions, which happen when both spreads are 0, leave the tilt at
                    // 0.
                    if (sx != 0) {
                        int rotationVal = MathUtil.tanIndex(Math.abs(sy / sx));
                        rotation4 = -(sy < 0 ? -rotationVal : rotationVal);
                    }
                }
            }
        } else if (isSolid) {
            // Launched bikes play the roll animation and spin by fallSpeed each frame: 15 or -15
            // from launch, or -10 after hitting ground while falling.
            if (layer.currentAnim != GameConstants.fallRollAnim) {
                layer.setActive(GameConstants.fallRollAnim, false, 1);
            }
            // rotation4 is not wrapped here; paint resets it to 0 once it passes ±360.
            rotation4 += fallSpeed;
        }
    }

    /**
     * This does nothing while already launched or crashed, so speed is halved only once per
     * launch. direction sets the spin direction. Hitting code 300 awards stars unless the game is over.
     */
    public void launch(int direction, int stateCode) {
        // The star award and the crash sound happen only on the transition into the launched
        // state.
        if (!isActive && !isSolid) {
            if (stateCode == 300 && !LevelSettings.gameOver) {
                StarCounter.addStars(GameConstants.stateDriving * GameConstants.starMultiplier);
            }
            isSolid = true;
            wheelieActive = false;
            boosting = false;
            // Example: speed 18 drops to 9, and while fallingDown updateSpeed then drags it toward
            // -5.
            speed /= 2;
            fallSpeed = 15 * direction;
            GameSounds.playSound(GameConstants.msgRiderCrashImpact);
        }
    }

    /**
     * Called whenever the ground tilt is recomputed, so the pending flags last only while
     * airborne.
     */
    private void resetSteering() {
        turnPending = false;
        jumpPending = false;
        pendingAnim = -1;
        lastDirection = 1;
    }

    private boolean canRotate() {
        return layer.currentAnim == GameConstants.jumpNoMoveAnim || isAirGroupAnim(layer.currentAnim) || (!onGround);
    }

    /**
     * The probe spread follows the current slope angle, as a percentage of width: 30 each side on
     * flat ground, or 0 right and 60 left at 45. leftProbeX mirrors this with its own table.
     */
    private float rightProbeX() {
        int pct = 30;
        if (slopeAngle == -45) {
            pct = 60;
        } else if (slopeAngle == 45) {
            pct = 0;
        } else if (slopeAngle == -30) {
            pct = 50;
        } else if (slopeAngle == 30) {
            pct = 10;
        }
        return position.x + (GameController.fromPercent(pct, bounds.width()));
    }

    /**
     * Example: a bounds width of 80 on flat ground puts both probes 24 pixels out. At slopeAngle
     * -45, the left probe is 8 out and the right one 48 out.
     */
    private float leftProbeX() {
        int pct = 30;
        if (slopeAngle == -45) {
            pct = 10;
        } else if (slopeAngle == 45) {
            pct = 60;
        } else if (slopeAngle == -30) {
            pct = 35;
        } else if (slopeAngle == 30) {
            pct = 60;
        }
        return position.x - (GameController.fromPercent(pct, bounds.width()));
    }

    /**
     * Returns the surface point inside a height-mapped tile at this x, or null when the tile has
     * no height map. The tileId argument is not read; the id is looked up again from the map.
     */
    private Point findSlopePoint(float xPos, float yPos, int tileId) {
        int xp = (int) xPos;
        int mapX = level.tileMap.scrollX + xp;
        int mapY = (int) yPos + level.tileMap.scrollY;

        // Screen coordinates plus scroll give map pixels; dividing by tileSize picks the row and
        // column.
        int tileID = level.tileMap.tiles[mapY / TileMap.tileSize][mapX / TileMap.tileSize];
        int index = MathUtil.indexOfSorted(MapTile.sortedMapIds, tileID);
        Point pos = null;
        if (index != -1) {
            // Map pixels are rounded down to the tile's corner and converted back to screen space.
            int tileX = mapX / TileMap.tileSize * TileMap.tileSize - level.tileMap.scrollX;
            int tileY = mapY / TileMap.tileSize * TileMap.tileSize - level.tileMap.scrollY;
            byte y = 0;
            try {
                y = MapTile.mapData[index][xp - tileX];
            } catch (Exception e) {
                // A column outside the height map is logged, and height 0 places the surface at
                // the tile's bottom edge.
                Logger.log("HeightMaps" + "[" + index + "]" + "[" + (xp - tileX) + "]");
                e.printStackTrace();
            }
            pos = new Point();
            pos.x = xp;
            // The height is measured up from the tile bottom. Example: tileSize 32, tileY 64 and
            // height 10 give y 86.
            pos.y = TileMap.tileSize + tileY - y;

        } else {
            Logger.log("sloping tile index not found");
        }
        return pos;
    }

    /**
     * Counts only falling frames; rising frames reset it, so airTime measures the drop from the
     * apex.
     */
    private void updateAirTime() {
        if (!onGround && velocity.y >= 0) {
            airTime++;
        } else airTime = 0;
    }

    /**
     * Slipping lasts 13 frames after a crash ends, since the count must exceed 12.
     */
    private void updateSkid() {
        if (slipping) {
            skidFrames++;
            if (skidFrames > 12) {
                slipping = false;
                skidFrames = 0;
            }
        }
    }

    /**
     * This works like findSlopePoint, but when the tile at this pixel has no height map, it
     * retries one pixel higher until one is found; the top edge of a blocking tile with neither a
     * blocking nor a height-mapped tile above it is the surface.
     */
    private Point findGroundPoint(float xPos, float yPos) {
        int xp = (int) xPos;
        int yy = (int) yPos;
        int mapX = level.tileMap.scrollX + xp;
        int mapY = level.tileMap.scrollY + yy;

        int tileID = level.tileMap.tiles[mapY / TileMap.tileSize][mapX / TileMap.tileSize];
        int index = MathUtil.indexOfSorted(MapTile.sortedMapIds, tileID);
        Point pos;
        if (index != -1) {
            int tileX = mapX / TileMap.tileSize * TileMap.tileSize - level.tileMap.scrollX;
            int tileY = mapY / TileMap.tileSize * TileMap.tileSize - level.tileMap.scrollY;
            byte y = 0;
            try {
                y = MapTile.mapData[index][xp - tileX];
            } catch (Exception e) {
                Logger.log("HeightMaps" + "[" + index + "]" + "[" + (xp - tileX) + "]");
                e.printStackTrace();
            }
            pos = new Point();
            pos.x = xp;
            pos.y = TileMap.tileSize + tileY - y;
        } else {
            // On a tile without a height map, the bike is on the surface if the tile is
            // open-topped; otherwise the search repeats one pixel higher.
            yy--;
            if (MapTile.isOpenTop(level.tileMap.tiles, mapX, mapY))
                pos = new Point(xp, yy + 1);
            else
                pos = findGroundPoint(xp, yy);
        }
        return pos;
    }

    /**
     * Fuel refills only during the second part of a jump stunt and drains during a boost outside
     * the jump stunt animations.
     */
    private void updateBoost() {
        if (isFlipAnim(layer.currentAnim)) refillBoost();
        if (boosting && !isAirGroupAnim(layer.currentAnim)) decayBoost();

    }

    /**
     * Example: 30 fuel lasts 150 frames of boosting. Running out ends the boost at once.
     */
    private void decayBoost() {
        boostFuel -= 0.2f;
        if (boostFuel < 0) {
            boosting = false;
            boostFuel = 0;
        }
    }

    /**
     * Clamped at maxBoost.
     */
    private void refillBoost() {
        boostFuel += 0.08f;
        if (boostFuel > maxBoost) boostFuel = maxBoost;
    }

    /**
     * Per-frame easing step for speed, chosen by updateAcceleration or forced to 1 by a bounce.
     */
    float accel;

    /**
     * First picks the target speed from slope and animation, then applies the forced speeds of
     * tricks and boost, then eases toward the target unless crashed or launched.
     */
    private void updateSpeed() {
        updateStuckTimer();
        updateAcceleration();
        // Negative angles are upslopes in setSlopeAngle and get target 10. Downslopes get target 0
        // but never drop below speed 1.
        if (slopeAngle < 0) {
            targetSpeed = 10;
        } else if (slopeAngle > 0) {
            targetSpeed = 0;
            if (speed < 1) speed = 1;
        } else if (layer.currentAnim == GameConstants.startPointAnim) {
            targetSpeed = 0;
        } else targetSpeed = 18;
        // Landing animations bleed 0.05 per frame.
        if (isBrakeAnim(layer.currentAnim)) {
            speed -= 0.05f * speedFactor;
        }
        // Stumble tricks run at full speed.
        if (isStumbleAnim(layer.currentAnim)) {
            speed = Player.topSpeed;
        }
        // With accel 0 during a boost, the easing below leaves this boost speed untouched.
        if (boosting && boostFuel > 0) {
            setSpeed(Player.boostSpeed);
        }
        // A launched bike that hit ground while falling is pushed backward toward -5 at 0.5 per
        // frame.
        if (isSolid && fallingDown) {
            if (speed > 0) speed = 0;
            speed = MathUtil.moveTowards(speed, -5, speedFactor * 0.5f);
        } else if (isActive) {
            // Crashed bikers stay still until the crash animation ends.
            speed = 0;
        } else {
            // A code-316 bounce gives one frame of strong acceleration from at least speed 10.
            if (bounceRequested) {
                accel = 1;
                if (speed < 10) {
                    speed = 10;
                }
                bounceRequested = false;
            }
            speed = MathUtil.moveTowards(speed, targetSpeed, accel * speedFactor);
            // Above topSpeed without boost, speed is pulled back toward topSpeed - 1,
            // so boost speed bleeds off after a boost ends.
            if (speed > Player.topSpeed && !boosting) {
                speed = MathUtil.moveTowards(speed, Player.topSpeed - 1, speedFactor * 0.5f);
            }
        }
    }

    /**
     * On a slope the step scales with the angle. Example: -45 gives 0.09 and +30 gives -0.06. In
     * the air, while braking or in a wheelie it is 0.01.
     */
    private void updateAcceleration() {
        if (boosting) {
            accel = 0;
        } else if ((onGround && !braking && !wheelieActive)) {
            if (slopeAngle == 0) {
                accel = 0.05f;
            } else if (slopeAngle < 0 || slopeAngle > 0) {
                accel = -0.002f * slopeAngle;
            }
        } else {
            accel = 0.01f;
        }
    }

    /**
     * During a queued stumble trick, the balance bone tilts toward 35 at 1 per frame while a
     * wheelie is active, then returns to 0. Outside that state it snaps to 0.
     */
    private void updateBalance() {
        if (kickQueued && isStumbleAnim(layer.currentAnim)) {
            if (wheelieActive) {
                balanceOffset = MathUtil.moveTowards(balanceOffset, 35, 1);
                if (balanceOffset >= 35) {
                }
            } else {
                balanceOffset = MathUtil.moveTowards(balanceOffset, 0, 1);
            }
        } else balanceOffset = 0;
        stuntBalanceBone.setRotation(balanceOffset);
    }

    private void updateWheelSpin() {
        // Velocity is truncated before scaling. Example: velocity.x 18.7 turns each wheel by -39.6
        // degrees per frame.
        wheelRotationRear -= (int) velocity.x * 2.2f;
        wheelRotationFront -= (int) velocity.x * 2.2f;
        if (wheelRotationRear < -360) wheelRotationRear = 0;
        if (wheelRotationFront < -360) wheelRotationFront = 0;
        if ((int) velocity.x == 0) {
            frontWheelBone.setRotation(0);
            rearWheelBone.setRotation(0);
        }

        frontWheelBone.setRotation(wheelRotationRear);
        rearWheelBone.setRotation(wheelRotationFront);
    }

    /**
     * Only a grounded bike bounces unless ignoreGroundCheck is set. landPending then limits
     * updateRotation until landing, which clears it in applyGravity or checkSlopeLanding.
     */
    public void bounce(float force, boolean ignorePriority, boolean ignoreGroundCheck) {
        if (onGround || ignoreGroundCheck) {
            landPending = true;
            targetSpeed = 18;
            velocity.y = -force;
            onGround = false;
            // A kick trick switches to its back version on takeoff through advanceJump.
            if (isKickAnim(layer.currentAnim) || isSlipAnim(layer.currentAnim)) {
                advanceJump(layer.currentAnim);
            }
            if (!ignorePriority) {
                layer.setActive(GameConstants.jumpNoMoveAnim, false, 1);
            }
        }
    }

    /**
     * A fixed push of 2, subject to applyThrust's ground and animation checks.
     */
    public void accelerate() {
        applyThrust(2);
    }

    public void setSpeed(int amount) {
        speed = amount;
    }

    /**
     * Thrust applies only on the ground in a driving-type state and is clamped at topSpeed.
     * From the start point it forces speed 5 and plays the spawn animation.
     */
    public void applyThrust(float amount) {
        if (onGround && canAccelerate()) {
            targetSpeed = 18;
            // Speed rises before the animation switch and the topSpeed clamp. Leaving the start
            // point then overrides it to 5.
            speed += amount;
            if (layer.currentAnim != GameConstants.spawnNoMoveAnim && layer.currentAnim != GameConstants.drivingSlopeAnim && layer.currentAnim != GameConstants.startDrivingAnim && !isTrickAnim(layer.currentAnim)) {
                if (layer.currentAnim == GameConstants.startPointAnim) {
                    this.setSpeed(5);
                    layer.setActive(GameConstants.spawnNoMoveAnim, false, 1);
                } else if (layer.currentAnim == GameConstants.stopDrivingAnim) {
                    layer.setActive(GameConstants.startDrivingAnim, false, 1);
                } else {
                    layer.setActive(GameConstants.drivingAnim, false, 1);
                }
            }
            if (speed > Player.topSpeed) {
                speed = Player.topSpeed;
            }
        }
    }

    /**
     * The driving, spawn, stop, slope, start-point and railing-trick animations accept thrust.
     */
    private boolean canAccelerate() {
        return (layer.currentAnim == GameConstants.drivingAnim || layer.currentAnim == GameConstants.spawnNoMoveAnim || layer.currentAnim == GameConstants.stopDrivingAnim || layer.currentAnim == GameConstants.drivingSlopeAnim || layer.currentAnim == GameConstants.startPointAnim || isTrickAnim(layer.currentAnim));
    }

    /**
     * Fuel alone does not count: the boost flag must be on and the bike neither crashed nor
     * launched.
     */
    public boolean isBoosting() {
        return !isActive && !isSolid && (boosting && boostFuel > 0);
    }

    /**
     * Ignored while a crash animation already runs. The crash sound plays only within the
     * on-screen range.
     */
    public void crash() {
        if (!isCrashAnimation(layer.currentAnim)) {
            if (position.x > -100 && position.x < GameController.percentOfWidth(150)) {
                if (!GameSounds.isSoundActive(GameConstants.msgBikePassed)) {
                    GameSounds.stopSound(GameConstants.msgBikePassed);
                }
                GameSounds.playSound(GameConstants.msgCrash);
            }
            // isActive freezes speed at 0 in updateSpeed and switches gravity to the fixed 0.5
            // step until the crash animation ends.
            isActive = true;
            isSolid = false;
            wheelieActive = false;
            boosting = false;
            skidFrames = 0;
            speed = 4;
            rotation4 = 0f;
            chooseCrashAnimation();
        }

    }

    /**
     * Chooses the close fall if ground or a blocking tile lies just below the top bound at the
     * bike or up to two tiles behind it; otherwise chooses the far, slow fall.
     */
    private void chooseCrashAnimation() {
        MapTile groundTile;
        for (int i = 0; i < 3; i++) {
            groundTile = level.tileMap.tileAtPixel(position.x - TileMap.tileSize * i, bounds.top + 10);
            if (MapTile.isMapTile(groundTile) || MapTile.isBlocking(groundTile)) {
                layer.setActive(GameConstants.fallCloseAnim, false, 1);
                return;
            }
        }
        layer.setActive(GameConstants.fallFarSlowAnim, false, 1);

    }

    /**
     * Tests the layer's current animation, so the result depends on what is playing now.
     */
    public boolean isCrashAnimation(int key) {
        return layer.currentAnim == GameConstants.fallFarSlowAnim || layer.currentAnim == GameConstants.fallCloseAnim;
    }


    /**
     * These angles drive both moveForward, through cos(slopeAngle), and updateSpeed. A negative
     * angle sets targetSpeed 10, and a positive one sets target 0 with a floor of 1. Example: at
     * 45, forward velocity is about 0.707 of speed.
     */
    public void setSlopeAngle(MapTile frontGroundHit) {
        // Tiles that are not slopes leave slopeAngle at the 0 that checkSlopeLanding set.
        if (MapTile.isDownslope(frontGroundHit)) {
            slopeAngle = 30;
        } else if (MapTile.isSteepDownslope(frontGroundHit)) {
            slopeAngle = 45;
        } else if (MapTile.isUpslope(frontGroundHit)) {
            slopeAngle = -30;
        } else if (MapTile.isSteepUpslope(frontGroundHit)) {
            slopeAngle = -45;
        }

    }


    //-------------------------------------------------------------
    //Animations
    //-------------------------------------------------------------
    public void playCalmAnim() {
        layer.setActive(GameConstants.pushNitroAnim, false, 1);

    }


    /**
     * On flat ground or during a crash animation, this plays a random stumble trick. Otherwise,
     * once per airborne stretch and only after wallHit is set, it starts the next jump stunt.
     */
    public void tryTrick() {
        if ((onGround && (slopeAngle == 0) && (layer.currentAnim != GameConstants.startPointAnim) && (layer.currentAnim != GameConstants.spawnNoMoveAnim) && (!isStumbleAnim(layer.currentAnim)) && (!isFallAnim(layer.currentAnim))) || (isCrashAnimation(layer.currentAnim))) {
            playRandomTrick();
        } else if (!onGround && !wasAirborne && wallHit) {
            // The jump stunt replaces the jump flag and restarts the light-gravity count in
            // applyGravity.
            jumping = false;
            advanceIdleCycle();
            fallFrames = 0;
            wasAirborne = true;

        }
    }

    /**
     * Restores normal motion scaling; applyGravity calls it most frames.
     */
    public void resetThrottle() {
        speedFactor = 1f;

    }


    /**
     * These are the four railing-stunt families; canAccelerate and applyThrust treat them as
     * driving.
     */
    public boolean isTrickAnim(int key) {
        return isSpinRightAnim(key) || isKickAnim(key) || isTurnAnim(key) || isLandAnim(key);
    }

    /**
     * Covers all three parts of the six jump stunts, which refill boost, change gravity and block
     * tilt probing.
     */
    public boolean isAirGroupAnim(int key) {
        return isCartwheelAnim(key) || isFlipAnim(key) || isRollAnim(key);
    }

    public boolean isCartwheelAnim(int key) {
        return key == GameConstants.jumpStunt1PartaAnim || key == GameConstants.jumpStunt4PartaAnim || key == GameConstants.jumpStunt5PartaAnim || key == GameConstants.jumpStunt6PartaAnim || key == GameConstants.jumpStunt7PartaAnim || key == GameConstants.jumpStunt8PartaAnim;
    }

    public boolean isFlipAnim(int key) {
        return key == GameConstants.jumpStunt1PartbAnim || key == GameConstants.jumpStunt4PartbAnim || key == GameConstants.jumpStunt5PartbAnim || key == GameConstants.jumpStunt6PartbAnim || key == GameConstants.jumpStunt7PartbAnim || key == GameConstants.jumpStunt8PartbAnim;
    }

    public boolean isRollAnim(int key) {
        return key == GameConstants.jumpStunt1PartcAnim || key == GameConstants.jumpStunt4PartcAnim || key == GameConstants.jumpStunt5PartcAnim || key == GameConstants.jumpStunt6PartcAnim || key == GameConstants.jumpStunt7PartcAnim || key == GameConstants.jumpStunt8PartcAnim;
    }

    public boolean isStumbleAnim(int key) {
        return key == GameConstants.stunt1Anim || key == GameConstants.stunt2Anim || key == GameConstants.stunt3Anim || key == GameConstants.stunt4Anim;
    }

    public boolean isFallAnim(int key) {
        return key == GameConstants.stunt1BackAnim || key == GameConstants.stunt2BackAnim || key == GameConstants.stunt3BackAnim || key == GameConstants.stunt4BackAnim;
    }

    public boolean isLandAnim(int key) {
        return key == GameConstants.downslopeRailingStunt1Anim || key == GameConstants.downslopeRailingStunt2Anim || key == GameConstants.downslopeRailingStunt3Anim || key == GameConstants.downslopeRailingStunt4Anim || key == GameConstants.downslopeRailingStunt5Anim;
    }

    public boolean isSpinRightAnim(int key) {
        return key == GameConstants.upslopeRailingStunt1Anim || key == GameConstants.upslopeRailingStunt2Anim || key == GameConstants.upslopeRailingStunt3Anim
                || key == GameConstants.upslopeRailingStunt4Anim || key == GameConstants.upslopeRailingStunt5Anim || key == GameConstants.upslopeRailingStunt6Anim;
    }

    public boolean isTurnAnim(int key) {
        return key == GameConstants.downslopeRailingStunt1AltAnim || key == GameConstants.downslopeRailingStunt2AltAnim || key == GameConstants.downslopeRailingStunt3AltAnim
                || key == GameConstants.downslopeRailingStunt4AltAnim || key == GameConstants.downslopeRailingStunt5AltAnim;
    }

    public boolean isKickAnim(int key) {
        return key == GameConstants.upslopeRailingStunt1AltAnim || key == GameConstants.upslopeRailingStunt2AltAnim || key == GameConstants.upslopeRailingStunt3AltAnim
                || key == GameConstants.upslopeRailingStunt4AltAnim || key == GameConstants.upslopeRailingStunt5AltAnim || key == GameConstants.upslopeRailingStunt6AltAnim;
    }

    /**
     * Checks the layer's current animation against the six back versions of the kick stunts.
     */
    public boolean isWheelieAnim(int key) {
        return (layer.currentAnim == GameConstants.upslopeRailingStunt1BackAnim || layer.currentAnim == GameConstants.upslopeRailingStunt2BackAnim || layer.currentAnim == GameConstants.upslopeRailingStunt3BackAnim
                || layer.currentAnim == GameConstants.upslopeRailingStunt4BackAnim || layer.currentAnim == GameConstants.upslopeRailingStunt5BackAnim || layer.currentAnim == GameConstants.upslopeRailingStunt6BackAnim);
    }

    public boolean isDisabledAnim(int animationState) {
        return false;
    }

    /**
     * The nitro animations; checkSlopeLanding does not restart the push while one plays.
     */
    public boolean isIdleAnim(int key) {
        return key == GameConstants.pushNitroAnim || key == GameConstants.nitroAnim;
    }

    /**
     * The two landing animations act as braking: speed bleeds, sparks show and isBusy holds them.
     */
    private boolean isBrakeAnim(int key) {
        return key == GameConstants.landingNoMove5Anim || key == GameConstants.landingNoMove4Anim;
    }

    /**
     * The lane-change animations.
     */
    private boolean isSlipAnim(int key) {
        return key == GameConstants.laneDownAnim || key == GameConstants.laneUpAnim;
    }

    /**
     * A lane counts as taken if the player or another rider is in it within 200 pixels
     * horizontally.
     */
    private boolean isLaneFree(int laneTarget) {
        boolean canMove = false;
        if (!(level.player.collisionType == laneTarget && (Math.abs(this.position.x - level.player.position.x) < 200))) {
            for (int index = 0; index < level.bikers.length; index++) {
                // Matching stateCode identifies this biker itself, so it never blocks its own
                // move.
                if (!(this.stateCode == (level.bikers[index].stateCode)) && level.bikers[index].collisionType == laneTarget && (Math.abs(this.position.x - level.bikers[index].position.x) < 200)) {
                    return canMove;
                }
            }
            canMove = true;
        }
        return canMove;
    }

    /**
     * Picks one of five looping steep-downslope stunts unless one is already playing.
     */
    public void playRandomLand() {
        if (!isLandAnim(layer.currentAnim)) {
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

    }

    /**
     * Sparks start once when a landing animation begins. They stop when sparkRequested is set or
     * when the landing ends, which also clears the request.
     */
    private void updateSparks() {
        if (isBrakeAnim(layer.currentAnim)) {
            if (sparkRequested) {
                sparksActive = false;
            } else if (!sparksActive) {
                // Plays the first spark animation once.
                sparksActive = true;
                effectController.setActive(0, false, 1);
            }
        } else {
            sparkRequested = false;
            sparksActive = false;
        }
    }

    /**
     * Picks one of five looping downslope stunts unless one is already playing.
     */
    public void playRandomTurn() {
        if (!isTurnAnim(layer.currentAnim)) {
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
    }

    /**
     * Maps each of the six kick stunts to its back version; other keys change nothing.
     */
    public void advanceJump(int key) {
        if (key == GameConstants.upslopeRailingStunt1AltAnim) {
            layer.setActive(GameConstants.upslopeRailingStunt1BackAnim, false, 1);
        } else if (key == GameConstants.upslopeRailingStunt2AltAnim) {
            layer.setActive(GameConstants.upslopeRailingStunt2BackAnim, false, 1);
        } else if (key == GameConstants.upslopeRailingStunt3AltAnim) {
            layer.setActive(GameConstants.upslopeRailingStunt3BackAnim, false, 1);
        } else if (key == GameConstants.upslopeRailingStunt4AltAnim) {
            layer.setActive(GameConstants.upslopeRailingStunt4BackAnim, false, 1);
        } else if (key == GameConstants.upslopeRailingStunt5AltAnim) {
            layer.setActive(GameConstants.upslopeRailingStunt5BackAnim, false, 1);
        } else if (key == GameConstants.upslopeRailingStunt6AltAnim) {
            layer.setActive(GameConstants.upslopeRailingStunt6BackAnim, false, 1);
        }

    }

    /**
     * randomInt(4) picks among the first four of the six steep-upslope stunts.
     */
    public void playRandomLeanCycle() {
        if (!(isSpinRightAnim(layer.currentAnim))) {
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
    }

    /**
     * randomInt(4) picks among the first four of the six kick stunts.
     */
    public void playRandomKick() {
        if (!(isKickAnim(layer.currentAnim))) {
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
    }

    /**
     * Plays the first part of the next jump stunt in a fixed cycle of six.
     */
    public void advanceIdleCycle() {
        jumping = false;
        animIndex++;
        // The index advances before use, so a fresh biker's first mid-air stunt is the stunt-4
        // entry (index 1).
        animIndex = (animIndex > 5) ? 0 : animIndex;
        switch (animIndex) {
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
     * First parts chain to second parts here. onAnimationEnd then plays the third part, or replays the
     * second part while a wheelie is active.
     */
    public void advanceSpinAnim(int key) {
        if (key == GameConstants.jumpStunt1PartaAnim) {
            layer.setActive(GameConstants.jumpStunt1PartbAnim, false, 1);
        } else if (key == GameConstants.jumpStunt4PartaAnim) {
            layer.setActive(GameConstants.jumpStunt4PartbAnim, false, 1);
        } else if (key == GameConstants.jumpStunt5PartaAnim) {
            layer.setActive(GameConstants.jumpStunt5PartbAnim, false, 1);
        } else if (key == GameConstants.jumpStunt6PartaAnim) {
            layer.setActive(GameConstants.jumpStunt6PartbAnim, false, 1);
        } else if (key == GameConstants.jumpStunt7PartaAnim) {
            layer.setActive(GameConstants.jumpStunt7PartbAnim, false, 1);
        } else if (key == GameConstants.jumpStunt8PartaAnim) {
            layer.setActive(GameConstants.jumpStunt8PartbAnim, false, 1);
        }
    }

    /**
     * Reads the current animation rather than a key, so it must run while the second part is still
     * active.
     */
    public void advanceTurnAnim() {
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
     * Clears kickQueued so the new trick waits for its own end before the back version plays.
     */
    public void playRandomTrick() {
        kickQueued = false;
        switch (PlatformService.randomInt(4)) {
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
     * Plays the back version of whichever stumble trick is current.
     */
    public void advanceKick(int key) {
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
     * Each slope kind has its own trick family: downslope turn stunts, steep-downslope landing
     * stunts, upslope kick stunts and steep-upslope cycle stunts.
     */
    private void playSlopeAnim(MapTile frontGroundHit) {
        if (MapTile.isDownslope(frontGroundHit)) {
            playRandomTurn();
        } else if (MapTile.isSteepDownslope(frontGroundHit)) {
            playRandomLand();
        } else if (MapTile.isUpslope(frontGroundHit)) {
            playRandomKick();
        } else if (MapTile.isSteepUpslope(frontGroundHit)) {
            playRandomLeanCycle();
        }
    }

    //-------------------------------------------------------------
    //AI
    //-------------------------------------------------------------
    private boolean switchingLane;
    /**
     * Frames since the last random lane-change roll. switchingLane above blocks new picks until
     * the lean settles.
     */
    private int laneChangeTimer = 0;
    /**
     * Set by updateWheelie or updateJumpProbe for a random number of seconds. It holds the second
     * jump-stunt part, tilts the balance bone and picks slope tricks.
     */
    private boolean wheelieActive = false;

    /**
     * Passing checks can start a lane change before the random roll. Respawning happens before
     * speed targeting so a respawned biker is paced from its new spot.
     */
    private void updateAI() {
        checkPassing();
        updateRandomAction();
        repositionIfOffScreen();
        updateSpeedTarget();
        updateWheelie();
        updateBoostTimer();
        updateJumpProbe();
    }

    /**
     * Every 121 frames of normal riding, a roll of randomRange(1, 11) above 8 starts a lane
     * change.
     */
    private void updateRandomAction() {
        if (!isSolid && !isActive && !introPending) {
            laneChangeTimer++;
            if (laneChangeTimer > 120) {
                if (PlatformService.randomRange(1, 11) > 8) {
                    triggerLaneChange();
                }
                laneChangeTimer = 0;
            }

        }

    }

    /**
     * Does nothing while a switch is under way. Picking the current lane still marks a switch,
     * which stepLean ends on the next frame.
     */
    private void triggerLaneChange() {
        if (!switchingLane) {
            collisionTarget = chooseLane();
            // Lower lane numbers use the lane-up animation and higher numbers the lane-down one.
            if (collisionTarget < collisionType) {
                layer.setActive(GameConstants.laneUpAnim, false, 1);
            } else if (collisionTarget > collisionType) {
                layer.setActive(GameConstants.laneDownAnim, false, 1);
            }
            // Turns collisions off until updateLeanSettled sees half the move done.
            saveLean();
            switchingLane = true;
        }

    }

    /**
     * Edge lanes 1 and 4 try their single inner neighbour. Middle lanes pick a random side. Any
     * taken lane means staying put.
     */
    private int chooseLane() {
        int rand = 2;
        if (collisionType == 1) {
            if (!isLaneFree(2)) {
                rand = collisionType;
            }
        } else if (collisionType == 4) {
            rand = 3;
            if (!isLaneFree(3)) {
                rand = collisionType;
            }
        } else {
            // Example: in lane 3, a roll of 1 moves to lane 4 if it is free; a roll of 0 moves to
            // lane 2 if it is free.
            rand = PlatformService.randomInt(2);
            rand = ((rand == 0 && isLaneFree(collisionType - 1)) ? collisionType - 1 : (rand == 1 && isLaneFree(collisionType + 1)) ? collisionType + 1 : collisionType);
        }
        return rand;
    }

    /**
     * Only while riding normally.
     */
    private void checkPassing() {
        if (!isSolid && !isActive) {
            if (level.player.collisionType == collisionType) {
                // Stuck behind the player in the same lane for more than 30 frames, a roll of at
                // least 7 may start a lane change.
                if (level.player.position.x - bounds.width() / 2 > this.position.x) {
                    overtakeTimer++;
                    if (overtakeTimer > 30) {
                        if (PlatformService.randomRange(1, 11) >= 7) {
                            triggerLaneChange();
                        }
                        overtakeTimer = 0;
                    }
                }
            }
            // Any other rider ahead in the same lane triggers a change attempt every frame, but
            // switchingLane blocks repeats.
            for (int i = 0; i < level.bikers.length; i++) {
                if ((this.stateCode != (level.bikers[i].stateCode)) && level.bikers[i].collisionType == collisionType && level.bikers[i].position.x > this.position.x) {
                    triggerLaneChange();
                }
            }
        }
    }

    /**
     * More than two screen widths ahead of the player moves the biker behind the screen; that far
     * behind moves it ahead.
     */
    private void repositionIfOffScreen() {
        int threshold = GameManager.screenWidth * 2;
        if (this.position.x - level.player.position.x > threshold) {
            respawnBehind();
        } else if (this.position.x - level.player.position.x < -threshold) {
            respawnAhead();
        }
    }

    /**
     * Respawns just past the right edge: 70% of the width beyond it if the player's nitrous is
     * active, otherwise 60%.
     */
    private void respawnAhead() {
        int spawnDistance = level.player.isNitrousActive() ? 70 : 60;
        this.position.x = GameController.percentOfWidth(spawnDistance) + GameManager.screenWidth;
        this.position.y = findGroundHeight();
        // Past the end of the map, the biker moves to map x 0.
        if (this.position.x + level.tileMap.scrollX >= level.tileMap.pixelWidth) {
            this.position.x = -level.tileMap.scrollX;
        }
        // setLane adds the lane lean on top of the ground height just found.
        setLane(PlatformService.randomRange(1, 5));
        layer.setActive(GameConstants.drivingAnim, false, -1);
        // Random speed from 4 up to Player.topSpeed.
        speed = PlatformService.randomRange(4, Player.topSpeed);
        isActive = false;
        isSolid = false;
    }

    /**
     * Steps down from the top of the map one tile at a time and returns the first non-empty tile's
     * probe y, not its exact surface. Running off the map bottom returns 0.
     */
    private float findGroundHeight() {
        float searchX = this.position.x;
        float searchY = -level.tileMap.scrollY;
        while (MapTile.isIgnored(level.tileMap.tileAtPixel(searchX, searchY))) {
            searchY += TileMap.tileSize;
            // Guards against a column with no ground at all.
            if (searchY > level.tileMap.pixelHeight) {
                searchY = 0;
                break;
            }
        }
        return searchY;
    }

    /**
     * Respawns half a screen width left of the screen, clamped to the map's left edge.
     */
    private void respawnBehind() {
        this.position.x = -GameController.percentOfWidth(50);
        this.position.y = findGroundHeight();
        // Left of the map start, the biker moves to map x 0.
        if (this.position.x + level.tileMap.scrollX <= 0) {
            this.position.x = -level.tileMap.scrollX;
        }
        int lane = PlatformService.randomRange(1, 5);
        layer.setActive(GameConstants.drivingSlopeAnim, false, -1);
        setLane(lane);
    }

    /**
     * Frames since the last random braking toggle.
     */
    private int steerTimer;

    /**
     * Paces the AI against the player: while the player is slow it toggles braking at random
     * intervals, and while the player is fast it tracks the player's speed.
     */
    private void updateSpeedTarget() {
        // Braking starts while the player spawns with some speed.
        if (level.player.isSpawning && level.player.speed > 0) {
            braking = true;
        }
        // Rolls above 3 flip braking. The next roll comes after 240 to 360 frames of riding or 60
        // to 120 frames of braking.
        if (level.player.speed < 15 && !level.player.isSpawning) {
            steerTimer++;
            if (steerTimer > steerDelay) {
                if (PlatformService.randomRange(1, 11) > 3) {
                    braking = !braking;
                }
                if (!braking) {
                    steerDelay = PlatformService.randomRange(240, 360);
                } else {
                    steerDelay = PlatformService.randomRange(60, 120);
                }
                steerTimer = 0;
            }
        } else if (level.player.speed >= 15) {
            // Once the player reaches 15, braking stops.
            braking = false;
            speedTicks++;
            if (speedTicks > 120) {
                speedTicks = 0;
                // Example: an offset of -4 with the player at 20 eases this biker toward 16 at
                // 0.05 per frame.
                speedOffset = PlatformService.randomRange(-4, 2);
            }
            speed = MathUtil.moveTowards(speed, level.player.speed + speedOffset, .05f);
        }

    }

    /**
     * Allows one wheelie roll per airborne stretch; applyGravity clears it on landing.
     */
    boolean wheelieRolled = false;

    /**
     * The first airborne frame at y -10 or below on screen with speed over 15 may start a wheelie
     * with a trick for 2 to 5 seconds.
     */
    private void updateWheelie() {
        if (!wheelieRolled && position.y >= -10 && !onGround && speed > 15) {
            wheelieRolled = true;
            if (PlatformService.randomRange(1, 11) > 3) {
                wheelieActive = true;
                tryTrick();
                wheelieLength = PlatformService.randomRange(2, 5);
                wheelieTimer = 0;
            }
        }
        if (wheelieActive) {
            wheelieTimer++;
            // Example: a length of 3 ends the wheelie after 181 frames.
            if (wheelieTimer > wheelieLength * 60) {
                wheelieActive = false;
                wheelieLength = 0;
                wheelieTimer = 0;
            }
        }
    }

    /**
     * Frames since the current wheelie began.
     */
    int wheelieTimer;

    /**
     * Starts boosts after a wait while fuel is available, runs each for 1 to 4 seconds, and ends
     * any boost when fuel runs out.
     */
    private void updateBoostTimer() {
        if (boostFuel > 0 && !isBoosting()) {
            boostsCounter++;
            // boostsCounter is cleared only by reset, so once it passes 150 a boost starts on any
            // frame with fuel and no boost running.
            if (boostsCounter > boostDelaySeconds * 60 && !isActive && !isSolid) {
                playCalmAnim();
                boosting = true;
                boostsTimer = 0;
                boostsPeriod = PlatformService.randomRange(1, 4);
            }
        }
        // An empty tank ends the boost at once, whatever its period.
        if (boostFuel <= 0) {
            boosting = false;
            boostsPeriod = 0;
        }
        // Example: a period of 2 ends the boost after 121 frames.
        if (boosting) {
            boostsTimer++;
            if (boostsTimer > boostsPeriod * 60) {
                boosting = false;
                boostsTimer = 0;
                boostsPeriod = 0;
            }
        }
    }

    /**
     * boostsTimer counts frames of the current boost, and boostsPeriod is its length in seconds.
     */
    int boostsTimer, boostsPeriod;
    /**
     * wheeliePeriod is the length, in seconds, of a wheelie started by the jump probe;
     * wheelieProbeTimer counts its frames.
     */
    private int wheeliePeriod, wheelieProbeTimer;
    private float probeY;
    private boolean jumpProbeArmed;
    int boostsCounter;

    /**
     * Looks four tiles ahead to spot subset tiles and may start a trick with a wheelie of 1 to 4
     * seconds there.
     */
    private void updateJumpProbe() {
        if (!isSolid && !isActive) {
            // Lanes 1 and 2 probe 50 pixels higher.
            probeY = position.y + (collisionType == 1 || collisionType == 2 ? -50 : 0);
            MapTile groundTile2;
            groundTile2 = level.tileMap.tileAtPixel(position.x + TileMap.tileSize * 4, probeY);
            if (MapTile.isSubsetTile(groundTile2)) {
                // Rolls only on the first frame the probe meets such tiles, and re-arms after it
                // leaves them.
                if (!jumpProbeArmed) {
                    if (PlatformService.randomRange(1, 11) > 3) {
                        tryTrick();
                        wheelieActive = true;
                        wheeliePeriod = PlatformService.randomRange(1, 4);
                    }
                    jumpProbeArmed = true;
                }
            } else {
                jumpProbeArmed = false;
            }
            // Ends the probe-started wheelie when its period expires.
            if (wheeliePeriod > 0) {
                wheelieProbeTimer++;
                if (wheelieProbeTimer > wheeliePeriod * 60) {
                    wheelieActive = false;
                    wheelieProbeTimer = 0;
                    wheeliePeriod = 0;
                }
            }
        }

    }

    /**
     * Called at the start of a lane change; turns collisions off and records the starting lean.
     */
    private void saveLean() {
        isCollidable = false;
        savedLean = currentLean;

    }

    /**
     * Re-enables collisions once more than half the lean change is done. Example: moving from -140
     * to -95 enables them once the lean is within 22.5 of -95. A settled lean turns them off
     * again.
     */
    private void updateLeanSettled() {
        if (currentLean != targetLean) {
            float diff = Math.abs(savedLean - targetLean) / 2;
            float progress = Math.abs(currentLean - targetLean);
            if (progress < diff) {
                isCollidable = true;
            }
        } else {
            isCollidable = false;
        }
    }

}
