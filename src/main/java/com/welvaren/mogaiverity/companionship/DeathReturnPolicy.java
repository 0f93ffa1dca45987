package com.welvaren.mogaiverity.companionship;

import java.util.UUID;

/**
 * Pure decision layer for returning Nightmare to its owner's inventory on death.
 */
public final class DeathReturnPolicy {

    /** Tag signalling that a death-return is pending. */
    public static final String PENDING_DEATH_RETURN_TAG = "MogaiPendingDeathReturn";

    private DeathReturnPolicy() {
    }

    /**
     * A ball belongs to the player it is bound to; an unowned (null) ball counts as owned by any
     * non-null player.
     */
    public static boolean isBallOwnedByPlayer(UUID ballOwner, UUID playerUuid) {
        if (playerUuid == null) {
            return false;
        }
        if (ballOwner == null) {
            return true;
        }
        return playerUuid.equals(ballOwner);
    }

    /**
     * Deduplication: a player that already has a ball in their inventory must not receive a second one.
     */
    public static boolean shouldDeduplicate(boolean hasBallInInventory) {
        return hasBallInInventory;
    }

    public static boolean canInsertImmediately(int freeSlotIndex) {
        return freeSlotIndex >= 0;
    }

    public enum ReturnAction {
        DEDUPLICATE,
        INSERT_INVENTORY,
        RETAIN_PENDING
    }

    public static ReturnAction determineReturnAction(boolean alreadyInInventory, int freeSlotIndex) {
        if (alreadyInInventory) {
            return ReturnAction.DEDUPLICATE;
        }
        if (canInsertImmediately(freeSlotIndex)) {
            return ReturnAction.INSERT_INVENTORY;
        }
        return ReturnAction.RETAIN_PENDING;
    }
}
