/*
 * Checks the pure policies that shape the ball's follow behaviour. decide builds a context from
 * distance, settled, loot, work units, work ticks, active and useful, and asks the default policy
 * for a state. The scorer and range tests fix the work radius for each mode and the filters a
 * candidate must pass. The locality tracker test walks one timeline of updates in which the player
 * settles, leaves the area, and changes dimension.
 */
package com.welvaren.mogaiverity.follow;

import com.welvaren.mogaiverity.core.position.BlockPoint;
import com.welvaren.mogaiverity.core.position.WorldPoint;
import com.welvaren.mogaiverity.state.BallActivityMode;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Optional;

import static com.welvaren.mogaiverity.follow.FollowActivityState.*;
import static org.junit.jupiter.api.Assertions.*;

class FollowTest {
    private static final FollowActivityConfig CONFIG = FollowActivityConfig.defaults();

    private static FollowActivityState decide(double distance, boolean settled, boolean loot, int units, long ticks, boolean active, boolean useful) {
        return FollowActivityPolicy.defaults().decide(new FollowActivityContext(distance, settled, loot, units, ticks, active, useful));
    }

    private static WorldPoint at(String dim, int x) {
        return new WorldPoint(dim, new BlockPoint(x, 64, 0));
    }

    @Test
    void activityPolicyRecallsBeyondRangeAndEndsTripsByWorkTimeOrUselessness() {
        // 257 is past the range, so the ball returns whatever the other inputs are, delivering
        // only when it carries loot.
        assertEquals(RETURN_AND_DELIVER, decide(257, true, true, 0, 0, false, false));
        assertEquals(RETURN_TO_PLAYER, decide(257, true, false, 0, 0, false, false));
        // At 256 the ball is still in range, and with 7 units and 599 ticks it may keep working
        // locally.
        assertEquals(LOCAL_ACTIVITY, decide(256, true, false, 7, 599, true, true));
        assertEquals(FOLLOW_PLAYER, decide(10, false, false, 0, 0, false, false));
        assertEquals(RETURN_AND_DELIVER, decide(10, false, true, 0, 0, false, false));
        // Eight units or 600 ticks each end the local trip, so 7 and 599 are the last values that
        // still allow it.
        assertEquals(FOLLOW_PLAYER, decide(10, true, false, 8, 0, false, false));
        assertEquals(FOLLOW_PLAYER, decide(10, true, false, 0, 600, false, false));
        // An active trip that is not useful still ends, and with loot it ends in delivery.
        assertEquals(RETURN_AND_DELIVER, decide(10, true, true, 0, 0, true, false));
        assertTrue(FollowLootDeliveryPolicy.shouldDropAtPlayerFeet(RETURN_AND_DELIVER, true));
        assertEquals(32, FollowRangePolicy.localWorkRadius(BallActivityMode.CLOSE_FOLLOW, CONFIG));
        assertEquals(192, FollowRangePolicy.localWorkRadius(BallActivityMode.LOCAL_FOLLOW, CONFIG));
        // FREE_ROAM has a work radius of 0, so no micro task falls inside it.
        assertEquals(0, FollowRangePolicy.localWorkRadius(BallActivityMode.FREE_ROAM, CONFIG));
    }

    @Test
    void microTaskScorerPicksTheBestReachableSafeTaskInsideTheWorkRadius() {
        FollowMicroTaskScorer s = new FollowMicroTaskScorer(CONFIG);
        WorldPoint p = at("overworld", 0);
        FollowMicroTaskCandidate pickup = new FollowMicroTaskCandidate(FollowMicroTaskType.PICKUP_NEARBY_ITEMS, p, 1, 0, true, true);
        // The expected score is 2.25 for a MINE_NEARBY_ORE candidate with 0.5 and 96, written as
        // the sum 2.0 + 1.0 - 0.75.
        assertEquals(2.0 + 1.0 - 0.75, s.score(new FollowMicroTaskCandidate(FollowMicroTaskType.MINE_NEARBY_ORE, p, 0.5, 96, true, true)), 1e-9);
        // Two candidates fail one of the two boolean checks, and one sits at 193, just past the
        // 192 radius, so pickup is chosen over the valid wander task by score alone.
        assertEquals(Optional.of(pickup), s.choose(List.of(
            new FollowMicroTaskCandidate(FollowMicroTaskType.MINE_NEARBY_ORE, p, 1, 0, false, true),
            new FollowMicroTaskCandidate(FollowMicroTaskType.MINE_NEARBY_ORE, p, 1, 0, true, false),
            new FollowMicroTaskCandidate(FollowMicroTaskType.MINE_NEARBY_ORE, p, 1, 193, true, true),
            new FollowMicroTaskCandidate(FollowMicroTaskType.WANDER_NEAR_PLAYER, p, 1, 0, true, true),
            pickup)));
        // A null list gives an empty result instead of throwing.
        assertEquals(Optional.empty(), s.choose(null));
    }

    @Test
    void localityTrackerSettlesAfterTheSettleTimeInOneAreaAndRestartsOnLeavingIt() {
        PlayerLocalityTracker t = new PlayerLocalityTracker(CONFIG);
        assertFalse(t.isLocallySettled(1000));
        t.update(at("overworld", 0), 0);
        // The settle time is 160 ticks: one tick short it is not settled yet.
        assertFalse(t.isLocallySettled(159));
        // A point 32 blocks from the anchor still counts as the same area, so the timer kept from
        // tick 0 makes the player settled at 160.
        t.update(at("overworld", 32), 160);
        assertTrue(t.isLocallySettled(160));
        // At 33 blocks the player leaves the area. The anchor moves to the new point, and the
        // timer restarts at tick 200, giving 100 settled ticks at 300.
        t.update(at("overworld", 33), 200);
        assertEquals(at("overworld", 33), t.areaAnchor());
        assertEquals(100, t.settledTicks(300));
        assertFalse(t.isLocallySettled(359));
        // A change of dimension restarts the area even at the same x, so the settled count is 0.
        t.update(at("nether", 33), 400);
        assertEquals(0, t.settledTicks(400));
        t.reset();
        assertFalse(t.isLocallySettled(10_000));
        assertEquals(0, t.settledTicks(10_000));
        // A negative tick is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> t.update(at("overworld", 0), -1));
    }
}
