/*
 * Sorts tile ids into kinds (blocking, ground, slopes, special, spawn, pickup, bonus, layer) with
 * static id tables, and holds byte data loaded for each id in sortedMapIds. loadTables must run
 * before any lookup, because every table starts out null. Tables in ascending order are searched
 * with MathUtil.containsSorted or the binary search in isMapTile, and unordered tables are scanned
 * one entry at a time. isOpenTop works on a grid of raw ids instead of MapTile instances.
 * releaseCore and releaseAll null the tables again, and releaseCore keeps some of them, so only
 * certain lookups still work after it.
 */
package com.taltavik.stuntextreme;

import com.taltavik.core.MathUtil;
import com.taltavik.core.Point;
import com.taltavik.core.TileMap;
import com.taltavik.platform.ResourceLoader;

import java.io.IOException;

/**
 * Holds the static tile id tables and the loaded map data, and gives a lookup
 * method for each tile type. An instance holds one tile id and its position.
 */
public class MapTile {
    /**
     * Null until loadTables runs. releaseCore leaves both tables set, and only releaseAll nulls
     * them.
     */
    private static short[] layerAIds, layerBIds;

    /* map data for each id in sortedMapIds, same index */
    public static byte[][] mapData;

    /* sorted ids, searched by binary search in isMapTile */
    public static int sortedMapIds[];

    public static short[] reservedIds, blockingIds, specialIds;
    /**
     * spawnIds, subsetIds and listedIds are not in ascending order, so isSpawnTile and
     * isSubsetTile scan them entry by entry instead of using a sorted search.
     */
    public static short[] spawnIds, subsetIds, listedIds;
    /**
     * Not in ascending order, and it keeps its value through releaseCore.
     */
    public static short[] collidableIds;

    private static short[] groundIds, variantIds;
    /**
     * The four slope tables must stay ascending because they go through MathUtil.containsSorted.
     */
    private static short[] steepDownslopeIds, downslopeIds, upslopeIds, steepUpslopeIds;

    /**
     * Each id here lies inside the 337-1071 range that isBonusRange tests, and releaseCore leaves
     * these tables set.
     */
    private static short[] bonusTypeAIds, bonusTypeBIds, bonusTypeCIds;

    /**
     * sideMixIds holds the edgeBottomIds and edgeTopIds entries interleaved in pairs, for example
     * 23 then 2, then 65 then 44.
     */
    private static short[] sideIds, sideMixIds, cornerIds, edgeBottomIds, edgeTopIds;
    private static short[] pickupIds;

    /**
     * Compared as an int against the short tables, so each short entry is widened before the
     * comparison.
     */
    public int tileId;
    /**
     * Each instance gets its own Point, starting at the origin.
     */
    public Point position = new Point(0.0f, 0.0f);

    @Override
    public String toString() {
        return "TileID :" + tileId + ", Position:" + position.x + "," + position.y;
    }

    /* releases all tables and map data */
    public static void releaseAll() {
        // Also nulls the tables that releaseCore keeps. After this call, every lookup that reads a
        // table needs loadTables to run again.
        mapData = null;
        sortedMapIds = null;
        reservedIds = null;
        blockingIds = null;
        specialIds = null;
        groundIds = null;
        variantIds = null;
        steepDownslopeIds = null;
        downslopeIds = null;
        upslopeIds = null;
        steepUpslopeIds = null;
        bonusTypeAIds = null;
        bonusTypeBIds = null;
        bonusTypeCIds = null;
        spawnIds = null;
        subsetIds = null;
        listedIds = null;
        sideIds = null;
        sideMixIds = null;
        cornerIds = null;
        edgeBottomIds = null;
        edgeTopIds = null;
        pickupIds = null;
        layerAIds = null;
        layerBIds = null;
        collidableIds = null;
    }

    /**
     * The id tables are assigned before any file is read. If a load throws IOException, the tables
     * stay set and mapData keeps null slots from the failing entry onward. Calling the method
     * again builds fresh arrays and reads every file again.
     */
    public static void loadTables() throws IOException {

        collidableIds = new short[] {2, 3, 18, 19, 20, 21, 24, 44, 45, 60, 61, 62, 63, 66, 86, 87, 102, 103, 104, 105, 108, 128, 129, 144, 145, 146, 147,
                150, 170, 171, 186, 187, 188, 189, 192, 212, 213, 228, 229, 230, 231, 234, 254, 255, 270, 271, 272, 273, 276,

                295, 296, 297, 298, 299, 300, 301, 302, 303, 304, 305, 306, 307, 308, 309, 310, 311, 312, 313, 314, 315,

                334, 335, 336, 338, 339, 344, 345, 346, 347, 348, 349, 350, 351, 352, 353, 354, 355, 356, 357, 359, 366, 367, 368, 369, 370, 371, 376,
                377, 388, 389, 390, 403, 404, 405, 406, 423, 424, 425, 426, 427, 428, 434, 435, 436, 437, 438, 439, 338, 339, 344, 345, 346, 347, 348,
                349, 350, 351, 352, 353, 354, 355, 356, 357, 359, 366, 367, 368, 369, 370, 371, 376, 377, 388, 389, 390, 403, 404, 405, 406, 423, 424,
                425, 426, 427, 428, 434, 435, 436, 437, 438, 439, 443, 444, 449, 450, 451, 452, 453, 454, 455, 456, 457, 458, 459, 460, 461, 462, 464,
                471, 472, 473, 474, 475, 476, 481, 482, 493, 494, 495, 508, 509, 510, 511, 528, 529, 530, 531, 532, 533, 539, 540, 541, 542, 543, 544,
                548, 549, 554, 555, 556, 557, 558, 559, 560, 561, 562, 563, 564, 565, 566, 567, 569, 576, 577, 578, 579, 580, 581, 586, 587, 598, 599,
                600, 613, 614, 615, 616, 633, 634, 635, 636, 637, 638, 644, 645, 646, 647, 648, 649, 653, 654, 659, 660, 661, 662, 663, 664, 665, 666,
                667, 668, 669, 670, 671, 672, 674, 681, 682, 683, 684, 685, 686, 691, 692, 703, 704, 705, 718, 719, 720, 721, 738, 739, 740, 741, 742,
                743, 749, 750, 751, 752, 753, 754, 758, 759, 764, 765, 766, 767, 768, 769, 770, 771, 772, 773, 774, 775, 776, 777, 779, 786, 787, 788,
                789, 790, 791, 796, 797, 808, 809, 810, 823, 824, 825, 826, 843, 844, 845, 846, 847, 848, 854, 855, 856, 857, 858, 859, 863, 864, 869,
                870, 871, 872, 873, 874, 875, 876, 877, 878, 879, 880, 881, 882, 884, 891, 892, 893, 894, 895, 896, 901, 902, 913, 914, 915, 928, 929,
                930, 931, 948, 949, 950, 951, 952, 953, 959, 960, 961, 962, 963, 964, 968, 969, 974, 975, 976, 977, 978, 979, 980, 981, 982, 983, 984,
                985, 986, 987, 989, 996, 997, 998, 999, 1000, 1001, 1006, 1007, 1018, 1019, 1020, 1033, 1034, 1035, 1036, 1053, 1054, 1055, 1056, 1057,
                1058, 1064, 1065, 1066, 1067, 1068, 1069};

        // Listed in ascending order, as are the other tables passed to MathUtil.containsSorted in
        // this file: specialIds, groundIds, steepDownslopeIds, downslopeIds, upslopeIds and steepUpslopeIds.
        blockingIds = new short[] {4, 8, 13, 17, 25, 26, 30, 37, 41, 42, 46, 50, 55, 59, 67, 68, 72, 79, 83, 84, 88, 92, 97, 101, 109, 110, 114, 121,
                125, 126, 130, 134, 139, 143, 151, 152, 156, 163, 167, 168, 172, 176, 181, 185, 193, 194, 198, 205, 209, 210, 214, 218, 223, 227,
                235, 236, 240, 247, 251, 252, 256, 260, 265, 269, 277, 278, 282, 289, 293, 294, 316, 317, 318, 319, 320, 321, 322, 323, 324, 325, 326,
                327, 328, 329, 330, 331, 332, 333};

        // Ascending, because isGround searches it with containsSorted.
        groundIds = new short[] {5, 6, 7, 9, 10, 27, 28, 29, 31, 32, 33, 47, 48, 49, 51, 52, 69, 70, 71, 73, 74, 75, 89, 90, 91, 93, 94, 111, 112,
                113, 115, 116, 117, 131, 132, 133, 135, 136, 153, 154, 155, 157, 158, 159, 173, 174, 175, 177, 178, 195, 196, 197, 199, 200, 201, 215,
                216, 217, 219, 220, 237, 238, 239, 241, 242, 243, 257, 258, 259, 261, 262, 279, 280, 281, 283, 284, 285};

        variantIds = new short[] {11, 12, 14, 15, 16, 34, 35, 36, 38, 39, 40, 53, 54, 56, 57, 58, 76, 77, 78, 80, 81, 82, 95, 96, 98, 99, 100, 118,
                119, 120, 122, 123, 124, 137, 138, 140, 141, 142, 160, 161, 162, 164, 165, 166, 179, 180, 182, 183, 184, 202, 203, 204, 206, 207, 208,
                221, 222, 223, 225, 226, 244, 245, 246, 248, 249, 250, 263, 264, 266, 267, 268, 286, 287, 288, 290, 291, 292};

        // The ids step by 42, as in 1, 43, 85. The slope tables repeat in blocks on the same 42-id
        // stride, for example steepUpslopeIds covers 4-10, then 46-52, then 88-94.
        specialIds = new short[] {1, 43, 85, 127, 169, 211, 253};

        // Each block holds seven ids, 11-17 and then 53-59, and so on for seven blocks.
        steepDownslopeIds = new short[] {11, 12, 13, 14, 15, 16, 17, 53, 54, 55, 56, 57, 58, 59, 95, 96, 97, 98, 99, 100, 101, 137, 138, 139, 140, 141, 142,
                143, 179, 180, 181, 182, 183, 184, 185, 221, 222, 223, 224, 225, 226, 227, 263, 264, 265, 266, 267, 268, 269};

        downslopeIds = new short[] {34, 35, 36, 37, 38, 39, 40, 41, 42, 76, 77, 78, 79, 80, 81, 82, 83, 84, 118, 119, 120, 121, 122, 123, 124, 125, 126,
                160, 161, 162, 163, 164, 165, 166, 167, 168, 202, 203, 204, 205, 206, 207, 208, 209, 210, 244, 245, 246, 247, 248, 249, 250, 251, 252,
                286, 287, 288, 289, 290, 291, 292, 293, 294};

        upslopeIds = new short[] {25, 26, 27, 28, 29, 30, 31, 32, 33, 67, 68, 69, 70, 71, 72, 73, 74, 75, 109, 110, 111, 112, 113, 114, 115, 116, 117,
                151, 152, 153, 154, 155, 156, 157, 158, 159, 193, 194, 195, 196, 197, 198, 199, 200, 201, 235, 236, 237, 238, 239, 240, 241, 242, 243,
                277, 278, 279, 280, 281, 282, 283, 284, 285};

        steepUpslopeIds = new short[] {4, 5, 6, 7, 8, 9, 10, 46, 47, 48, 49, 50, 51, 52, 88, 89, 90, 91, 92, 93, 94, 130, 131, 132, 133, 134, 135, 136, 172,
                173, 174, 175, 176, 177, 178, 214, 215, 216, 217, 218, 219, 220, 256, 257, 258, 259, 260, 261, 262};

        // Each bonus table steps by 105, as in 337, 442, 547, and all three stay below the 1071
        // limit of isBonusRange.
        bonusTypeAIds = new short[] {337, 442, 547, 652, 757, 862, 967};
        bonusTypeBIds = new short[] {358, 463, 568, 673, 778, 883, 988};
        bonusTypeCIds = new short[] {379, 484, 589, 694, 799, 904, 1009};

        // Each layerBIds entry is the layerAIds entry at the same index plus one, for example 9
        // and 10, then 32 and 33.
        layerAIds = new short[] {9, 32, 51, 74, 93, 116, 135, 158, 177, 200, 219, 242, 261, 284};
        layerBIds = new short[] {10, 33, 52, 75, 94, 117, 136, 159, 178, 201, 220, 243, 262, 285};

        sideIds = new short[] {22, 64, 106, 148, 190, 232, 274};

        sideMixIds = new short[] {23, 2, 65, 44, 107, 86, 149, 128, 191, 170, 233, 212, 275, 254};

        edgeTopIds = new short[] {2, 44, 86, 128, 170, 212, 254};

        edgeBottomIds = new short[] {23, 65, 107, 149, 191, 233, 275};

        cornerIds = new short[] {3, 24, 45, 66, 87, 108, 129, 150, 171, 192, 213, 234, 255, 276};

        // Contains ids above 2000 and is in no order, so isSpawnTile scans it linearly.
        spawnIds = new short[] {105, 2007, 186, 21, 144, 20, 63, 19, 104, 18, 61, 2016, 187, 301, 302, 304, 306, 308, 307, 305, 303, 189, 2017, 2018,
                62, 2020, 2021, 2022, 230, 145, 188, 146, 147, 60, 2026, 2027, 231, 271};

        // All seven ids also appear in spawnIds.
        subsetIds = new short[] {302, 304, 306, 308, 307, 305, 303};

        // Every id here also appears in spawnIds. Compared with spawnIds, it lacks 20, 60,
        // 187-189, 230, 231 and 301-308.
        listedIds = new short[] {105, 2007, 186, 21, 144, 63, 19, 104, 18, 61, 2016, 2017, 2018, 62, 2020, 2021, 2022, 145, 146, 147, 2026, 2027, 271};

        // Covers 295-300 except 298, in no order, so isPickup and isPickupId scan it linearly.
        pickupIds = new short[] {296, 295, 297, 299, 300};

        // Has 154 entries in seven blocks of 22. Each block is the previous one shifted by 42, so
        // index 22 holds 47, which is 5 + 42. The entries must stay ascending for the binary
        // search in isMapTile.
        sortedMapIds = new int[] {5, 6, 7, 9, 10, 11, 12, 14, 15, 16, 27, 28, 29, 31, 32, 33, 34, 35, 36, 38, 39, 40, 47, 48, 49, 51, 52, 53, 54, 56,
                57, 58, 69, 70, 71, 73, 74, 75, 76, 77, 78, 80, 81, 82, 89, 90, 91, 93, 94, 95, 96, 98, 99, 100, 111, 112, 113, 115, 116, 117, 118, 119,
                120, 122, 123, 124, 131, 132, 133, 135, 136, 137, 138, 140, 141, 142, 153, 154, 155, 157, 158, 159, 160, 161, 162, 164, 165, 166, 173, 174,
                175, 177, 178, 179, 180, 182, 183, 184, 195, 196, 197, 199, 200, 201, 202, 203, 204, 206, 207, 208, 215, 216, 217, 219, 220, 221, 222, 224,
                225, 226, 237, 238, 239, 241, 242, 243, 244, 245, 246, 248, 249, 250, 257, 258, 259, 261, 262, 263, 264, 266, 267, 268, 279, 280, 281, 283,
                284, 285, 286, 287, 288, 290, 291, 292,};

        // load the first 22 maps, the remaining entries share them
        mapData = new byte[sortedMapIds.length][];
        // Only the first 22-entry block is read from files. The number in each file name equals
        // the sortedMapIds entry at the same index.
        mapData[0] = ResourceLoader.loadBytes("/Maps/tile5.map");
        mapData[1] = ResourceLoader.loadBytes("/Maps/tile6.map");
        mapData[2] = ResourceLoader.loadBytes("/Maps/tile7.map");
        mapData[3] = ResourceLoader.loadBytes("/Maps/tile9.map");
        mapData[4] = ResourceLoader.loadBytes("/Maps/tile10.map");
        mapData[5] = ResourceLoader.loadBytes("/Maps/tile11.map");
        mapData[6] = ResourceLoader.loadBytes("/Maps/tile12.map");
        mapData[7] = ResourceLoader.loadBytes("/Maps/tile14.map");
        mapData[8] = ResourceLoader.loadBytes("/Maps/tile15.map");
        mapData[9] = ResourceLoader.loadBytes("/Maps/tile16.map");
        mapData[10] = ResourceLoader.loadBytes("/Maps/tile27.map");
        mapData[11] = ResourceLoader.loadBytes("/Maps/tile28.map");
        mapData[12] = ResourceLoader.loadBytes("/Maps/tile29.map");
        mapData[13] = ResourceLoader.loadBytes("/Maps/tile31.map");
        mapData[14] = ResourceLoader.loadBytes("/Maps/tile32.map");
        mapData[15] = ResourceLoader.loadBytes("/Maps/tile33.map");
        mapData[16] = ResourceLoader.loadBytes("/Maps/tile34.map");
        mapData[17] = ResourceLoader.loadBytes("/Maps/tile35.map");
        mapData[18] = ResourceLoader.loadBytes("/Maps/tile36.map");
        mapData[19] = ResourceLoader.loadBytes("/Maps/tile38.map");
        mapData[20] = ResourceLoader.loadBytes("/Maps/tile39.map");
        mapData[21] = ResourceLoader.loadBytes("/Maps/tile40.map");
        // Slot i shares the array object of slot i mod 22, so seven ids use one byte array. For
        // example, index 44 holds id 89, which is 5 + 2 * 42, and reuses tile5.map. Changing bytes
        // through any of these slots changes them for all seven.
        mapData[22] = mapData[44] = mapData[66] = mapData[88] = mapData[110] = mapData[132] = mapData[0];
        mapData[23] = mapData[45] = mapData[67] = mapData[89] = mapData[111] = mapData[133] = mapData[1];
        mapData[24] = mapData[46] = mapData[68] = mapData[90] = mapData[112] = mapData[134] = mapData[2];
        mapData[25] = mapData[47] = mapData[69] = mapData[91] = mapData[113] = mapData[135] = mapData[3];
        mapData[26] = mapData[48] = mapData[70] = mapData[92] = mapData[114] = mapData[136] = mapData[4];
        mapData[27] = mapData[49] = mapData[71] = mapData[93] = mapData[115] = mapData[137] = mapData[5];
        mapData[28] = mapData[50] = mapData[72] = mapData[94] = mapData[116] = mapData[138] = mapData[6];
        mapData[29] = mapData[51] = mapData[73] = mapData[95] = mapData[117] = mapData[139] = mapData[7];
        mapData[30] = mapData[52] = mapData[74] = mapData[96] = mapData[118] = mapData[140] = mapData[8];
        mapData[31] = mapData[53] = mapData[75] = mapData[97] = mapData[119] = mapData[141] = mapData[9];
        mapData[32] = mapData[54] = mapData[76] = mapData[98] = mapData[120] = mapData[142] = mapData[10];
        mapData[33] = mapData[55] = mapData[77] = mapData[99] = mapData[121] = mapData[143] = mapData[11];
        mapData[34] = mapData[56] = mapData[78] = mapData[100] = mapData[122] = mapData[144] = mapData[12];
        mapData[35] = mapData[57] = mapData[79] = mapData[101] = mapData[123] = mapData[145] = mapData[13];
        mapData[36] = mapData[58] = mapData[80] = mapData[102] = mapData[124] = mapData[146] = mapData[14];
        mapData[37] = mapData[59] = mapData[81] = mapData[103] = mapData[125] = mapData[147] = mapData[15];
        mapData[38] = mapData[60] = mapData[82] = mapData[104] = mapData[126] = mapData[148] = mapData[16];
        mapData[39] = mapData[61] = mapData[83] = mapData[105] = mapData[127] = mapData[149] = mapData[17];
        mapData[40] = mapData[62] = mapData[84] = mapData[106] = mapData[128] = mapData[150] = mapData[18];
        mapData[41] = mapData[63] = mapData[85] = mapData[107] = mapData[129] = mapData[151] = mapData[19];
        mapData[42] = mapData[64] = mapData[86] = mapData[108] = mapData[130] = mapData[152] = mapData[20];
        // Index 153 is the last slot, so after a full load no mapData entry is null.
        mapData[43] = mapData[65] = mapData[87] = mapData[109] = mapData[131] = mapData[153] = mapData[21];

    }

    /*
     * binary search of the tile's id in sortedMapIds
     */
    public static boolean isMapTile(MapTile mapTile) {
        // A null tile is never a map tile.
        if (mapTile != null) {
            // Needs sortedMapIds loaded. start and end bound the part of the table still
            // unsearched.
            int end = sortedMapIds.length - 1;
            int start = 0;
            while (start <= end) {
                // Rounds down. For id 7, the probes read 153, 75, 36, 15, 9 and 6, then find 7 at
                // index 2 and return true.
                int mid = (start + end) / 2;
                if (mapTile.tileId > sortedMapIds[mid]) {
                    // continue in the upper half
                    start = mid + 1;
                    continue;
                }
                // The id is already known not to be greater than the probe, so this test passes
                // only on an exact match.
                if (mapTile.tileId >= sortedMapIds[mid]) {
                    return true;
                }
                // continue in the lower half
                end = mid - 1;
            }
            // The range has emptied without a match.
            return false;
        }
        return false;
    }

    public static boolean isBlocking(MapTile checkTile) {
        // Safe for a null tile, but blockingIds must be loaded.
        return checkTile != null && MathUtil.containsSorted(blockingIds, checkTile.tileId);
    }

    /**
     * True when map pixel (x, y) lies in a blocking tile with neither a blocking nor a height-mapped
     * tile above that pixel: the top edge of such a tile is a surface.
     */
    public static boolean isOpenTop(short[][] tiles, int x, int y) {
        // Gets the id of the tile holding pixel (x, y-1), using 0 on the top row. Id 0 is in
        // neither blockingIds nor sortedMapIds, so at y = 0 only the pixel's own tile decides. Any
        // pixel below a tile's first row lands in that same tile as its pixel above, so the result
        // can be true only on a tile's top pixel row.
        int aboveId = y > 0 ? tiles[(y - 1) / TileMap.tileSize][x / TileMap.tileSize] : 0;
        // The grid is indexed by row and then column. A true result also needs indexOfSorted to
        // return -1 for the tile above.
        return MathUtil.containsSorted(blockingIds, tiles[y / TileMap.tileSize][x / TileMap.tileSize])
                && !MathUtil.containsSorted(blockingIds, aboveId) && MathUtil.indexOfSorted(sortedMapIds, aboveId) == -1;
    }

    public static boolean isSpecialTile(MapTile checkTile) {
        // Has no null check, so checkTile must not be null, and the same holds for the slope and
        // ground tests below.
        return MathUtil.containsSorted(specialIds, checkTile.tileId);
    }

    public static boolean isSpecialId(int checkId) {
        // Same search as isSpecialTile, on a raw id.
        return MathUtil.containsSorted(specialIds, checkId);
    }

    public static boolean isGround(MapTile checkTile) {
        // checkTile must not be null.
        return MathUtil.containsSorted(groundIds, checkTile.tileId);
    }

    public static boolean isSteepDownslope(MapTile checkTile) {
        // Covers 11-17 within each 42-id block.
        return MathUtil.containsSorted(steepDownslopeIds, checkTile.tileId);
    }

    public static boolean isDownslope(MapTile checkTile) {
        // Covers 34-42 within each 42-id block.
        return MathUtil.containsSorted(downslopeIds, checkTile.tileId);
    }

    public static boolean isUpslope(MapTile checkTile) {
        // Covers 25-33 within each 42-id block.
        return MathUtil.containsSorted(upslopeIds, checkTile.tileId);
    }

    public static boolean isSteepUpslope(MapTile checkTile) {
        // Covers 4-10 within each 42-id block.
        return MathUtil.containsSorted(steepUpslopeIds, checkTile.tileId);
    }

    public static boolean isSpawnTile(MapTile checkTile) {
        // checkTile must not be null, and spawnIds must be loaded.
        boolean ret = false;
        for (int i = 0; i < spawnIds.length; ++i) {
            if (checkTile.tileId == spawnIds[i]) {
                ret = true;
                break;
            }
        }
        return ret;

    }

    public static boolean isSubsetTile(MapTile checkTile) {
        boolean ret = false;
        // Unlike isSpawnTile, a null tile gives false here.
        if (checkTile != null) {
            for (int i = 0; i < subsetIds.length; ++i) {
                if (checkTile.tileId == subsetIds[i]) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    public static boolean isIgnored(MapTile checkTile) {
        // The null test comes first, and the short-circuit then keeps null away from isSpawnTile
        // and isPickup, which do not check for it. The six fixed ids are accepted before spawnIds
        // is read.
        return (checkTile == null ||

                checkTile.tileId == 188 ||
                checkTile.tileId == 187 ||
                checkTile.tileId == 189 ||

                checkTile.tileId == 230 ||
                checkTile.tileId == 231 ||

                checkTile.tileId == 20 ||

                isSpawnTile(checkTile) || isPickup(checkTile) || isBonusRange(checkTile)
        );
    }

    /*
     * tests against the whole id range 337-1071, not against the listed sets
     */
    public static boolean isBonusRange(MapTile checkTile) {
        // Both bounds are inclusive, so 337 and 1071 give true, and 336 and 1072 give false.
        return checkTile != null && checkTile.tileId >= 337 && checkTile.tileId <= 1071;
    }

    /*
     * releases the map data and most tables
     */
    public static void releaseCore() {
        // Keeps the bonus, pickup, layer, subsetIds, edgeTopIds and collidableIds tables.
        // Afterwards isPickup, isPickupId, the isBonusType checks, isLayerB, isSubsetTile and
        // isBonusRange still work. isMapTile, isBlocking, isOpenTop, the slope, ground and special
        // tests, and isSpawnTile need loadTables again, and so does isIgnored for most ids.
        mapData = null;
        sortedMapIds = null;
        reservedIds = null;
        blockingIds = null;
        specialIds = null;
        groundIds = null;
        variantIds = null;
        steepDownslopeIds = null;
        downslopeIds = null;
        upslopeIds = null;
        steepUpslopeIds = null;
        spawnIds = null;
        listedIds = null;
        sideIds = null;
        sideMixIds = null;
        cornerIds = null;
        edgeBottomIds = null;
    }

    public static boolean isPickup(MapTile checkTile) {
        boolean ret = false;
        // checkTile must not be null.
        for (int i = 0; i < pickupIds.length; ++i) {
            if (checkTile.tileId == pickupIds[i]) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean isPickupId(int id) {
        boolean ret = false;
        // Same scan as isPickup, on a raw id.
        for (int i = 0; i < pickupIds.length; ++i) {
            if (id == pickupIds[i]) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean isBonusTypeAId(int id) {
        boolean ret = false;
        // A linear scan over the seven type A ids.
        for (int i = 0; i < bonusTypeAIds.length; ++i) {
            if (id == bonusTypeAIds[i]) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean isBonusTypeBId(int id) {
        boolean ret = false;
        // A linear scan over the seven type B ids.
        for (int i = 0; i < bonusTypeBIds.length; ++i) {
            if (id == bonusTypeBIds[i]) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean isBonusTypeCId(int id) {
        boolean ret = false;
        // A linear scan over the seven type C ids.
        for (int i = 0; i < bonusTypeCIds.length; ++i) {
            if (id == bonusTypeCIds[i]) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static boolean isLayerB(MapTile testTile) {
        boolean ret = false;
        // layerBIds is ascending but is scanned linearly. testTile must not be null.
        for (int i = 0; i < layerBIds.length; ++i) {
            if (testTile.tileId == layerBIds[i]) {
                ret = true;
                break;
            }
        }
        return ret;
    }
}
