import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Build step, not part of the game: the pom runs it with `java LevelMaps.java <folder>` before the
 * resources are copied. It writes Maps/level0.map to Maps/level60.map into the folder (the build
 * output), in the form ResourceLoader.loadShortMatrix reads: the rows one after another, each tile
 * id followed by a comma, nothing else. Each map has the size LevelSettings.setLevel gives its
 * level: timeLimit columns by speedLimit rows.
 * <p>
 * Every map is plain track: sky, the three lane rows, ground below. Every 110 columns from column
 * 60 stands one of six features, in an order that shifts by level: a raised section with slopes, a
 * speed breaker in the near or the middle lane, a jump ramp, two bonus riders, a bump. A raised
 * piece lifts the lanes one row and puts ground tiles in the near lane's row.
 * Career maps end in the checkpoint 189, 20 columns before the right edge (TileMap.restartLap brings
 * it back for a second lap); level 1 holds the hint tile 187 above its first ramp. Survival (level 0)
 * has no checkpoint but a 309 above every sixth feature, from the sixth, and track up to its right edge.
 */
public class LevelMaps {
    /* speedLimit of levels 0 to 60 in LevelSettings.setLevel: the map heights */
    static final int[] HEIGHTS = {80, 45, 45, 45, 40, 45, 45, 45, 45, 40, 50, 45, 45, 45, 40, 40, 40, 40, 45, 40, 45,
            45, 45, 45, 45, 45, 45, 50, 45, 45, 45, 40, 45, 45, 45, 45, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50,
            50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    /* rows 0-2 sky, 3-5 the lanes (far to near), ground from row 6 */
    static final int LANE_ROW = 3, GROUND_ROW = 6;
    static final short[] LANES = {337, 358, 379};
    static final short GROUND = 1, RIDER = 301, NEAR_BREAKER = 302, MIDDLE_BREAKER = 305, HINT = 187, CHECKPOINT = 189,
            SURVIVAL_MARK = 309;
    /* ground tiles of the raised pieces: slopes up, flat, slopes down; a ramp; a bump */
    static final short[] RAISED = {27, 28, 1, 1, 1, 1, 1, 1, 34, 35}, RAMP = {32, 33}, BUMP = {5, 1, 1, 1, 1, 11};

    public static void main(String[] args) throws IOException {
        Path dir = Files.createDirectories(Paths.get(args[0], "Maps"));
        for (int level = 0; level < HEIGHTS.length; level++) {
            short[][] map = build(level, level == 0 ? 9999 : level == 1 ? 2500 : 2000, HEIGHTS[level]);
            try (BufferedWriter out = Files.newBufferedWriter(dir.resolve("level" + level + ".map"))) {
                for (short[] row : map)
                    for (short tile : row) {
                        out.write(Short.toString(tile));
                        out.write(',');
                    }
            }
        }
    }

    static short[][] build(int level, int width, int height) {
        short[][] map = new short[height][width];
        for (int col = 0; col < width; col++)
            lanes(map, col, 0);
        for (int row = GROUND_ROW; row < height; row++)
            Arrays.fill(map[row], GROUND);
        for (int k = 0, col = 60; col < width - 20; k++, col += 110) {
            switch ((k + level + 5) % 6) {
                case 0:
                    raise(map, col, RAISED);
                    break;
                case 1:
                    map[LANE_ROW + 2][col] = NEAR_BREAKER;
                    break;
                case 2:
                    raise(map, col, RAMP);
                    if (level == 1 && k < 6) // the first ramp
                        map[0][col] = HINT;
                    break;
                case 3:
                    map[LANE_ROW + 2][col] = RIDER;
                    map[LANE_ROW][col + 6] = RIDER;
                    break;
                case 4:
                    map[LANE_ROW + 1][col] = MIDDLE_BREAKER;
                    break;
                default:
                    raise(map, col, BUMP);
            }
            if (level == 0 && k % 6 == 5)
                map[0][col] = SURVIVAL_MARK;
        }
        if (level > 0)
            map[LANE_ROW + 1][width - 20] = CHECKPOINT;
        return map;
    }

    /* the lanes of a column, lifted by the rows given */
    static void lanes(short[][] map, int col, int lift) {
        for (int i = 0; i < LANES.length; i++)
            map[LANE_ROW - lift + i][col] = LANES[i];
    }

    static void raise(short[][] map, int col, short[] ground) {
        for (int i = 0; i < ground.length; i++) {
            lanes(map, col + i, 1);
            map[LANE_ROW + 2][col + i] = ground[i];
        }
    }
}
