package com.taltavik.core;

import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.platform.Logger;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

/**
 * Utility class used to perform common Math operations in the game and game engine
 *
 */
public class MathUtil {

    /**
     * Used for expanding application context specific arrays at runtime
     *
     * @param original the array to be expanded
     * @param length   number of elements to be added to existing array
     * @return array expanded by specified length
     */
    public static Object[] expandArray(Object[] original, int length) {
        // Grows by copying into a new array and leaves the argument unchanged, so callers must
        // keep the returned array. Added slots are null. Any negative length throws, either when
        // allocating or during the copy.
        Object[] a = new Object[original.length + length];
        System.arraycopy(original, 0, a, 0, original.length);
        return a;
    }

    /**
     * Used for expanding application context specific arrays at runtime
     *
     * @param original the 2D array to be expanded
     * @param length   number of elements to be added to existing 2D array
     * @return array expanded by specified length
     */
    public static int[][] expandArray(int[][] original, int length) {
        // Only row references are copied, so the new array shares its rows with the original. The
        // added rows are null, not empty arrays.
        int[][] a = new int[original.length + length][];
        System.arraycopy(original, 0, a, 0, original.length);
        return a;
    }

    /**
     * Used for expanding application context specific arrays at runtime
     *
     * @param original the array to be expanded
     * @param length   number of elements to be added to existing array
     * @return array expanded by specified length
     */
    public static int[] expandArray(int[] original, int length) {
        // Added elements start at 0.
        int[] a = new int[original.length + length];
        System.arraycopy(original, 0, a, 0, original.length);
        return a;
    }

    /**
     * Used for expanding application context specific arrays at runtime
     *
     * @param original the array to be expanded
     * @param length   number of elements to be added to existing array
     * @return array expanded by specified length
     */
    public static String[] expandArray(String[] original, int length) {
        // Added slots are null.
        String[] a = new String[original.length + length];
        System.arraycopy(original, 0, a, 0, original.length);
        return a;
    }

    /**
     * Used for expanding application context specific arrays at runtime
     *
     * @param original the 2D array to be expanded
     * @param length   number of elements to be added to existing 2D array
     * @return array expanded by specified length
     */
    public static SpriteFrame[][] expandArray(SpriteFrame[][] original, int length) {
        // Rows are shared with the original. The added rows stay null until assigned.
        SpriteFrame[][] a = new SpriteFrame[original.length + length][];
        System.arraycopy(original, 0, a, 0, original.length);
        return a;
    }

    /**
     * Checks whether the specified list contains the specified short value
     *
     * @param array the array to be checked
     * @param value the value to be compared
     * @return true if the specified array contains specied short value, else false
     */
    public static boolean containsShort(short[] array, short value) {
        // Linear scan that stops at the first match. An empty array returns false.
        boolean result = false;
        for (short i = 0; i < array.length; i++) {
            if (array[i] == value) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the value interpolated linearly between the two values specified, based on the specified parameter (time).
     * A time of 0 returns start and a time of 1 returns end; the time is not clipped.
     *
     * @param start starting float value
     * @param end   ending float vlaue
     * @param time  time factor, e.g. 0.5f will return the middle value between the start qnd end
     * @return interpolated value between the specified start and end values
     */
    public static float lerp(float start, float end, float time) {
        // Example: lerp(10, 20, 0.25f) = 12.5. Times outside 0..1 extrapolate, so 1.5f gives 25.
        return (end - start)*time + start;
    }

    /**
     * Tables hold whole degrees 0 to 90 inclusive, hence 91 entries. sinDeg and cosDeg fold every
     * other angle into this quarter.
     */
    static float[] sinTable = new float[91];// Range:0-90
    static float[] cosTable = new float[91];
    static float[] tanTable = new float[91];

    static {
        double rad;

        // tanTable rises steadily across the range, which binarySearchNearest relies on. Entry 90
        // is a very large finite value, because the double nearest pi/2 is not exact.
        for (int i = 0; i <= 90; i++) {
            rad = Math.PI*i/180.0;      // convert degrees to radians
            sinTable[i] = (float) Math.sin(rad);      // pre-calculate sine
            cosTable[i] = (float) Math.cos(rad);      // pre-calculate cosine
            tanTable[i] = (float) Math.tan(rad);      // pre-calculate tangent
        }
    }

    /**
     * Returns the sine value of degree specifies, if the degree is greater than 90 the extra degree reads it from cos table
     * @param degree the angle in degrees
     * @return the sine of the angle specified
     */
    public static float sinDeg(float degree) {
        // After normalising, each step above 90 subtracts 90 and switches table, so the recursion
        // ends within four calls. Fractions are truncated, so 45.9 reads entry 45. Example:
        // sinDeg(200) -> cosDeg(110) -> -sinDeg(20) = -sinTable[20].
        degree = normalizeAngle(degree);

        //sin(x) = cos(x - 90)
        if (degree > 90) // Out of range
            return cosDeg(degree - 90);
        else
            return sinTable[(int) (degree)];
    }

    /**
     * Returns the cos value of degree specifies, if the degree is greater than 90 the extra degree reads it from sin table
     * @param degree the angle in degrees
     * @return the cos of the angle specified
     */
    public static float cosDeg(float degree) {
        // Example: cosDeg(200) -> -sinDeg(110) -> -cosDeg(20) = -cosTable[20].
        degree = normalizeAngle(degree);

        //cos(x) = -sin(x - 90)
        if (degree > 90) // Out of range
            return -sinDeg(degree - 90);
        else
            return cosTable[(int) (degree)];
    }

    /**
     * Returns the angle in whole degrees (0-90) whose tangent is nearest to the value specified
     * @param tangent the tangent value to look up
     * @return the index of the nearest tangent in the table, i.e. the angle in degrees, or -1 if none is found
     */
    public static int tanIndex(float tangent) {
        // The argument is a tangent ratio, not an angle. The result is a whole degree from 0 to
        // 90.
        return binarySearchNearest(tanTable, tangent);
    }

    /**
     * Finds the nearest value to value specified in the floatArray specified
     * @param floatArray the sorted array of floats to search from
     * @param value the value we want to search for
     * @return the index of the nearest value in the floatArray, or -1 if none is found
     */
    private static int binarySearchNearest(float[] floatArray, float value) {
        // floatArray must be sorted ascending. Each probe is compared with its neighbour on the
        // side where the value lies, and the closer of the two is returned. On a tie the probe
        // (middle) wins.
        if (floatArray.length == 0)
            return -1;

        int lowerLimit = 0;
        int upperLimit = floatArray.length - 1;
        do {
            int middle = (lowerLimit + upperLimit) / 2;

            if (value == floatArray[middle])
                return middle;

            if (value > floatArray[middle]) {
                lowerLimit = middle + 1;
                if (lowerLimit == floatArray.length)
                    return middle;
                if (value < floatArray[lowerLimit])
                    if (floatArray[lowerLimit] - value < value - floatArray[middle])
                        return lowerLimit;
                    else
                        return middle;
            }
            else if (value < floatArray[middle]) {
                upperLimit = middle - 1;
                if (upperLimit < 0)
                    return middle;
                if (value > floatArray[upperLimit])
                    if (value - floatArray[upperLimit] < floatArray[middle] - value)
                        return upperLimit;
                    else
                        return middle;
            }
        }
        while (lowerLimit <= upperLimit);

        return -1;
    }

    /**
     * Normalizes the angle specified into the range 0-360
     * @param degree the angle in degrees
     * @return the angle in the range [0 360)
     */
    public static float normalizeAngle(float degree) {
        // Whole turns are removed, e.g. 725 becomes 5. Negative angles get one more turn than
        // needed, e.g. -30 + 360 = 330. Exact multiples such as -360 land on 360 and are reset to
        // 0, so the result stays below 360.
        if (degree >= 360) {
            degree -= ((int) (degree / 360)) * 360;
        }

        if (degree < 0) {
            degree += ((int) ((-degree / 360) + 1)) * 360;
            if (degree == 360)
                degree = 0;
        }
        return degree;
    }

    /**
     * Finds the angle in degrees of the vector (x, y) in cartesian space
     * @param x axis
     * @param y axis
     * @return the angle so formed
     */
    public static float angleDeg(float x, float y) {
        // atan2 takes y first. The result is measured from the positive x axis and lies between
        // -180 and 180.
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Returns the negated angle in degrees of the vector from the first point to the second point
     * @param x1 x position of first point
     * @param y1 y position of first point
     * @param x2 x position of second point
     * @param y2 y position of second point
     * @return the angle between the two points
     */
    public static double angleBetween(float x1, float y1, float x2, float y2) {
        // The sign is flipped, so a second point straight along positive y from the first gives
        // -90 rather than 90.
        return -angleDeg(x2 - x1, y2 - y1);
    }

    /**
     * Parallel arrays: stateNames[i] is the name whose hash is stateHashes[i]. pushState grows
     * both together to keep them aligned.
     */
    private static int[] stateHashes = new int[0];
    private static String[] stateNames = new String[0];

    /**
     * Registers the state name with its hash so that it can be logged later
     *
     * @param name name of the state
     * @return hash of the state name
     */
    public static int pushState(String name) {
        // Each call grows and copies both arrays. Pushing the same name twice stores two entries,
        // and lookups find the first.
        int hash = PlatformService.stringHash(name);
        stateNames = expandArray(stateNames, 1);
        stateNames[stateNames.length - 1] = name;
        stateHashes = expandArray(stateHashes, 1);
        stateHashes[stateHashes.length - 1] = hash;
        return hash;
    }

    /**
     * Logs the game state
     *
     * @param currentState hash of the current state
     */
    public static void logState(int currentState) {
        // Lookup is by hash, so when two names share a hash, the one registered first is logged.
        int index = indexOf(stateHashes, currentState);
        if (index != -1) {
            Logger.log("currentState: " + stateHashes[index] + ": " + stateNames[index]);
        }
        else {
            Logger.log("hash code not found");
        }
    }

    /**
     * Returns the index of the specified value in the specified list
     *
     * @param list  the list containing the elements
     * @param value the value to be searched for
     * @return index of the specified value in the specified list, return -1 if value is not found
     */
    public static int indexOf(int[] list, int value) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Calculates sine of the angle specified
     *
     * @param angle angle in degrees for which we want to calculate the sine
     * @return sine of the angle specified
     */
    public static float sinRad(float angle) {
        // The argument is in degrees. Unlike sinDeg, this computes the value directly, with no
        // table and no truncation.
        double rad = Math.toRadians(angle);
        return (float) Math.sin(rad);
    }


    /**
     * @param x1 x value of first point
     * @param y1 y value of first point
     * @param x2 x value of second point
     * @param y2 y value of second point
     * @return the distance between the two points
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(((x1 - x2)*(x1 - x2)) + (y1 - y2)*(y1 - y2));

    }

    /**
     * calculate the distance between two points
     *
     * @param p1 first point
     * @param p2 second point
     * @return the distance between the two points
     */
    public static float distance(Point p1, Point p2) {
        return distance(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * converts time in seconds to string in mm:ss format
     *
     * @param time time in seconds
     * @return the string containing minutes and seconds
     */
    public static String formatTime(int time) {
        // Example: 125 gives "2:05". Minutes are never padded, so 605 gives "10:05".
        return formatMinutes(time) + ":" + formatSeconds(time);
    }

    /**
     * converts time in seconds to minutes
     *
     * @param time time in seconds
     * @return string in minutes
     */
    public static String formatMinutes(int time) {
        return (time/60) + "";
    }

    /**
     * converts time in seconds to seconds
     *
     * @param time time in seconds
     * @return string in seconds
     */
    public static String formatSeconds(int time) {
        int seconds = time%60;
        // seconds/10 == 0 means 0 to 9 here, and those values get a leading zero.
        if (seconds/10 == 0) {
            //case where seconds are less than 10, e.g. 08 instead of 8
            return "0" + seconds;
        }
        return seconds + "";
    }

    /**
     * Moves the current value towards the target value by incrementing or decrementing with the given step
     * @param current the current speed
     * @param target the target speed to be achieved
     * @param stepSpeed the step speed by which we want to achieve the target speed
     * @return the new current speed
     */
    public static float moveTowards(float current, float target, float stepSpeed) {
        // Example: current 0.6, target 1 and step 0.6 give 1, not 1.2. A current already equal to
        // target is returned unchanged.
        if (current != target) {
            int direction = (target < current) ? -1 : 1;
            current += direction*stepSpeed;
            if ((direction == 1 && current >= target) || (direction == -1 && current <= target)) {
                //Either crossed the target or reached it, assign the target to avoid overshooting
                current = target;
            }
        }
        return current;
    }

    /**
     * Checks a short value from a list which is sorted by magnitude, it makes sure that the complexity is O(log n), used for finding short value
     * from an array that contains sorted short values
     *
     * @param list the list of shorts sorted in order
     * @param val  the value to search for
     * @return true if the value is found in sorted list and return false if value is not found
     */
    public static boolean containsSorted(short[] list, int val) {
        // Plain binary search. list must be sorted ascending. val is compared against each short
        // widened to int.
        if (list.length == 0) {
            return false;
        }
        int high = list.length - 1;
        int low = 0;
        while (low <= high) {
            int mid = (low + high)/2;
            if (val > list[mid]) {
                low = mid + 1;
            }
            else if (val < list[mid]) {
                high = mid - 1;
            }
            else {
                return true;
            }
        }
        return false;
    }

    /**
     * Clamps the value to specified range (min and max)
     *
     * @param val       value to clamp
     * @param minValue minimum value in range
     * @param maxValue maximum value in range
     * @return clamped value in range [minValue maxValue]
     */
    public static float clamp(float val, float minValue, float maxValue) {
        // Both ends are inclusive: a val equal to a bound returns that bound.
        if (val <= minValue) {
            return minValue;
        }
        else if (val >= maxValue) {
            return maxValue;
        }
        return val;
    }

    /**
     * Returns the index of the value from a list which is sorted by magnitude, and makes sure that complexity is O(log n)
     *
     * @param list  the list of values sorted in an order
     * @param value the value to be searched
     * @return the index of the value from the array, -1 if it is not found
     */
    public static int indexOfSorted(int[] list, int value) {
        // Same search as containsSorted. With duplicates, the returned index is one of the
        // matching entries, not necessarily the first.
        if (list.length == 0) {
            return -1;
        }
        int high = list.length - 1;
        int low = 0;
        while (low <= high) {
            int mid = (low + high)/2;
            if (value > list[mid]) {
                low = mid + 1;
            }
            else if (value < list[mid]) {
                high = mid - 1;
            }
            else {
                return mid;
            }
        }
        return -1;
    }

    /**
     * @param posX           the x position of the point to check
     * @param posY           the y position of the point to check
     * @param skeletonPlayer the skeleton object for which we want to check the attachment name
     * @return the name of attachment contained within the point, return null if no attachment is found containing the specified point
     */
    public static String attachmentNameAt(float posX, float posY, SpineSkeleton skeletonPlayer) {
        // Both checks must pass and yield an attachment, otherwise this returns null.
        // SkeletonHitBox.attachmentNameAt returns an empty string in the same case.
        if (skeletonPlayer.bounds.aabbContainsPoint(posX, posY)) {
            BoundingBoxAttachment attachment = skeletonPlayer.bounds.containsPoint(posX, posY);
            if (attachment != null) {
                return attachment.getName();
            }
        }
        return null;
    }
}
