/*
 * Checks that only water gives the distress interaction, while no fluid gives NORMAL and lava
 * gives LAVA_NORMAL.
 */
package com.welvaren.mogaiverity.environment;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FluidInteractionPolicyTest {
    @Test
    void onlyWaterCausesDistress() {
        assertEquals(FluidInteraction.NORMAL, FluidInteractionPolicy.evaluate(FluidKind.NONE));
        assertEquals(FluidInteraction.WATER_DISTRESS, FluidInteractionPolicy.evaluate(FluidKind.WATER));
        assertEquals(FluidInteraction.LAVA_NORMAL, FluidInteractionPolicy.evaluate(FluidKind.LAVA));
    }
}
