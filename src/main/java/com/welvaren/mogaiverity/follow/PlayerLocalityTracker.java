/*
 * Holds a mutable anchor point and the tick at which it was set. Callers feed it the player's
 * position through update as ticks advance, then ask isLocallySettled or settledTicks.
 */
package com.welvaren.mogaiverity.follow;

import com.welvaren.mogaiverity.core.position.WorldPoint;

import java.util.Objects;

/**
 * Pure player-relative locality tracker.
 *
 * <p>It answers one question: "has the player remained in the same local area
 * long enough for the follow entity to start short activities?"</p>
 */
public final class PlayerLocalityTracker {
    private final FollowActivityConfig config;

    private WorldPoint areaAnchor;
    private long areaSinceTick = -1L;

    public PlayerLocalityTracker(FollowActivityConfig config) {
        this.config = Objects.requireNonNull(config, "config");
    }

    public void update(WorldPoint playerPos, long gameTick) {
        Objects.requireNonNull(playerPos, "playerPos");
        if (gameTick < 0) throw new IllegalArgumentException("gameTick cannot be negative");

        // The anchor moves only when the player leaves its dimension or its radius, so drifting
        // within 32 blocks keeps the original timer, while each jump restarts the settle count.
        if (areaAnchor == null
                || !areaAnchor.sameDimension(playerPos)
                || areaAnchor.pos().horizontalDistance(playerPos.pos()) > config.localAreaRadius()) {
            areaAnchor = playerPos;
            areaSinceTick = gameTick;
        }
    }

    /**
     * With defaults, an anchor set at tick 1000 is settled from tick 1160 onwards; before the
     * first update or after reset it is never settled.
     */
    public boolean isLocallySettled(long gameTick) {
        return areaAnchor != null
                && areaSinceTick >= 0
                && gameTick - areaSinceTick >= config.settleTicks();
    }

    public WorldPoint areaAnchor() {
        return areaAnchor;
    }

    public long settledTicks(long gameTick) {
        if (areaSinceTick < 0) return 0L;
        return Math.max(0L, gameTick - areaSinceTick);
    }

    public void reset() {
        areaAnchor = null;
        areaSinceTick = -1L;
    }
}
