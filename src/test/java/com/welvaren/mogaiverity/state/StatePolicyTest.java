/*
 * Checks the state policy chain. BallStateResolver turns a mode and three flags (settled, near
 * home, has home) into a BallLifeState. StateActionCategoryPolicy and StateCapabilityPolicy then
 * map that state to the action categories and capabilities it permits. The assertions pin the
 * resolver's case table and show the permitted sets growing from travelling, through local
 * following, to home and independent states.
 */
package com.welvaren.mogaiverity.state;

import org.junit.jupiter.api.Test;

import java.util.EnumSet;

import static com.welvaren.mogaiverity.state.BallActivityMode.*;
import static com.welvaren.mogaiverity.state.BallLifeState.*;
import static org.junit.jupiter.api.Assertions.*;

class StatePolicyTest {
    /**
     * Keeps BallStateContext's argument order, so each row below reads as mode, settled, nearHome,
     * hasHome.
     */
    private static BallLifeState resolve(BallActivityMode mode, boolean settled, boolean nearHome, boolean hasHome) {
        return BallStateResolver.resolve(new BallStateContext(mode, settled, nearHome, hasHome));
    }

    @Test
    void resolverDerivesLifeStateFromModeSettlingAndHome() {
        // In these rows an unsettled follow mode gives FOLLOW_TRAVEL even with a home that is
        // near. Once settled, LOCAL_FOLLOW needs both nearHome and hasHome to reach
        // FOLLOW_HOME_LOCAL, and it falls to FOLLOW_LOCAL if either flag is false.
        assertEquals(FOLLOW_TRAVEL, resolve(CLOSE_FOLLOW, false, true, true));
        assertEquals(FOLLOW_CLOSE_LOCAL, resolve(CLOSE_FOLLOW, true, true, true));
        assertEquals(FOLLOW_TRAVEL, resolve(LOCAL_FOLLOW, false, true, true));
        assertEquals(FOLLOW_HOME_LOCAL, resolve(LOCAL_FOLLOW, true, true, true));
        assertEquals(FOLLOW_LOCAL, resolve(LOCAL_FOLLOW, true, true, false));
        assertEquals(FOLLOW_LOCAL, resolve(LOCAL_FOLLOW, true, false, true));
        // For FREE_ROAM, hasHome picks the result in these rows. With a home it is
        // INDEPENDENT_HOME, even unsettled and far away. Without one it is INDEPENDENT_BOOTSTRAP,
        // even settled and near.
        assertEquals(INDEPENDENT_HOME, resolve(FREE_ROAM, false, false, true));
        assertEquals(INDEPENDENT_BOOTSTRAP, resolve(FREE_ROAM, true, true, false));
    }

    @Test
    void categoryAndCapabilityTablesWidenFromTravelToHome() {
        assertEquals(EnumSet.of(BallActionCategory.MAINTENANCE, BallActionCategory.LOGISTICS),
            StateActionCategoryPolicy.allowedCategories(FOLLOW_TRAVEL));
        assertFalse(StateActionCategoryPolicy.allows(FOLLOW_TRAVEL, BallActionType.MINE_BLOCK));
        assertTrue(StateActionCategoryPolicy.allows(FOLLOW_TRAVEL, BallActionType.PLACE_LIGHT));
        assertFalse(StateActionCategoryPolicy.allows(FOLLOW_CLOSE_LOCAL, BallActionType.SELL_TO_VILLAGER));
        assertTrue(StateActionCategoryPolicy.allows(FOLLOW_LOCAL, BallActionType.SELL_TO_VILLAGER));
        assertFalse(StateActionCategoryPolicy.allows(FOLLOW_LOCAL, BallActionType.BUILD_SHELTER));
        for (BallLifeState s : new BallLifeState[] {FOLLOW_HOME_LOCAL, INDEPENDENT_HOME, INDEPENDENT_BOOTSTRAP}) {
            assertEquals(EnumSet.allOf(BallActionCategory.class), StateActionCategoryPolicy.allowedCategories(s));
        }
        // The expected FOLLOW_PLAYER flag is taken from the enum name. Any state added with a
        // FOLLOW_ prefix must therefore carry that capability, and only INDEPENDENT_HOME may carry
        // RETURN_HOME.
        for (BallLifeState s : BallLifeState.values()) {
            boolean following = s.name().startsWith("FOLLOW_");
            assertEquals(following, StateCapabilityPolicy.capabilities(s).contains(BallCapability.FOLLOW_PLAYER), s.name());
            assertEquals(s == INDEPENDENT_HOME, StateCapabilityPolicy.capabilities(s).contains(BallCapability.RETURN_HOME), s.name());
        }
        assertFalse(StateCapabilityPolicy.capabilities(FOLLOW_LOCAL).contains(BallCapability.BUILD));
        assertTrue(StateCapabilityPolicy.capabilities(FOLLOW_HOME_LOCAL).contains(BallCapability.STORE_ITEMS));
        assertFalse(StateCapabilityPolicy.capabilities(INDEPENDENT_BOOTSTRAP).contains(BallCapability.FARM));
    }
}
