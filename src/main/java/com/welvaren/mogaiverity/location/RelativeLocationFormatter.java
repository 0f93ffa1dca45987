/*
 * Builds a one-sentence Simplified Chinese answer telling the player where the ball is relative to
 * them. A null input gives a fixed failure line. Different dimensions give the ball's dimension id
 * and raw coordinates. The same dimension gives horizontal directions, a rounded distance and the
 * coordinates.
 */
package com.welvaren.mogaiverity.location;

import com.welvaren.mogaiverity.core.position.WorldPoint;

import java.util.ArrayList;
import java.util.List;

/** Formats a concise relative location answer in Simplified Chinese. */
public final class RelativeLocationFormatter {
    private RelativeLocationFormatter() {
    }

    public static String format(WorldPoint player, WorldPoint ball) {
        if (player == null || ball == null) {
            return "我现在报不了位置。";
        }
        if (!player.sameDimension(ball)) {
            return "我和你不在同一个维度。我在 " + ball.dimensionId()
                    + "，坐标 X=" + ball.pos().x() + " Y=" + ball.pos().y() + " Z=" + ball.pos().z() + "。";
        }

        int dx = ball.pos().x() - player.pos().x();
        int dz = ball.pos().z() - player.pos().z();
        double distance = player.pos().horizontalDistance(ball.pos());
        List<String> directions = new ArrayList<>(2);

        // A positive dx is reported as east and a positive dz as south, and the x part always
        // comes first; zero offsets on both axes produce the near-your-position phrase instead.
        if (dx > 0) directions.add("东边 " + dx + " 格");
        else if (dx < 0) directions.add("西边 " + (-dx) + " 格");
        if (dz > 0) directions.add("南边 " + dz + " 格");
        else if (dz < 0) directions.add("北边 " + (-dz) + " 格");

        String relative = directions.isEmpty()
                ? "我就在你这个位置附近"
                : "我在你" + String.join("、", directions);
        return relative + "，直线大约 " + Math.round(distance)
                + " 格，坐标 X=" + ball.pos().x() + " Y=" + ball.pos().y() + " Z=" + ball.pos().z() + "。";
    }
}
