package com.welvaren.mogaiverity.companionship;

/** Pure interaction rules for target work near the player. */
public final class FollowTargetInteractionPolicy {
    private FollowTargetInteractionPolicy() {
    }

    public static boolean preferAdjacentToPlayerTarget() {
        return true;
    }

    public static boolean requireFacingTargetBeforeAction() {
        return true;
    }
}
