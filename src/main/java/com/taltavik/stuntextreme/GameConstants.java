/*
 * Holds process-wide game settings as public static fields: feature flags and counters, boxed
 * sound ids, six-slot tuning tables, and animation ids registered through MathUtil.pushState.
 * There are no instance fields, so a write to any non-final field from one class is seen by every
 * other class that reads it. The pushState and stringHash calls are static initializers, so they
 * run once, in declaration order, when the class is first initialized.
 */
package com.taltavik.stuntextreme;

import com.taltavik.core.MathUtil;
import com.taltavik.platform.PlatformService;

// Shared game constants, tuning tables and animation state ids.

public class GameConstants {

    /**
     * With no initializers, both flags start false until some other code sets them.
     */
    public static boolean fastRecoveryEnabled;
    public static boolean safeLandingEnabled;

    /**
     * starMultiplier has no initializer and so starts at 0.
     */
    public static int starMultiplier;
    public static float timeFreezeDuration = 5;

    // Player states
    public static int stateIdle = 0;
    /**
     * These state ids are mutable ints, not final constants, so any comparison against them uses
     * whatever value they hold at that moment.
     */
    public static int stateDriving = 1;
    public static int stateFalling = 2;

    // Sound ids passed to GameSounds
    public static final Object msgLevelComplete = 708;
    /**
     * Each id is an int literal boxed into an Integer and held as Object; the sequence runs from
     * 708 and skips 710 to 714. CheckpointCounter passes msgLevelComplete to GameSounds.startSound
     * when its final pass ends the level, and msgLap on every earlier pass.
     */
    public static final Object msgCheckpointPass = 709;
    public static final Object msgLap = 715;
    public static final Object msgBikeRoll = 716;
    public static final Object msgCrash = 717;
    public static final Object msgCrashImpact = 718;
    public static final Object msgEngineCooldown = 719;
    public static final Object msgPause = 720;
    public static final Object msgEngineIdle = 721;
    public static final Object msgEngineMidLoop = 722;
    public static final Object msgEngineStart = 723;
    public static final Object msgNitroLoop = 724;
    public static final Object msgEngineStartZero = 725;
    public static final Object msgWheelHit = 726;
    public static final Object msgWheelHit1 = 727;
    public static final Object msgWheelie = 728;
    public static final Object msgBikePassed = 729;
    public static final Object msgRiderCrashImpact = 730;

    // Gameplay counters and tuning tables
    public static int timeFreezeCount = 0;
    /**
     * stuntReward starts at 0 like timeFreezeCount, and scoreMultiplier starts at 1.
     */
    public static int stuntReward = 0;
    /**
     * Holds 0 to 5, one value for each slot of the six-slot tables below.
     */
    public static int[] levelIndices = new int[]{0, 1, 2, 3, 4, 5};
    public static boolean stuntCrasherEnabled = false;
    public static int scoreMultiplier = 1;
    /**
     * Rises by 6, 6, 7, 7 and 7 across its six slots, from 33 up to 66.
     */
    public static int[] speedThresholds = new int[]{33, 39, 45, 52, 59, 66};
    /**
     * Equal to speedMultipliers[0]; that table then grows by 0.9 per slot, e.g. slot 3 is 4.2 + 3
     * * 0.9 = 6.9.
     */
    public static float baseSpeed = 4.2f;
    public static float[] speedMultipliers = new float[]{4.2f, 5.1f, 6.0f, 6.9f, 7.8f, 8.7f};
    /**
     * Grows by 5 per slot, from 35 at slot 0 to 60 at slot 5; stuntBonusValues uses the same step,
     * from 5 to 30.
     */
    public static int[] jumpHeights = new int[]{35, 40, 45, 50, 55, 60};
    public static float[] stuntBonusValues = new float[]{5, 10, 15, 20, 25, 30};
    /**
     * Has only three entries, so an index that is valid for the six-slot tables throws
     * ArrayIndexOutOfBoundsException here from 3 upward.
     */
    public static int[] topSpeedLevels = new int[]{25, 30, 35};
    /**
     * Equal to frictionLevels[0]; that table falls to 0.2 at slot 4 and repeats 0.2 at slot 5.
     */
    public static float baseFriction = 0.9f;
    public static float[] frictionLevels = new float[]{0.9f, 0.7f, 0.5f, 0.3f, 0.2f, 0.2f};
    /**
     * Unlike baseSpeed and baseFriction, brakeForce differs from the first slot of its table.
     * brakeLevels starts at 1, falls to 0.3 at slot 4, and repeats 0.3 at slot 5.
     */
    public static float brakeForce = 0.4f;
    public static float[] brakeLevels = new float[]{1, 0.8f, 0.6f, 0.4f, 0.3f, 0.3f};

    // Animation state ids
    public static final int drivingAnim = MathUtil.pushState("Driving");
    /**
     * Names are passed exactly as written, with their spaces, hyphens and capitals. For example,
     * "Jump-no move2" and "Landing- no move4" differ in spacing around the hyphen.
     */
    public static final int fallFarSlowAnim = MathUtil.pushState("fallFarSlow");
    public static final int fallFarFastAnim = MathUtil.pushState("fallFarFast");
    public static final int fallCloseAnim = MathUtil.pushState("fallClose");
    public static final int nitroAnim = MathUtil.pushState("nitro");
    public static final int pushNitroAnim = MathUtil.pushState("Push-nitro");
    public static final int jumpStunt1PartaAnim = MathUtil.pushState("Jump Stunt1-parta");
    public static final int jumpStunt4PartaAnim = MathUtil.pushState("Jump Stunt4-parta");
    public static final int jumpStunt5PartaAnim = MathUtil.pushState("Jump Stunt5-parta");
    public static final int jumpStunt6PartaAnim = MathUtil.pushState("Jump Stunt6-parta");
    public static final int jumpStunt7PartaAnim = MathUtil.pushState("Jump Stunt7-parta");
    public static final int jumpStunt8PartaAnim = MathUtil.pushState("Jump Stunt8-parta");
    public static final int jumpStunt1PartbAnim = MathUtil.pushState("Jump Stunt1-partb");
    public static final int jumpStunt4PartbAnim = MathUtil.pushState("Jump Stunt4-partb");
    public static final int jumpStunt5PartbAnim = MathUtil.pushState("Jump Stunt5-partb");
    public static final int jumpStunt6PartbAnim = MathUtil.pushState("Jump Stunt6-partb");
    public static final int jumpStunt7PartbAnim = MathUtil.pushState("Jump Stunt7-partb");
    public static final int jumpStunt8PartbAnim = MathUtil.pushState("Jump Stunt8-partb");
    public static final int jumpStunt1PartcAnim = MathUtil.pushState("Jump Stunt1-partc");
    public static final int jumpStunt4PartcAnim = MathUtil.pushState("Jump Stunt4-partc");
    public static final int jumpStunt5PartcAnim = MathUtil.pushState("Jump Stunt5-partc");
    public static final int jumpStunt6PartcAnim = MathUtil.pushState("Jump Stunt6-partc");
    public static final int jumpStunt7PartcAnim = MathUtil.pushState("Jump Stunt7-partc");
    public static final int jumpStunt8PartcAnim = MathUtil.pushState("Jump Stunt8-partc");
    public static final int jumpNoMoveAnim = MathUtil.pushState("Jump-no move2");
    public static final int landingNoMove4Anim = MathUtil.pushState("Landing- no move4");
    public static final int landingNoMove5Anim = MathUtil.pushState("Landing- no move5");
    public static final int driveStandSitAnim = MathUtil.pushState("driveStandSit");
    public static final int spawnNoMoveAnim = MathUtil.pushState("Spawn-no move");
    public static final int startPointAnim = MathUtil.pushState("start point");

    //stunts
    public static final int stunt1Anim = MathUtil.pushState("Stunt1");
    public static final int stunt2Anim = MathUtil.pushState("Stunt2");
    public static final int stunt3Anim = MathUtil.pushState("Stunt3");
    public static final int stunt4Anim = MathUtil.pushState("Stunt4");

    /**
     * The Back variants are pushed as a second run after all four forward stunts, not interleaved
     * with them.
     */
    public static final int stunt1BackAnim = MathUtil.pushState("Stunt1Back");
    public static final int stunt2BackAnim = MathUtil.pushState("Stunt2Back");
    public static final int stunt3BackAnim = MathUtil.pushState("Stunt3Back");
    public static final int stunt4BackAnim = MathUtil.pushState("Stunt4Back");

    public static final int upslopeRailingStunt1Anim = MathUtil.pushState("Upslope railing stunt1");
    public static final int upslopeRailingStunt2Anim = MathUtil.pushState("Upslope railing stunt2");
    public static final int upslopeRailingStunt3Anim = MathUtil.pushState("Upslope railing stunt3");
    public static final int upslopeRailingStunt4Anim = MathUtil.pushState("Upslope railing stunt4");
    public static final int upslopeRailingStunt5Anim = MathUtil.pushState("Upslope railing stunt5");
    public static final int upslopeRailingStunt6Anim = MathUtil.pushState("Upslope railing stunt6");
    /**
     * The downslope names carry two spaces after "Downslope", while the upslope names use one.
     */
    public static final int downslopeRailingStunt1Anim = MathUtil.pushState("Downslope  Railing Stunt1");
    public static final int downslopeRailingStunt2Anim = MathUtil.pushState("Downslope  Railing Stunt2");
    public static final int downslopeRailingStunt3Anim = MathUtil.pushState("Downslope  Railing Stunt3");
    public static final int downslopeRailingStunt4Anim = MathUtil.pushState("Downslope  Railing Stunt4");
    public static final int downslopeRailingStunt5Anim = MathUtil.pushState("Downslope  Railing Stunt5");
    public static final int drivingSlopeAnim = MathUtil.pushState("drivingSlope");

    //stunts and slopes
    public static final int upslopeRailingStunt1AltAnim = MathUtil.pushState("Upslope railing stunt1");
    /**
     * From the line above onward, the Alt fields pass the same strings as the railing fields
     * earlier in the class, so pushState is called a second time for each of those names. Whether
     * the second call gives the same id as the first is decided inside pushState.
     */
    public static final int upslopeRailingStunt2AltAnim = MathUtil.pushState("Upslope railing stunt2");
    public static final int upslopeRailingStunt3AltAnim = MathUtil.pushState("Upslope railing stunt3");
    public static final int upslopeRailingStunt4AltAnim = MathUtil.pushState("Upslope railing stunt4");
    public static final int upslopeRailingStunt5AltAnim = MathUtil.pushState("Upslope railing stunt5");
    public static final int upslopeRailingStunt6AltAnim = MathUtil.pushState("Upslope railing stunt6");
    /**
     * Each -back upslope name appears only once in the class.
     */
    public static final int upslopeRailingStunt1BackAnim = MathUtil.pushState("Upslope railing stunt1-back");
    public static final int upslopeRailingStunt2BackAnim = MathUtil.pushState("Upslope railing stunt2-back");
    public static final int upslopeRailingStunt3BackAnim = MathUtil.pushState("Upslope railing stunt3-back");
    public static final int upslopeRailingStunt4BackAnim = MathUtil.pushState("Upslope railing stunt4-back");
    public static final int upslopeRailingStunt5BackAnim = MathUtil.pushState("Upslope railing stunt5-back");
    public static final int upslopeRailingStunt6BackAnim = MathUtil.pushState("Upslope railing stunt6-back");
    public static final int downslopeRailingStunt1AltAnim = MathUtil.pushState("Downslope  Railing Stunt1");
    public static final int downslopeRailingStunt2AltAnim = MathUtil.pushState("Downslope  Railing Stunt2");
    public static final int downslopeRailingStunt3AltAnim = MathUtil.pushState("Downslope  Railing Stunt3");
    public static final int downslopeRailingStunt4AltAnim = MathUtil.pushState("Downslope  Railing Stunt4");
    public static final int downslopeRailingStunt5AltAnim = MathUtil.pushState("Downslope  Railing Stunt5");

    public static final int frontTiltAnim = MathUtil.pushState("frontTilt");
    public static final int frontTiltBackAnim = MathUtil.pushState("frontTiltBack");
    public static final int backTiltAnim = MathUtil.pushState("backTilt");
    public static final int backTiltBackAnim = MathUtil.pushState("backTiltBack");

    public static final int startDrivingAnim = MathUtil.pushState("startDriving");
    public static final int stopDrivingAnim = MathUtil.pushState("stopDriving");

    public static final int laneUpAnim = MathUtil.pushState("laneUp");
    public static final int laneDownAnim = MathUtil.pushState("laneDown");

    public static final int fallRollAnim = MathUtil.pushState("fallRoll");

    /**
     * These ids come from PlatformService.stringHash rather than pushState; tvFruitAltId hashes
     * the same "tvFruit" string as tvFruitId.
     */
    public static final int tvFruitId = PlatformService.stringHash("tvFruit");
    public static final int loadingId = PlatformService.stringHash("loading");
    public static final int doubleCandiesId = PlatformService.stringHash("doubleCandies");
    public static final int tvFruitAltId = PlatformService.stringHash("tvFruit");

    /**
     * Like the other non-final counters, these can be changed at runtime; lives starts at 1 and
     * maxScore at 1000.
     */
    public static int lives = 1;
    public static int maxScore = 1000;

}
