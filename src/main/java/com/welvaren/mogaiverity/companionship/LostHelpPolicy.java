/*
 * Distance and phase rules for a follower that has strayed from its player, applied only at
 * FollowTier.LEVEL_TWO. The zone checks split distance into three bands: 28 to 32 is retraction,
 * above 32 up to 36 is buffer, and anything farther is beyond. Distress fires when the distance
 * stays over 36 for 200 ticks while the follower is not stopped. DistressPhase then moves through
 * awaiting a response, awaiting return after a promise, repeated search rounds and failure.
 * Recovery comes from being within 3 or from a pickup.
 */
package com.welvaren.mogaiverity.companionship;

public final class LostHelpPolicy {

    public static final double RETRACTION_ZONE_MIN = 28.0D;
    public static final double DAILY_ACTIVITY_BOUNDARY = 32.0D;
    /**
     * RETRACTION_ZONE_MAX equals BUFFER_ZONE_MIN, but the retraction check is inclusive and the
     * buffer check exclusive, so exactly 32.0 counts only as retraction.
     */
    public static final double RETRACTION_ZONE_MAX = 32.0D;
    public static final double BUFFER_ZONE_MIN = 32.0D;
    public static final double BUFFER_ZONE_MAX = 36.0D;
    public static final double LOST_DISTANCE_THRESHOLD = 36.0D;
    public static final long LOST_CONFIRMATION_TICKS = 200L;
    public static final double RECOVERY_DISTANCE_THRESHOLD = 3.0D;
    public static final long ROUND_TIMEOUT_TICKS = 2400L;
    public static final int MAX_DISTRESS_ROUNDS = 3;
    public static final int AFFECTION_DECAY_PER_INTERVAL = -1;

    private LostHelpPolicy() {
    }

    public enum DistressPhase {
        IDLE,
        AWAITING_RESPONSE,
        AWAITING_RETURN,
        FAILED
    }

    public static boolean isInRetractionZone(FollowTier tier, double distanceToPlayer) {
        // A negative distance is treated as invalid and lands in no zone.
        if (distanceToPlayer < 0.0D || tier != FollowTier.LEVEL_TWO) return false;
        return distanceToPlayer >= RETRACTION_ZONE_MIN && distanceToPlayer <= RETRACTION_ZONE_MAX;
    }

    public static boolean isInBufferZone(FollowTier tier, double distanceToPlayer) {
        if (distanceToPlayer < 0.0D || tier != FollowTier.LEVEL_TWO) return false;
        return distanceToPlayer > BUFFER_ZONE_MIN && distanceToPlayer <= BUFFER_ZONE_MAX;
    }

    public static boolean isBeyondBuffer(FollowTier tier, double distanceToPlayer) {
        if (distanceToPlayer < 0.0D || tier != FollowTier.LEVEL_TWO) return false;
        return distanceToPlayer > BUFFER_ZONE_MAX;
    }

    public static boolean shouldTriggerDistress(FollowTier tier, double distanceToPlayer, boolean isStopped,
                                                long consecutiveOver36Ticks) {
        if (isStopped) return false;
        if (tier != FollowTier.LEVEL_TWO) return false;
        return distanceToPlayer > LOST_DISTANCE_THRESHOLD
                && consecutiveOver36Ticks >= LOST_CONFIRMATION_TICKS;
    }

    public static boolean shouldTriggerDistress(FollowTier tier, double distanceToPlayer, boolean isStopped) {
        // Passing LOST_CONFIRMATION_TICKS always meets the tick requirement, so this overload and
        // the next one decide on tier, distance and isStopped alone.
        return shouldTriggerDistress(tier, distanceToPlayer, isStopped, LOST_CONFIRMATION_TICKS);
    }

    public static boolean shouldTriggerDistress(FollowTier tier, double distanceToPlayer,
                                                boolean pathfindingFailed, boolean isStopped) {
        return shouldTriggerDistress(tier, distanceToPlayer, isStopped, LOST_CONFIRMATION_TICKS);
    }

    public static boolean isRecovered(double distanceToPlayer) {
        return distanceToPlayer >= 0.0D && distanceToPlayer <= RECOVERY_DISTANCE_THRESHOLD;
    }

    public static boolean isRecoveredByPickup(boolean ballItemPickedUp) {
        return ballItemPickedUp;
    }

    public static boolean canEnterFailureOnRefusal(DistressPhase phase) {
        return phase == DistressPhase.AWAITING_RESPONSE || phase == DistressPhase.AWAITING_RETURN;
    }

    public static boolean canAcceptPromise(DistressPhase phase) {
        // FAILED is accepted as well, so a promise can still be taken after failure;
        // phaseOnPromiseAccepted gives AWAITING_RETURN.
        return phase == DistressPhase.AWAITING_RESPONSE
                || phase == DistressPhase.AWAITING_RETURN
                || phase == DistressPhase.FAILED;
    }

    public static DistressPhase phaseOnPromiseAccepted() {
        return DistressPhase.AWAITING_RETURN;
    }

    public static DistressPhase nextPhaseOnSearchTimeout(int nextRound) {
        // For example, nextRound 3 gives AWAITING_RESPONSE, while nextRound 4 exceeds
        // MAX_DISTRESS_ROUNDS and gives FAILED.
        if (nextRound > MAX_DISTRESS_ROUNDS) {
            return DistressPhase.FAILED;
        }
        return DistressPhase.AWAITING_RESPONSE;
    }

    public static int calculateFailedDecay(long elapsedSinceLastDecay) {
        // A gap of any length at or above the imitation check interval yields a single -1, so long
        // gaps do not stack extra decay.
        if (elapsedSinceLastDecay >= ImitationPolicy.CHECK_INTERVAL_TICKS) {
            return AFFECTION_DECAY_PER_INTERVAL;
        }
        return 0;
    }
}
