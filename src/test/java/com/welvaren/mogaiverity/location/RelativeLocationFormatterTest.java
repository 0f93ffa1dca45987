/*
 * Fixes the exact Chinese sentences the formatter returns when it describes the speaker's position
 * relative to the player: direction, distance, coordinates, the other-dimension case and the
 * unknown-position case.
 */
package com.welvaren.mogaiverity.location;

import com.welvaren.mogaiverity.core.position.BlockPoint;
import com.welvaren.mogaiverity.core.position.WorldPoint;
import org.junit.jupiter.api.Test;

import static com.welvaren.mogaiverity.location.RelativeLocationFormatter.format;
import static org.junit.jupiter.api.Assertions.*;

class RelativeLocationFormatterTest {
    private static WorldPoint at(String dim, int x, int y, int z) {
        return new WorldPoint(dim, new BlockPoint(x, y, z));
    }

    @Test
    void describesDirectionDistanceAndCoordinatesFromThePlayer() {
        WorldPoint player = at("overworld", 10, 64, 10);
        // East is +X and north is -Z. Offsets of 3 and 4 give a straight-line distance of 5, while
        // the height difference of 6 stays out of the distance.
        assertEquals("我在你东边 3 格、北边 4 格，直线大约 5 格，坐标 X=13 Y=70 Z=6。", format(player, at("overworld", 13, 70, 6)));
        assertEquals("我在你西边 6 格、南边 8 格，直线大约 10 格，坐标 X=4 Y=64 Z=18。", format(player, at("overworld", 4, 64, 18)));
        // An axis with zero offset is left out of the sentence.
        assertEquals("我在你南边 2 格，直线大约 2 格，坐标 X=10 Y=64 Z=12。", format(player, at("overworld", 10, 64, 12)));
        // Same x and z with a 34-block height gap still reads as nearby with distance 0.
        assertEquals("我就在你这个位置附近，直线大约 0 格，坐标 X=10 Y=30 Z=10。", format(player, at("overworld", 10, 30, 10)));
        // In another dimension the direction is skipped and the dimension id is printed.
        assertEquals("我和你不在同一个维度。我在 nether，坐标 X=1 Y=2 Z=3。", format(player, at("nether", 1, 2, 3)));
        assertEquals("我现在报不了位置。", format(null, player));
    }
}
