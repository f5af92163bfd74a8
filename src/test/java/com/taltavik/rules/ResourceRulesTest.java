/*
 * Tests ResourceLoader, BitmapFont, WrappedText, SpriteFrame and TileMap against small files
 * written into a temp directory, with the real game started so file reads and textures work. Game
 * calls run through gl, which hands them to the render thread and rethrows the underlying failure.
 * Helpers write text files and blank PNGs, build a 20-by-10 tile map and a one-glyph font. A
 * Recorder batch captures where quads would be drawn instead of drawing them.
 */
package com.taltavik.rules;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.GameDriver;
import com.taltavik.core.BitmapFont;
import com.taltavik.core.EntityWorld;
import com.taltavik.core.TileMap;
import com.taltavik.core.WrappedText;
import com.taltavik.platform.ResourceLoader;
import com.taltavik.platform.SpriteFrame;
import com.taltavik.stuntextreme.Game;
import com.taltavik.stuntextreme.LevelSettings;
import com.taltavik.stuntextreme.MapTile;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import static org.junit.Assert.*;

/** The resource parsers and the tile map, through the real game's file and texture backend. */
public class ResourceRulesTest {
    /**
     * Temp directory that receives every file the tests write; path names the same directory in
     * the form the loaders take.
     */
    private static Path dir;
    /** The code reads internal paths and drops a leading '/', so files are named relative to the working directory. */
    private static String path;

    @BeforeClass
    public static void start() throws Exception {
        GameDriver.start();
        dir = Files.createTempDirectory("rules");
        // relativize gives the directory relative to the working directory, and the leading '/' is
        // the form the loaders strip.
        path = "/" + Paths.get("").toAbsolutePath().relativize(dir);
    }

    @Test
    public void shortMatrixFillsRowsAcrossReadChunks() throws Throwable {
        StringBuilder text = new StringBuilder();
        // That is 2100 values, 7 per row over 300 rows, enough text to span several read chunks; i
        // * 13 - 10000 runs from -10000 to 17287, so there are negatives and multi-digit numbers
        // that still fit a short.
        for (int i = 0; i < 7 * 300; i++)
            text.append(i * 13 - 10000).append(',');
        write("m.map", text.toString());
        // The arguments are columns, then rows, so each of the 300 rows holds 7 values in file
        // order.
        short[][] m = gl(() -> ResourceLoader.loadShortMatrix(path + "/m.map", 7, 300));
        assertEquals(300, m.length);
        for (int r = 0; r < 300; r++)
            for (int c = 0; c < 7; c++)
                assertEquals(r + "," + c, (r * 7 + c) * 13 - 10000, m[r][c]);
    }

    @Test
    public void bytesAreReadUpToTheClosingBrace() throws Throwable {
        StringBuilder text = new StringBuilder();
        // The byte cast wraps, so the text holds negative values; for example, i = 20 gives (byte)
        // 140 = -116.
        for (int i = 0; i < 2500; i++)
            text.append((byte) (i * 7)).append(',');
        // Values after the closing brace must be ignored, so only the 2500 before it are read.
        write("b.map", text + "},5,6,");
        byte[] b = gl(() -> ResourceLoader.loadBytes(path + "/b.map"));
        assertEquals(2500, b.length);
        for (int i = 0; i < 2500; i++)
            assertEquals("byte " + i, (byte) (i * 7), b[i]);
    }

    /** Advances come from fx; "" names the quote; blank, zero-size and unknown glyphs measure as the width of B. */
    @Test
    public void fontMeasuresAdvancesAndTakesMetricsFromB() throws Throwable {
        png("f.png");
        write("f.sprites", "<img name=\"f.png\">\n"
                + "<spr name=\"A\" x=\"0\" y=\"0\" w=\"4\" h=\"6\" fx=\"5\" fy=\"1\"/>\n"
                + "<spr name=\"\" x=\"4\" y=\"0\" w=\"2\" h=\"3\" fx=\"3\" fy=\"0\"/>\n"
                + "<spr name=\" \" x=\"0\" y=\"0\" w=\"2\" h=\"2\" fx=\"9\" fy=\"0\"/>\n"
                + "<spr name=\"x\" x=\"0\" y=\"0\" w=\"0\" h=\"6\" fx=\"8\" fy=\"0\"/>\n"
                + "<spr name=\"B\" x=\"6\" y=\"0\" w=\"3\" h=\"7\" fx=\"4\" fy=\"2\"/>\n</img>\n");
        BitmapFont font = gl(() -> new BitmapFont(path + "/f"));
        // Space width 3, line height 7 and baseline 2 are B's w, h and fy; the " " glyph's own
        // advance of 9 is not used.
        assertEquals(3, font.spaceWidth);
        assertEquals(7, font.getLineHeight());
        assertEquals(2, font.baseline, 0);
        // A advances 5 (its fx), the quote 3 (from the glyph named ""), and B 4, for 12 in all.
        assertEquals(5 + 3 + 4, font.measureWidth("A\"B"));
        // The space, the zero-width x and the unknown ? each measure B's width of 3.
        assertEquals(3 * 3, font.measureWidth(" x?"));
    }

    @Test
    public void fontWithoutBTakesMetricsFrom3() throws Throwable {
        png("g.png");
        write("g.sprites", "<img name=\"g.png\">\n<spr name=\"3\" x=\"0\" y=\"0\" w=\"5\" h=\"6\" fx=\"6\" fy=\"1\"/>\n</img>\n");
        BitmapFont font = gl(() -> new BitmapFont(path + "/g"));
        // With no B, glyph 3 supplies line height 6 and baseline 1; in "3 3" each 3 advances 6 and
        // the space measures 5, the width of 3.
        assertEquals(6, font.getLineHeight());
        assertEquals(1, font.baseline, 0);
        assertEquals(6 + 5 + 6, font.measureWidth("3 3"));
    }

    /** A tab moves the text to the next tab stop, counted from where the text starts. */
    @Test
    public void tabsStopFromWhereTheTextStarts() throws Throwable {
        BitmapFont font = glyphFont();
        List<float[]> at = gl(() -> {
            Recorder batch = new Recorder();
            // Drawn from x = 100, the tab puts B's first corner at 150, 50 past the start.
            font.draw("\tB", batch, 100, 0);
            // drawWithColorRuns must place the same text at the same point as draw.
            font.drawWithColorRuns("\tB", batch, 100, 0, new int[] {0, 1, 255, 0, 0, 255}, 1, 1);
            // The recorded corners are copies, so they stay valid after the batch is disposed.
            batch.dispose();
            return batch.corners;
        });
        assertEquals(150, at.get(0)[0], 0);
        assertEquals(150, at.get(1)[0], 0);
    }

    /** Lines are spaced by the font size, so text at size 2 shows only the lines that fit its height. */
    @Test
    public void wrappedTextAtSize2ShowsOnlyTheLinesThatFit() throws Throwable {
        BitmapFont font = glyphFont();
        List<float[]> at = gl(() -> {
            Recorder batch = new Recorder();
            // Five Bs wrap over several lines, but at size 2 only two glyphs are drawn, and the
            // second lands at y = 20.
            new WrappedText(font, 20, 40, "B B B B B", 2).draw(batch, 0, 0);
            batch.dispose();
            return batch.corners;
        });
        assertEquals(2, at.size());
        assertEquals(20, at.get(1)[1], 0);
    }

    @Test
    public void spriteFramesCutTheirRegionAndKeepTheTrim() throws Throwable {
        png("s.png");
        write("s.sprites", "<img name=\"s.png\">\n"
                + "<spr name=\"a\" x=\"1\" y=\"2\" w=\"3\" h=\"4\" fx=\"5\" fy=\"6\" fw=\"7\" fh=\"8\"/>\n"
                + "<spr name=\"b\" x=\"9\" y=\"0\" w=\"6\" h=\"8\" fx=\"1\" fy=\"2\" fw=\"10\" fh=\"11\"/>\n</img>\n");
        SpriteFrame[] f = gl(() -> SpriteFrame.loadSprites(path + "/s"));
        assertEquals(2, f.length);
        // Each row lists region x, region top y, width, height, then the fx, fy offsets and the
        // fw, fh original size, as written in the sprites file.
        int[][] expected = {{1, 2, 3, 4, 5, 6, 7, 8}, {9, 0, 6, 8, 1, 2, 10, 11}};
        for (int i = 0; i < 2; i++) {
            int[] e = expected[i];
            assertArrayEquals("frame " + i, e, new int[] {f[i].region.sprite.getRegionX(),
                    Math.round(Math.min(f[i].region.sprite.getV(), f[i].region.sprite.getV2()) * 8),
                    f[i].region.getWidth(), f[i].region.getHeight(),
                    f[i].offsetX, f[i].offsetY, f[i].originalWidth, f[i].originalHeight});
        }
    }

    /** tileAt maps screen points through the scroll to a cell; a rider cell (301) reports the special tile left of it. */
    @Test
    public void tileMapFindsTilesUnderTheScroll() throws Throwable {
        TileMap map = loadMap();
        int[][] hits = gl(() -> {
            // The fractional scroll is kept as whole pixels, 100 and 50.
            map.scroll(100.9f, 50.5f);
            int[][] r = new int[4][];
            // Screen (157, 271) plus the scroll is map (257, 321), column 4 of row 5 with 64-pixel
            // cells. That is the rider cell 301, which reports tile 43 from its left but at its
            // own screen position, (156, 270).
            r[0] = hit(map, 257 - 100, 321 - 50);
            // Screen x -90 is map x 10, column 0, and y lands in row 9, which is tile 5 at screen
            // (-100, 526).
            r[1] = hit(map, -90, 9 * 64 - 50 + 5);
            // Screen (0, 0) is map (100, 50), column 1 of row 0, an empty cell.
            r[2] = hit(map, 0, 0);
            // Map x 1280 is column 20, one past the last column of the 20-column map.
            r[3] = hit(map, 1280 - 100, 9 * 64);
            return r;
        });
        assertArrayEquals(new int[] {100, 50}, new int[] {map.scrollX, map.scrollY});
        assertArrayEquals(new int[] {43, 4 * 64 - 100, 5 * 64 - 50}, hits[0]);
        assertArrayEquals(new int[] {5, -100, 9 * 64 - 50}, hits[1]);
        assertNull("empty cell", hits[2]);
        assertNull("right of the map", hits[3]);
    }

    /** Career scroll stays on the map; survival jumps back to a start column once it reaches column 9970. */
    @Test
    public void scrollStaysOnTheMapAndSurvivalWrapsAround() throws Throwable {
        TileMap map = loadMap();
        int mode = Game.gameMode;
        try {
            int[] career = gl(() -> {
                LevelSettings.setLevel(1);
                LevelSettings.resetSession();
                // Career scroll is clamped: -50 stays at 0, and 0.9 adds nothing. Large moves stop
                // at the map size in pixels (20 by 10 cells of 64, so 1280 by 640) less 800 by
                // 480.
                map.scroll(-50, 0);
                int left = map.scrollX;
                map.scroll(0.9f, 5000);
                int still = map.scrollX;
                map.scroll(5000, 0);
                return new int[] {left, still, map.scrollX, map.scrollY};
            });
            assertArrayEquals(new int[] {0, 0, 1280 - 800, 640 - 480}, career);
            int x = gl(() -> {
                LevelSettings.setLevel(0);
                Game.gameMode = 602;
                // needsRefresh is cleared and one visited cell is set first, so the asserts below
                // show that the jump itself reset them.
                EntityWorld.needsRefresh = false;
                TileMap.visited[9][3] = true;
                map.scroll(64 * 9970, 0);
                return map.scrollX;
            });
            // Either of the two start columns is accepted.
            assertTrue("start column " + x / 64, x == 64 * 2830 || x == 64 * 4300);
            assertFalse(TileMap.visited[9][3]);
            assertTrue(EntityWorld.needsRefresh);
        } finally {
            // gameMode is static, so it is restored for later tests even when an assert fails.
            Game.gameMode = mode;
        }
    }

    private static TileMap loadMap() throws Throwable {
        StringBuilder text = new StringBuilder();
        // Twenty cells per row: row 9 is all tile 5, and row 5 has tile 43 at column 3 with rider
        // cell 301 at column 4; every other cell is 0.
        for (int r = 0; r < 10; r++)
            for (int c = 0; c < 20; c++)
                text.append(r == 9 ? 5 : r == 5 && c == 3 ? 43 : r == 5 && c == 4 ? 301 : 0).append(',');
        write("t.map", text.toString());
        return gl(() -> {
            // The tile tables are loaded before the map is built and filled.
            MapTile.loadTables();
            TileMap map = new TileMap(null, 20, 10);
            map.load(path + "/t.map");
            return map;
        });
    }

    /** One glyph, B: 3 by 7 with advance 4 and baseline 2; a space measures 3. */
    private static BitmapFont glyphFont() throws Throwable {
        png("h.png");
        write("h.sprites", "<img name=\"h.png\">\n<spr name=\"B\" x=\"0\" y=\"0\" w=\"3\" h=\"7\" fx=\"4\" fy=\"2\"/>\n</img>\n");
        return gl(() -> new BitmapFont(path + "/h"));
    }

    /** Records the first corner of everything drawn, instead of drawing it. */
    private static class Recorder extends PolygonSpriteBatch {
        /**
         * First corner of each draw call, in call order.
         */
        final List<float[]> corners = new ArrayList<>();

        @Override
        public void draw(Texture texture, float[] v, int offset, int count) {
            // Only x and y of the first vertex are kept, which is enough to place each quad.
            corners.add(new float[] {v[offset], v[offset + 1]});
        }
    }

    private static int[] hit(TileMap map, int x, int y) {
        MapTile t = map.tileAt(x, y);
        // Returns the tile's id and screen position, or null where no tile is found.
        return t == null ? null : new int[] {t.tileId, (int) t.position.x, (int) t.position.y};
    }

    private static void write(String name, String text) throws Exception {
        Files.write(dir.resolve(name), text.getBytes("US-ASCII"));
    }

    private static void png(String name) throws Throwable {
        gl(() -> {
            // A blank 16-by-8 image; the sprite test reads its height of 8 back through the V
            // coordinates.
            Pixmap p = new Pixmap(16, 8, Pixmap.Format.RGBA8888);
            PixmapIO.writePNG(Gdx.files.absolute(dir.resolve(name).toString()), p);
            p.dispose();
            return null;
        });
    }

    /** Runs on the render thread and rethrows what failed there. */
    static <T> T gl(Callable<T> call) throws Throwable {
        try {
            // onGl runs the call on the render thread, and its failures arrive wrapped in
            // ExecutionException; unwrapping hands the test the real assertion error or exception.
            return GameDriver.onGl(call);
        } catch (ExecutionException e) {
            throw e.getCause();
        }
    }
}
