/*
 * Keeps the active level's tuning and the current play session's state in static fields shared
 * across the game, with no instances. setLevel stores the level id, assigns that level's time,
 * speed, jump, roll and slide limits plus a scale factor, multiplies the jump, roll and slide
 * limits by the scale, then reads the level's saved time record from GamePrefs. loadBackground
 * reads currentLevel, so it gives the matching background only after setLevel has run for that
 * level. resetSession clears the per-session counters and three flags on Game.biker before play,
 * and resetAll zeroes most of the fields.
 */
package com.taltavik.stuntextreme;

import java.io.IOException;
import com.taltavik.core.ScrollingBackground;
import com.taltavik.platform.GamePrefs;

public class LevelSettings {

    // =========== STATIC VARIABLES
    public static int scale;
    /**
     * resetSession sets this to 1 and resetAll to 0; no other value is assigned in this class.
     */
    public static int gameMode;

    public static StringBuilder textBuffer;
    // =========== LEVEL VARIABLES
    public static int currentLevel;
    /**
     * Not scaled: 9999 for level 0, 2500 for level 1 and 2000 for levels 2 to 60.
     */
    public static int timeLimit;
    /**
     * Not scaled: 80 for level 0 and one of 40, 45 or 50 for levels 1 to 60.
     */
    public static int speedLimit;
    /**
     * After setLevel returns, this and the next two fields hold the level's base value times
     * scale.
     */
    public static int jumpLimit;
    public static int rollLimit;
    public static int slideLimit;
    /**
     * Time record parsed from GamePrefs by loadLevelRecord, or 0 when the level has none stored.
     */
    public static int savedTimeRecord;
    // =========== GAMEPLAY DATA
    public static int collectedCount;
    public static int attemptCount;
    public static float elapsedTime;
    /**
     * resetSession starts each session with 2.
     */
    public static int playerLives;

    /**
     * Both resetAll and resetSession clear these two flags.
     */
    public static boolean levelCompleted;
    public static boolean gameOver;


    public static void initialize() {

    }

    /**
     * jumpLimit and savedTimeRecord are not reset here, so they keep the last level's values until
     * setLevel runs again.
     */
    public static void resetAll() {
        scale = 0;
        gameMode = 0;
        textBuffer = null;
        currentLevel = 0;
        timeLimit = 0;
        speedLimit = 0;
        rollLimit = 0;
        slideLimit = 0;
        collectedCount = 0;
        attemptCount = 0;
        elapsedTime = 0;
        playerLives = 0;
        levelCompleted = false;
        gameOver = false;
    }

    /**
     * Builds a new ScrollingBackground on each call from a folder chosen by currentLevel. An
     * IOException from its constructor passes to the caller. Ids outside 0 to 60 yield null, so
     * callers must run setLevel first and be ready for null.
     */
    public static ScrollingBackground loadBackground(Game game) throws IOException {
        ScrollingBackground background;
        switch (currentLevel) {
            // Several levels share a folder: folder 1 serves levels 0, 2, 5, 17, 32, 46 and 60.
            case 0:
                background = new ScrollingBackground("Images/Backgrounds/1", game);
                break;

            case 1:
                background = new ScrollingBackground("Images/Backgrounds/8", game);
                break;

            case 2:
                background = new ScrollingBackground("Images/Backgrounds/1", game);
                break;

            case 3:
                // Folder 12 serves levels 3, 7, 21, 34, 41, 48 and 55.
                background = new ScrollingBackground("Images/Backgrounds/12", game);
                break;

            case 4:
                // Folder 9 serves levels 4, 12, 26, 30, 39, 44, 53 and 58.
                background = new ScrollingBackground("Images/Backgrounds/9", game);
                break;

            case 5:
                background = new ScrollingBackground("Images/Backgrounds/1", game);
                break;

            case 6:
                background = new ScrollingBackground("Images/Backgrounds/11", game);
                break;

            case 7:
                background = new ScrollingBackground("Images/Backgrounds/12", game);
                break;

            case 8:
                background = new ScrollingBackground("Images/Backgrounds/8", game);
                break;

            case 9:
                background = new ScrollingBackground("Images/Backgrounds/5", game);
                break;

            case 10:
                background = new ScrollingBackground("Images/Backgrounds/3", game);
                break;

            case 11:
                background = new ScrollingBackground("Images/Backgrounds/2", game);
                break;

            case 12:
                background = new ScrollingBackground("Images/Backgrounds/9", game);
                break;

            case 13:
                // Folder 13 serves levels 13, 24, 27, 37, 40, 51 and 54.
                background = new ScrollingBackground("Images/Backgrounds/13", game);
                break;

            case 14:
                background = new ScrollingBackground("Images/Backgrounds/3", game);
                break;

            case 15:
                background = new ScrollingBackground("Images/Backgrounds/7", game);
                break;

            case 16:
                background = new ScrollingBackground("Images/Backgrounds/6", game);
                break;

            case 17:
                background = new ScrollingBackground("Images/Backgrounds/1", game);
                break;

            case 18:
                background = new ScrollingBackground("Images/Backgrounds/2", game);
                break;

            case 19:
                background = new ScrollingBackground("Images/Backgrounds/4", game);
                break;

            case 20:
                background = new ScrollingBackground("Images/Backgrounds/11", game);
                break;

            case 21:
                background = new ScrollingBackground("Images/Backgrounds/12", game);
                break;

            case 22:
                background = new ScrollingBackground("Images/Backgrounds/14", game);
                break;

            case 23:
                background = new ScrollingBackground("Images/Backgrounds/4", game);
                break;

            case 24:
                background = new ScrollingBackground("Images/Backgrounds/13", game);
                break;

            case 25:
                background = new ScrollingBackground("Images/Backgrounds/3", game);
                break;

            case 26:
                background = new ScrollingBackground("Images/Backgrounds/9", game);
                break;

            case 27:
                background = new ScrollingBackground("Images/Backgrounds/13", game);
                break;

            case 28:
                background = new ScrollingBackground("Images/Backgrounds/7", game);
                break;

            case 29:
                background = new ScrollingBackground("Images/Backgrounds/5", game);
                break;

            case 30:
                background = new ScrollingBackground("Images/Backgrounds/9", game);
                break;

            case 31:
                background = new ScrollingBackground("Images/Backgrounds/14", game);
                break;

            case 32:
                background = new ScrollingBackground("Images/Backgrounds/1", game);
                break;

            case 33:
                background = new ScrollingBackground("Images/Backgrounds/11", game);
                break;

            case 34:
                background = new ScrollingBackground("Images/Backgrounds/12", game);
                break;

            case 35:
                background = new ScrollingBackground("Images/Backgrounds/14", game);
                break;

            case 36:
                background = new ScrollingBackground("Images/Backgrounds/6", game);
                break;

            case 37:
                background = new ScrollingBackground("Images/Backgrounds/13", game);
                break;

            case 38:
                background = new ScrollingBackground("Images/Backgrounds/2", game);
                break;

            case 39:
                background = new ScrollingBackground("Images/Backgrounds/9", game);
                break;

            case 40:
                background = new ScrollingBackground("Images/Backgrounds/13", game);
                break;

            case 41:
                background = new ScrollingBackground("Images/Backgrounds/12", game);
                break;

            case 42:
                background = new ScrollingBackground("Images/Backgrounds/7", game);
                break;

            case 43:
                background = new ScrollingBackground("Images/Backgrounds/4", game);
                break;

            case 44:
                background = new ScrollingBackground("Images/Backgrounds/9", game);
                break;

            case 45:
                background = new ScrollingBackground("Images/Backgrounds/3", game);
                break;

            case 46:
                background = new ScrollingBackground("Images/Backgrounds/1", game);
                break;

            case 47:
                background = new ScrollingBackground("Images/Backgrounds/11", game);
                break;

            case 48:
                background = new ScrollingBackground("Images/Backgrounds/12", game);
                break;

            case 49:
                background = new ScrollingBackground("Images/Backgrounds/14", game);
                break;

            case 50:
                background = new ScrollingBackground("Images/Backgrounds/5", game);
                break;

            case 51:
                background = new ScrollingBackground("Images/Backgrounds/13", game);
                break;

            case 52:
                background = new ScrollingBackground("Images/Backgrounds/8", game);
                break;

            case 53:
                background = new ScrollingBackground("Images/Backgrounds/9", game);
                break;

            case 54:
                background = new ScrollingBackground("Images/Backgrounds/13", game);
                break;

            case 55:
                background = new ScrollingBackground("Images/Backgrounds/12", game);
                break;

            case 56:
                background = new ScrollingBackground("Images/Backgrounds/7", game);
                break;

            case 57:
                background = new ScrollingBackground("Images/Backgrounds/6", game);
                break;

            case 58:
                background = new ScrollingBackground("Images/Backgrounds/9", game);
                break;

            case 59:
                background = new ScrollingBackground("Images/Backgrounds/2", game);
                break;

            case 60:
                background = new ScrollingBackground("Images/Backgrounds/1", game);
                break;

            // Any id below 0 or above 60 lands here, and the caller receives null.
            default:
                background = null;
                break;
        }
        return background;
    }

    /**
     * Every listed case assigns all six tuning fields, so nothing from the previous level carries
     * into ids 0 to 60. An id with no case keeps the earlier six values, and the code after the
     * switch multiplies jump, roll and slide by the old scale once more.
     */
    public static void setLevel(int levelID) {
        currentLevel = levelID;
        switch (currentLevel) {
            // Level 0 stands apart: time 9999, speed 80 and, with scale 2, final limits of jump
            // 600, roll 400 and slide 200.
            case 0: {
                timeLimit = 9999;
                speedLimit = 80;
                jumpLimit = 300;
                rollLimit = 200;
                slideLimit = 100;
                scale = 2;
            }
            break;
            // Scale 1 keeps these base values as the final limits, so level 1 ends with jump 150,
            // roll 140 and slide 130, and it is the only level with a 2500 time limit.
            case 1: {

                timeLimit = 2500;
                speedLimit = 45;
                jumpLimit = 150;
                rollLimit = 140;
                slideLimit = 130;
                scale = 1;
            }
            break;
            case 2: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 150;
                rollLimit = 145;
                slideLimit = 135;
                scale = 1;
            }
            break;
            // In most levels roll is 5 below jump and slide 15 below jump, as here with 145, 140
            // and 130; level 1 (150, 140, 130) and level 23 (120, 105, 95) use other gaps.
            case 3: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 145;
                rollLimit = 140;
                slideLimit = 130;
                scale = 1;
            }
            break;
            case 4: {
                timeLimit = 2000;
                speedLimit = 40;
                jumpLimit = 140;
                rollLimit = 135;
                slideLimit = 125;
                scale = 1;
            }
            break;
            case 5: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 143;
                rollLimit = 138;
                slideLimit = 128;
                scale = 1;
            }
            break;
            case 6: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 145;
                rollLimit = 140;
                slideLimit = 130;
                scale = 1;
            }
            break;
            case 7: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 138;
                rollLimit = 135;
                slideLimit = 125;
                scale = 1;
            }
            break;
            // Scale 2 doubles only the last three after the switch: 147, 142 and 132 become 294,
            // 284 and 264, while time 2000 and speed 45 stay as set.
            case 8: {

                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 147;
                rollLimit = 142;
                slideLimit = 132;
                scale = 2;
            }
            break;
            case 9: {
                timeLimit = 2000;
                speedLimit = 40;
                jumpLimit = 137;
                rollLimit = 132;
                slideLimit = 122;
                scale = 1;
            }
            break;
            case 10: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 138;
                rollLimit = 133;
                slideLimit = 123;
                scale = 1;
            }
            break;
            ///////////////////////////////////////////                     Level  11

            case 11: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 130;
                rollLimit = 125;
                slideLimit = 115;
                scale = 1;
            }
            break;
            // Levels 12 and 13 have identical settings, and so do levels 44 and 46, and levels 55
            // and 59.
            case 12: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 125;
                rollLimit = 120;
                slideLimit = 110;
                scale = 1;
            }
            break;
            case 13: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 125;
                rollLimit = 120;
                slideLimit = 110;
                scale = 1;
            }
            break;
            case 14: {
                timeLimit = 2000;
                speedLimit = 40;
                jumpLimit = 126;
                rollLimit = 121;
                slideLimit = 111;
                scale = 1;
            }
            break;
            case 15: {
                timeLimit = 2000;
                speedLimit = 40;
                jumpLimit = 128;
                rollLimit = 123;
                slideLimit = 113;
                scale = 1;
            }
            break;
            case 16: {
                timeLimit = 2000;
                speedLimit = 40;
                jumpLimit = 124;
                rollLimit = 119;
                slideLimit = 109;
                scale = 1;
            }
            break;
            ///////////////////////////////////////////                     Level  17
            case 17: {
                timeLimit = 2000;
                speedLimit = 40;
                jumpLimit = 120;
                rollLimit = 115;
                slideLimit = 105;
                scale = 2;
            }
            break;
            case 18: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 120;
                rollLimit = 115;
                slideLimit = 105;
                scale = 1;
            }
            break;
            case 19: {
                timeLimit = 2000;
                speedLimit = 40;
                jumpLimit = 115;
                rollLimit = 110;
                slideLimit = 100;
                scale = 1;
            }
            break;
            ///////////////////////////////////////////                     Level  20
            case 20: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 116;
                rollLimit = 111;
                slideLimit = 101;
                scale = 1;
            }
            break;
            case 21: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 128;
                rollLimit = 123;
                slideLimit = 113;
                scale = 1;
            }
            break;
            case 22: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 117;
                rollLimit = 112;
                slideLimit = 102;
                scale = 1;
            }
            break;
            ///////////////////////////////////////////                     Level  23
            case 23: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 120;
                rollLimit = 105;
                slideLimit = 95;
                scale = 1;
            }
            break;
            case 24: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 115;
                rollLimit = 110;
                slideLimit = 100;
                scale = 1;
            }
            break;
            ///////////////////////////////////////////                     Level  25
            case 25: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 100;
                rollLimit = 95;
                slideLimit = 85;
                scale = 2;
            }
            break;
            case 26: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 105;
                rollLimit = 100;
                slideLimit = 90;
                scale = 1;
            }
            break;
            ///////////////////////////////////////////                     Level  27
            case 27: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 103;
                rollLimit = 98;
                slideLimit = 88;
                scale = 1;
            }
            break;
            // Same base values as level 27 but with speed 45 and scale 2, giving final limits of
            // 206, 196 and 176 against level 27's 103, 98 and 88.
            case 28: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 103;
                rollLimit = 98;
                slideLimit = 88;
                scale = 2;
            }
            break;
            ///////////////////////////////////////////                     Level  29
            case 29: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 105;
                rollLimit = 100;
                slideLimit = 90;
                scale = 1;
            }
            break;
            case 30: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 110;
                rollLimit = 105;
                slideLimit = 95;
                scale = 1;
            }
            break;
            case 31: {
                timeLimit = 2000;
                speedLimit = 40;
                jumpLimit = 108;
                rollLimit = 103;
                slideLimit = 93;
                scale = 1;
            }
            break;
            ///////////////////////////////////////////                     Level  32
            case 32: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 109;
                rollLimit = 104;
                slideLimit = 94;
                scale = 1;
            }
            break;
            ///////////////////////////////////////////                     Level  33
            case 33: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 103;
                rollLimit = 98;
                slideLimit = 88;
                scale = 1;
            }
            break;
            case 34: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 115;
                rollLimit = 110;
                slideLimit = 100;
                scale = 1;
            }
            break;
            ///////////////////////////////////////////                     Level  35
            case 35: {
                timeLimit = 2000;
                speedLimit = 45;
                jumpLimit = 111;
                rollLimit = 106;
                slideLimit = 96;
                scale = 1;
            }
            break;
            case 36: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 107;
                rollLimit = 102;
                slideLimit = 92;
                scale = 2;
            }
            break;
            ///////////////////////////////////////////                     Level  37
            case 37: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 106;
                rollLimit = 101;
                slideLimit = 91;
                scale = 2;
            }
            break;
            case 38: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 107;
                rollLimit = 102;
                slideLimit = 92;
                scale = 1;
            }
            break;
            case 39: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 105;
                rollLimit = 100;
                slideLimit = 90;
                scale = 2;
            }
            break;
            ///////////////////////////////////////////                     Level  40
            case 40: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 107;
                rollLimit = 102;
                slideLimit = 92;
                scale = 1;
            }
            break;
            case 41: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 108;
                rollLimit = 103;
                slideLimit = 93;
                scale = 2;
            }
            break;
            case 42: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 100;
                rollLimit = 95;
                slideLimit = 85;
                scale = 1;
            }
            break;
            case 43: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 99;
                rollLimit = 94;
                slideLimit = 84;
                scale = 1;
            }
            break;
            case 44: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 96;
                rollLimit = 91;
                slideLimit = 81;
                scale = 1;
            }
            break;
            ///////////////////////////////////////////                     Level  45
            case 45: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 95;
                rollLimit = 90;
                slideLimit = 80;
                scale = 1;
            }
            break;
            case 46: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 96;
                rollLimit = 91;
                slideLimit = 81;
                scale = 1;
            }
            break;
            ///////////////////////////////////////////                     Level  47
            case 47: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 100;
                rollLimit = 95;
                slideLimit = 85;
                scale = 2;
            }
            break;
            case 48: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 102;
                rollLimit = 97;
                slideLimit = 87;
                scale = 2;
            }
            break;
            ///////////////////////////////////////////                     Level  49
            case 49: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 97;
                rollLimit = 92;
                slideLimit = 82;
                scale = 2;
            }
            break;
            case 50: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 94;
                rollLimit = 89;
                slideLimit = 79;
                scale = 2;
            }
            break;
            // Same base values as level 50 but with scale 1, so the final limits are 94, 89 and 79
            // against level 50's 188, 178 and 158.
            case 51: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 94;
                rollLimit = 89;
                slideLimit = 79;
                scale = 1;
            }
            break;
            case 52: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 92;
                rollLimit = 87;
                slideLimit = 77;
                scale = 2;
            }
            break;
            ///////////////////////////////////////////                     Level  53
            case 53: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 97;
                rollLimit = 92;
                slideLimit = 82;
                scale = 2;
            }
            break;
            case 54: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 104;
                rollLimit = 99;
                slideLimit = 89;
                scale = 2;
            }
            break;
            case 55: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 90;
                rollLimit = 85;
                slideLimit = 75;
                scale = 2;
            }
            break;
            case 56: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 88;
                rollLimit = 83;
                slideLimit = 73;
                scale = 2;
            }
            break;
            case 57: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 92;
                rollLimit = 87;
                slideLimit = 77;
                scale = 1;
            }
            break;
            case 58: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 93;
                rollLimit = 88;
                slideLimit = 78;
                scale = 2;
            }
            break;
            case 59: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 90;
                rollLimit = 85;
                slideLimit = 75;
                scale = 2;
            }
            break;
            // Base jump limits fall from 150 at levels 1 and 2 to 89 here, though not at every
            // step; with scale 2 this level ends at 178, 168 and 148.
            case 60: {
                timeLimit = 2000;
                speedLimit = 50;
                jumpLimit = 89;
                rollLimit = 84;
                slideLimit = 74;
                scale = 2;
            }
            break;
        }
        // Runs once per call, on the base values the case has just assigned, so calling setLevel
        // twice with the same listed id gives the same limits rather than doubling them again.
        jumpLimit *= scale;
        rollLimit *= scale;
        slideLimit *= scale;
        // The record depends only on levelID, not on the tuning set above.
        loadLevelRecord(levelID);
    }

    /**
     * The key is the id followed by "t", so level 7 reads "7t". A missing key gives 0, and a
     * stored string that is not an integer makes Integer.parseInt throw NumberFormatException.
     */
    private static void loadLevelRecord(int levelID) {
        String record = GamePrefs.getStringOrDefault(levelID + "t", null);
        if (record != null) {
            savedTimeRecord = Integer.parseInt(record);
        } else {
            savedTimeRecord = 0;
        }
    }


    //============================================= GAMEPLAY GETTERS AND SETTERS =============================================
    public static void resetSession() {
        collectedCount = 0;
        playerLives = 2;
        levelCompleted = false;
        gameMode = 1;
        gameOver = false;
        attemptCount = 0;
        elapsedTime = 0;
        Game.biker.savedRotation = false;
        Game.biker.landPending = false;
        Game.biker.speedOffset = false;
    }


}
