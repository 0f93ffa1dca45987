/*
 * Holds one observed action as a value: what happened, where, on which block state, with a
 * confidence and the time it was recorded.
 */
package com.welvaren.mogaiverity.companionship;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public record PlayerObservationRecord(ObservedPlayerAction action, BlockPos pos, BlockState state, double confidence, long time) {
    /**
     * An age from 0 to maxAgeTicks inclusive counts as recent. With currentTime 100 and
     * maxAgeTicks 60, time 40 gives age 60 and passes, while time 120 gives age -20 and fails.
     */
    public boolean isRecent(long currentTime, long maxAgeTicks) {
        return currentTime - time <= maxAgeTicks && currentTime - time >= 0L;
    }
}
