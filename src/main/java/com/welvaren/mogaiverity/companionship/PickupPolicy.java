package com.welvaren.mogaiverity.companionship;

import java.util.Objects;

/**
 * Decides whether the ball may pick up a dropped item.
 *
 * <p>TRAVEL never picks up items; every other tier picks up any item that is still valid.
 */
public final class PickupPolicy {
    public static final double SCAN_RADIUS = 12.0D;
    private PickupPolicy() {
    }

    /**
     * @param tier the follow tier currently set on this ball
     * @param itemDistanceToPlayer distance from the player to the dropped item; not used by the decision
     * @param itemStillValid whether the item may still be picked up
     */
    public static boolean canPickup(FollowTier tier, double itemDistanceToPlayer, boolean itemStillValid) {
        Objects.requireNonNull(tier, "tier");
        if (!itemStillValid) {
            return false;
        }
        if (tier == FollowTier.TRAVEL) {
            return false;
        }
        return true;
    }

}
