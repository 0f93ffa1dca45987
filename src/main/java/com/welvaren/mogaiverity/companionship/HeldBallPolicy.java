/*
 * Works out which hand holds the ball from two per-hand flags, and whether a held-ball rescue
 * should fire; resolveHandSlot feeds isHandActive, which gates shouldTriggerHeldRescue.
 */
package com.welvaren.mogaiverity.companionship;

public final class HeldBallPolicy {

    public enum HandSlot {
        MAIN_HAND,
        OFF_HAND,
        NONE
    }

    private HeldBallPolicy() {}

    public static HandSlot resolveHandSlot(boolean mainHandBall, boolean offHandBall) {
        // The main hand is checked first, so when both hands hold a ball the result is MAIN_HAND.
        if (mainHandBall) return HandSlot.MAIN_HAND;
        if (offHandBall) return HandSlot.OFF_HAND;
        return HandSlot.NONE;
    }

    public static boolean isHandActive(HandSlot slot) {
        return slot == HandSlot.MAIN_HAND || slot == HandSlot.OFF_HAND;
    }

    public static boolean isNormalInventoryActive() {
        // Always false, so no inventory position other than the two hands counts as active.
        return false;
    }

    public static boolean shouldTriggerHeldRescue(HandSlot slot, boolean shouldRescue) {
        return isHandActive(slot) && shouldRescue;
    }
}
