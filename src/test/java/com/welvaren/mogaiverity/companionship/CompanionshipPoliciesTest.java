/*
 * Calls the companionship policies directly, with no server, feeding plain numbers, booleans and
 * enums so that each boundary can be pinned exactly. Several cases match the tick counts,
 * distances and chances that the server tests rely on, such as the 200-tick distress confirmation,
 * the 2400-tick decay step and the 36-block buffer.
 */
package com.welvaren.mogaiverity.companionship;

import com.welvaren.mogaiverity.companionship.IdleAttentionPerformancePolicy.Phase;
import org.junit.jupiter.api.Test;

import java.util.UUID;

import static com.welvaren.mogaiverity.companionship.BehaviorProbabilityPolicy.*;
import static com.welvaren.mogaiverity.companionship.DeathReturnPolicy.*;
import static com.welvaren.mogaiverity.companionship.FarmInventoryEvictionPolicy.shouldReplaceCandidate;
import static com.welvaren.mogaiverity.companionship.FirstSpawnPolicy.*;
import static com.welvaren.mogaiverity.companionship.FollowActivityRangePolicy.isApproachingOrExceedingBoundary;
import static com.welvaren.mogaiverity.companionship.FollowActivityRangePolicy.isWithinActivityRange;
import static com.welvaren.mogaiverity.companionship.FollowTier.*;
import static com.welvaren.mogaiverity.companionship.FurnaceObservationPolicy.*;
import static com.welvaren.mogaiverity.companionship.LostHelpPolicy.DistressPhase.*;
import static org.junit.jupiter.api.Assertions.*;

class CompanionshipPoliciesTest {
    @Test
    void affectionMovesBySourceAndStaysClamped() {
        assertEquals(2, AffectionPolicy.semanticDelta(SemanticAffinity.POSITIVE));
        assertEquals(0, AffectionPolicy.semanticDelta(SemanticAffinity.NEUTRAL));
        assertEquals(-2, AffectionPolicy.semanticDelta(SemanticAffinity.NEGATIVE));
        assertEquals(1, AffectionPolicy.companionshipDelta(true));
        // The state clamps to 0 to 100 and adjust returns the new value: 150 starts as 100, minus
        // 300 gives 0, plus 30 gives 30, and normalized is 30 / 100 = 0.3.
        AffectionState a = new AffectionState(150);
        assertEquals(100, a.value());
        assertEquals(0, a.adjust(-300));
        assertEquals(30, a.adjust(30));
        assertEquals(0.3, a.normalized(), 1e-9);
    }

    @Test
    void probabilityOverridesReplaceTheNativeChanceAndCycleThroughQaSteps() {
        assertTrue(isValidOverride(AUTO) && isValidOverride(75));
        assertFalse(isValidOverride(30));
        // AUTO keeps the native chance clamped to 1.0, while a valid override replaces it: 0.3
        // becomes 0.75, and 150 is clamped to 1.0.
        assertEquals(1.0, resolve(1.5, AUTO));
        assertEquals(0.75, resolve(0.3, 75));
        assertEquals(1.0, resolve(0.3, 150));
        // The roll passes only when the draw is strictly below the chance, so 0.29 passes against
        // 0.3 and 0.3 fails.
        assertTrue(roll(0.3, AUTO, 0.29));
        assertFalse(roll(0.3, AUTO, 0.3));
        // The QA cycle goes from AUTO to 0 and from 100 back to AUTO. A value that is not a step,
        // such as 33, also resets to AUTO.
        assertEquals(0, nextQaOverride(AUTO));
        assertEquals(AUTO, nextQaOverride(100));
        assertEquals(AUTO, nextQaOverride(33));
    }

    @Test
    void deathReturnGoesToTheOwnerOnceOrWaitsForASlot() {
        UUID owner = UUID.randomUUID();
        assertTrue(isBallOwnedByPlayer(owner, owner));
        assertFalse(isBallOwnedByPlayer(owner, UUID.randomUUID()));
        // A ball with a null owner counts as owned by any real player, but not by a null one.
        assertTrue(isBallOwnedByPlayer(null, owner));
        assertFalse(isBallOwnedByPlayer(null, null));
        // A duplicate wins over a free slot. Otherwise slot 0 gives an insert and -1 keeps the
        // return pending.
        assertEquals(ReturnAction.DEDUPLICATE, determineReturnAction(true, 3));
        assertEquals(ReturnAction.INSERT_INVENTORY, determineReturnAction(false, 0));
        assertEquals(ReturnAction.RETAIN_PENDING, determineReturnAction(false, -1));
    }

    @Test
    void evictionPrefersTheLeastOccupiedStackThenTheSmallerCount() {
        // The cases fit count over capacity: 8 of 64 beats 32 of 64, a full 16 of 16 loses to half
        // of 64, and in the 8 of 16 versus 32 of 64 tie the smaller count wins.
        assertTrue(shouldReplaceCandidate(8, 64, 32, 64));
        assertFalse(shouldReplaceCandidate(16, 16, 32, 64));
        assertTrue(shouldReplaceCandidate(8, 16, 32, 64));
        assertTrue(shouldReplaceCandidate(0, 64, 1, 0));
    }

    @Test
    void firstSpawnOnlyOnceOnSafeGroundInFreeSpaceAboveTheVoid() {
        assertTrue(shouldSpawnFirstBall(false));
        assertFalse(shouldSpawnFirstBall(true));
        assertTrue(isSafeSupportingGround(true, false, false, false, false));
        assertFalse(isSafeSupportingGround(true, false, false, true, false));
        assertTrue(isSafeSpawningSpace(false, false, false, false));
        assertFalse(isSafeSpawningSpace(false, true, false, false));
        // With -70 and -64, the clamp lands at -62.0, two above the second value.
        assertEquals(-62.0, clampAboveVoid(-70, -64));
    }

    @Test
    void followRangesAndLostHelpZonesSplitTheLevelTwoBoundary() {
        // TRAVEL is never in range, even at 0.1. The LEVEL_ONE range ends at 5 inclusive and the
        // LEVEL_TWO range at 32 inclusive.
        assertFalse(isWithinActivityRange(TRAVEL, 0.1));
        assertTrue(isWithinActivityRange(LEVEL_ONE, 5));
        assertFalse(isWithinActivityRange(LEVEL_ONE, 5.1));
        assertTrue(isWithinActivityRange(LEVEL_TWO, 32));
        assertTrue(isApproachingOrExceedingBoundary(LEVEL_TWO, 28));
        assertFalse(isApproachingOrExceedingBoundary(LEVEL_TWO, 27.9));
        assertTrue(isApproachingOrExceedingBoundary(LEVEL_ONE, 5));
        assertFalse(FollowActivityRangePolicy.isInRetractionZone(LEVEL_ONE, 30));
        // Zones for LEVEL_TWO: retraction from 28 to 32, buffer above 32 up to 36, and beyond
        // above 36. -1 falls in none, and both policies agree at every sample.
        for (double d : new double[] {-1, 27.9, 28, 32, 32.1, 36, 36.1}) {
            boolean retract = d >= 28 && d <= 32;
            boolean buffer = d > 32 && d <= 36;
            assertEquals(retract, FollowActivityRangePolicy.isInRetractionZone(LEVEL_TWO, d));
            assertEquals(retract, LostHelpPolicy.isInRetractionZone(LEVEL_TWO, d));
            assertEquals(buffer, FollowActivityRangePolicy.isInBufferZone(LEVEL_TWO, d));
            assertEquals(buffer, LostHelpPolicy.isInBufferZone(LEVEL_TWO, d));
            assertEquals(d > 36, LostHelpPolicy.isBeyondBuffer(LEVEL_TWO, d));
        }
    }

    @Test
    void lostHelpTriggersAfterConfirmationAndWalksTheDistressPhases() {
        // Distress needs LEVEL_TWO, a distance above 36, a false flag and at least 200 ticks.
        // Exactly 36 or 199 ticks is not enough.
        assertTrue(LostHelpPolicy.shouldTriggerDistress(LEVEL_TWO, 36.1, false, 200));
        assertFalse(LostHelpPolicy.shouldTriggerDistress(LEVEL_TWO, 36.1, false, 199));
        assertFalse(LostHelpPolicy.shouldTriggerDistress(LEVEL_TWO, 36, false, 200));
        assertFalse(LostHelpPolicy.shouldTriggerDistress(LEVEL_TWO, 50, true, 200));
        assertFalse(LostHelpPolicy.shouldTriggerDistress(LEVEL_ONE, 50, false, 200));
        assertTrue(LostHelpPolicy.isRecovered(3));
        assertTrue(LostHelpPolicy.canEnterFailureOnRefusal(AWAITING_RETURN));
        assertFalse(LostHelpPolicy.canEnterFailureOnRefusal(FAILED));
        assertTrue(LostHelpPolicy.canAcceptPromise(FAILED));
        assertFalse(LostHelpPolicy.canAcceptPromise(IDLE));
        assertEquals(AWAITING_RESPONSE, LostHelpPolicy.nextPhaseOnSearchTimeout(3));
        assertEquals(FAILED, LostHelpPolicy.nextPhaseOnSearchTimeout(4));
        // One point is lost only once a full 2400 ticks have passed; 2399 gives nothing.
        assertEquals(-1, LostHelpPolicy.calculateFailedDecay(2400));
        assertEquals(0, LostHelpPolicy.calculateFailedDecay(2399));
    }

    @Test
    void furnaceReportsSmeltCompletionThenFuelDepletionAndRateLimitsSpeech() {
        // With the inputs dropping to zero, the first update reports smelting done and the next
        // reports fuel gone. After that it reports nothing, so each event is given only once.
        FurnaceState s = new FurnaceState(1, 0, 1, 0);
        assertEquals(FurnaceEvent.NONE, updateFurnace(s, 1, 10, 0, 100));
        assertEquals(FurnaceEvent.SMELT_COMPLETE, updateFurnace(s, 0, 0, 0, 0));
        assertEquals(FurnaceEvent.FUEL_DEPLETED, updateFurnace(s, 0, 0, 0, 0));
        assertEquals(FurnaceEvent.NONE, updateFurnace(s, 0, 0, 0, 0));
        // The range check uses squared distance, so 32 * 32 = 1024 is inside and anything above it
        // is not.
        assertTrue(isWithinObserveRange(32 * 32));
        assertFalse(isWithinObserveRange(32 * 32 + 0.1));
        // A true first argument speaks even with a roll of 1.0. Otherwise at least 200 elapsed
        // ticks and a roll strictly below 0.4 are needed.
        assertTrue(shouldSpeak(true, 0, 0, 200, 1.0, 0.4));
        assertFalse(shouldSpeak(false, 199, 0, 200, 0.0, 0.4));
        assertTrue(shouldSpeak(false, 200, 0, 200, 0.39, 0.4));
        assertFalse(shouldSpeak(false, 200, 0, 200, 0.4, 0.4));
    }

    @Test
    void heldBallPickupAndIdleGrassGates() {
        // When both hands qualify, the main hand is chosen.
        assertEquals(HeldBallPolicy.HandSlot.MAIN_HAND, HeldBallPolicy.resolveHandSlot(true, true));
        assertTrue(HeldBallPolicy.shouldTriggerHeldRescue(HeldBallPolicy.resolveHandSlot(false, true), true));
        assertFalse(HeldBallPolicy.shouldTriggerHeldRescue(HeldBallPolicy.resolveHandSlot(false, false), true));
        assertFalse(PickupPolicy.canPickup(TRAVEL, 0, true));
        assertTrue(PickupPolicy.canPickup(LEVEL_ONE, 100, true));
        assertFalse(PickupPolicy.canPickup(LEVEL_TWO, 0, false));
        // The check passes with 600 and 0 but not with 0 and 700. The trigger needs a roll
        // strictly below 0.05.
        assertTrue(IdleGrassBreakPolicy.shouldCheck(600, 0));
        assertFalse(IdleGrassBreakPolicy.shouldCheck(0, 700));
        assertTrue(IdleGrassBreakPolicy.shouldTrigger(0.049));
        assertFalse(IdleGrassBreakPolicy.shouldTrigger(0.05));
    }

    @Test
    void affectionBandsDriveWatchingImitationAndIdlePerformance() {
        // Affection bands are up to 20, 21 to 40, 41 to 60, 61 to 80 and 81 up. -5 and 150 fall in
        // the end bands, and the idle trigger uses the same chances as approach.
        int[] affection = {-5, 20, 21, 40, 60, 61, 80, 81, 150};
        double[] approach = {0.2, 0.2, 0.35, 0.35, 0.5, 0.7, 0.7, 0.9, 0.9};
        double[] watchDistance = {4.5, 4.5, 4.0, 4.0, 3.5, 3.0, 3.0, 2.5, 2.5};
        double[] imitation = {0.05, 0.05, 0.15, 0.15, 0.3, 0.5, 0.5, 0.7, 0.7};
        for (int i = 0; i < affection.length; i++) {
            assertEquals(approach[i], WatchAffinityPolicy.approachChance(affection[i]));
            assertEquals(approach[i], IdleAttentionPerformancePolicy.triggerChance(affection[i]));
            assertEquals(watchDistance[i], WatchAffinityPolicy.preferredWatchDistance(affection[i]));
            assertEquals(imitation[i], ImitationPolicy.baseChance(affection[i]));
        }
        assertTrue(WatchAffinityPolicy.shouldApproach(50, 0.49));
        // At 50 the base chance is 0.3, and a 0.5 factor gives 0.15.
        assertEquals(0.15, ImitationPolicy.chance(50, 0.5), 1e-9);
        assertFalse(ImitationPolicy.canImitate(TRAVEL, ObservedPlayerAction.CHOP_TREE));
        assertFalse(ImitationPolicy.canImitate(LEVEL_ONE, ObservedPlayerAction.WATCH_HIGH_VALUE_ORE));
        // Coal imitation passes even with 0 affection, a 0 factor and a roll of 1.0. At 100
        // affection the grass chance is 0.7, so 0.69 passes and 0.7 fails.
        assertTrue(ImitationPolicy.shouldImitate(LEVEL_ONE, ObservedPlayerAction.MINE_EXPOSED_COAL, 0, 0, 1.0));
        assertTrue(ImitationPolicy.shouldImitate(LEVEL_TWO, ObservedPlayerAction.BREAK_GRASS, 100, 1.0, 0.69));
        assertFalse(ImitationPolicy.shouldImitate(LEVEL_TWO, ObservedPlayerAction.BREAK_GRASS, 100, 1.0, 0.7));
        assertTrue(ImitationPolicy.shouldCheck(2400, 0));
        assertTrue(IdleAttentionPerformancePolicy.shouldAttempt(200, false));
        assertFalse(IdleAttentionPerformancePolicy.shouldAttempt(200, true));
        assertTrue(IdleAttentionPerformancePolicy.shouldTrigger(90, 0.89));
        // The arrival value picks the phase: -5 gives FRONT_ROLL, 120 gives LOOK_UP and 200 gives
        // DONE. Only DONE lets free activity resume.
        assertEquals(Phase.FRONT_ROLL, IdleAttentionPerformancePolicy.phaseAfterArrival(-5));
        assertEquals(Phase.LOOK_UP, IdleAttentionPerformancePolicy.phaseAfterArrival(120));
        assertEquals(Phase.DONE, IdleAttentionPerformancePolicy.phaseAfterArrival(200));
        assertTrue(IdleAttentionPerformancePolicy.shouldResumeFreeActivity(Phase.DONE));
        assertFalse(IdleAttentionPerformancePolicy.shouldResumeFreeActivity(Phase.LOOK_UP));
    }
}
