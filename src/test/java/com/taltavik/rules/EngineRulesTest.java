/*
 * Checks engine helpers that run without a window. It covers MathUtil's table sine, cosine, angle
 * normalizing and slope lookup, its sorted searches, its stepping and its time text, plus
 * MapTile's null checks, the two tick timers and the message queue. Each test builds its own
 * inputs and, where it can, compares against the JDK's Math or a brute-force loop. The timer and
 * queue tests depend on call order: timers are started before they are ticked, and the queue test
 * sleeps between update calls so real time passes its limits.
 */
package com.taltavik.rules;

import com.taltavik.core.MathUtil;
import com.taltavik.core.MessageEntry;
import com.taltavik.core.MessageQueue;
import com.taltavik.core.Point;
import com.taltavik.core.Timer;
import com.taltavik.stuntextreme.CountdownTimer;
import com.taltavik.stuntextreme.MapTile;
import org.junit.Test;

import static org.junit.Assert.*;

/** Engine rules that need no window: table trigonometry, searches, timing and the message queue. */
public class EngineRulesTest {

    @Test
    public void tableSineAndCosineFoldEveryQuadrantAndTurn() {
        // Two full turns either way cover every quadrant, negative angles and angles over 360; the
        // 1e-6 tolerance allows for table rounding but not for a wrong sign or a swapped quadrant.
        for (int d = -720; d <= 720; d++) {
            double rad = Math.toRadians(d);
            assertEquals("sin " + d, Math.sin(rad), MathUtil.sinDeg(d), 1e-6);
            assertEquals("cos " + d, Math.cos(rad), MathUtil.cosDeg(d), 1e-6);
            float n = MathUtil.normalizeAngle(d);
            // (n - d) % 360 == 0 requires the result to differ from d by whole turns; for example
            // d = -30 must give 330, since 330 - (-30) = 360.
            assertTrue("normalize " + d, n >= 0 && n < 360 && (n - d) % 360 == 0);
        }
    }

    @Test
    public void slopeAngleIsTheNearestWholeDegree() {
        // Tangents a quarter degree on each side of a whole degree must round to that degree; the
        // lower probe starts at 1 because at 0 it would be a negative tangent, which the next test
        // covers.
        for (int d = 0; d <= 89; d++) {
            assertEquals(d, MathUtil.tanIndex((float) Math.tan(Math.toRadians(d + 0.25))));
            if (d > 0)
                assertEquals(d, MathUtil.tanIndex((float) Math.tan(Math.toRadians(d - 0.25))));
        }
    }

    /** A tangent below or above the table takes the nearest end, 0 or 90 degrees. */
    @Test
    public void tangentsOffTheTableTakeTheNearestEnd() {
        assertEquals(0, MathUtil.tanIndex(-0.5f));
        assertEquals(90, MathUtil.tanIndex(1e17f));
    }

    @Test
    public void sortedSearchesFindEveryEntryAndNothingElse() {
        // Both arrays are ascending; ids has gaps and a jump to 285, so misses fall below, between
        // and above entries.
        short[] table = {1, 43, 85, 127, 169, 211, 253};
        int[] ids = {5, 6, 7, 9, 10, 11, 12, 14, 285, 286};
        // Probing from -1 to 300 reaches below the first entry, every gap, and above the last
        // entry of both arrays.
        for (int v = -1; v <= 300; v++) {
            // linear is the brute-force answer: the index of v in ids, or -1, which indexOfSorted
            // must match exactly.
            int linear = -1;
            for (int i = 0; i < ids.length; i++)
                if (ids[i] == v) linear = i;
            assertEquals("indexOfSorted " + v, linear, MathUtil.indexOfSorted(ids, v));
            boolean inTable = false;
            for (short s : table)
                inTable |= s == v;
            assertEquals("containsSorted " + v, inTable, MathUtil.containsSorted(table, v));
        }
        // An empty table must report no match rather than fail.
        assertFalse(MathUtil.containsSorted(new short[0], 0));
    }

    /** Left of the map's start TileMap.tileAt gives null: a crash there asks both questions of it. */
    @Test
    public void noTileIsNeitherMapNorBlocking() {
        assertFalse(MapTile.isMapTile(null));
        assertFalse(MapTile.isBlocking(null));
    }

    @Test
    public void moveTowardsStepsWithoutOvershoot() {
        // The cases are a plain step, a step that would pass the target (0.6 + 0.6) and is clamped
        // to 1, a large negative step clamped to -1, and a start already on the target that stays
        // put.
        assertEquals(0.5f, MathUtil.moveTowards(0f, 1f, 0.5f), 0);
        assertEquals(1f, MathUtil.moveTowards(0.6f, 1f, 0.6f), 0);
        assertEquals(-1f, MathUtil.moveTowards(0f, -1f, 3f), 0);
        assertEquals(2f, MathUtil.moveTowards(2f, 2f, 1f), 0);
    }

    @Test
    public void timesShowMinutesAndTwoDigitSeconds() {
        // Seconds are padded to two digits and minutes are not: 605 s is 10 minutes 5 seconds, so
        // "10:05".
        assertEquals("0:09", MathUtil.formatTime(9));
        assertEquals("2:30", MathUtil.formatTime(150));
        assertEquals("10:05", MathUtil.formatTime(605));
    }

    /** Both timers count 60 ticks a second, fire on the tick after the duration and start over. */
    @Test
    public void timersFireAfterTheirDurationAndStartOver() {
        Timer timer = new Timer(1);
        CountdownTimer countdown = new CountdownTimer(1);
        assertFalse(timer.tick());
        assertFalse(countdown.tick());
        timer.start();
        countdown.start();
        for (int round = 0; round < 2; round++) {
            // Ticks 1 to 60 fill one second without firing and tick 61 fires; the second round
            // shows that the count started over after firing.
            for (int i = 1; i <= 60; i++) {
                assertFalse("timer tick " + i, timer.tick());
                assertFalse("countdown tick " + i, countdown.tick());
            }
            assertTrue(timer.tick());
            assertTrue(countdown.tick());
        }
        // Elapsed seconds count from the last restart: 59 ticks after it still read 0, and the
        // 60th reads 1.
        for (int i = 0; i < 59; i++)
            timer.tick();
        assertEquals(0, timer.getElapsedSeconds());
        timer.tick();
        assertEquals(1, timer.getElapsedSeconds());
        timer.stop();
        countdown.stop();
        assertFalse(countdown.isRunning());
        // Once stopped, no number of ticks fires either timer.
        for (int i = 0; i < 200; i++) {
            assertFalse(timer.tick());
            assertFalse(countdown.tick());
        }
    }

    /** A message moves during the first half of its time, then holds, and leaves once its time is up. */
    @Test
    public void messagesMoveHoldAndExpireInOrder() throws Exception {
        MessageQueue queue = new MessageQueue();
        queue.enqueue("first", 1000, new Point(10, 20), new Point(5, -3), false);
        queue.enqueue("second", 2000, new Point(0, 0), new Point(0, 0), false);
        MessageEntry first = (MessageEntry) queue.messages.get(0);
        // Positions are held at 1000 times the given value, so 10 reads 10000, and one update with
        // a step of (5, -3) gives (10005, 19997).
        assertEquals(10000, first.position.x, 0);
        queue.update();
        assertEquals(10005, first.position.x, 0);
        assertEquals(19997, first.position.y, 0);
        // At about 700 ms the first message is past half of its 1000 ms, so it holds still but has
        // not expired.
        Thread.sleep(700);
        queue.update();
        assertEquals(10005, first.position.x, 0);
        assertEquals(2, queue.messages.size());
        // At about 1300 ms only the first message has expired; the 2000 ms second one goes at
        // about 2300 ms.
        Thread.sleep(600);
        queue.update();
        assertEquals(1, queue.messages.size());
        assertEquals("second", ((MessageEntry) queue.messages.get(0)).text);
        Thread.sleep(1000);
        queue.update();
        assertEquals(0, queue.messages.size());
    }

    /** The queue only borrows the game's fonts, so it is disposed without one. */
    @Test
    public void queueDisposesWithoutAFont() {
        MessageQueue queue = new MessageQueue();
        queue.enqueue("GO!!", 1000, new Point(0, 0), new Point(0, 0), false);
        // dispose sets the message list to null even with a message still queued and no font set.
        queue.dispose();
        assertNull(queue.messages);
    }
}
