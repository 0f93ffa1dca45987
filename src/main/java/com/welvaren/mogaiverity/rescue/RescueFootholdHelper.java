package com.welvaren.mogaiverity.rescue;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Searches a volume around the rescue impact point for a standable foothold spot.
 *
 * <p>Scans Y from −3 to +3 relative to the raw impact, within {@code radius}
 * blocks of it, and returns the closest position with a solid, non-hazardous
 * block below and non-solid, non-hazardous blocks at {@code pos} and
 * {@code pos.above()}. Returns {@code null} if no foothold is found.
 */
public final class RescueFootholdHelper {

    private RescueFootholdHelper() {}

    /**
     * Finds the nearest standable foothold within {@code radius} blocks of the
     * supplied impact position.
     *
     * @param level       world access
     * @param impactPos   approximate raw impact position
     * @param radius      search radius in blocks
     * @return the nearest safe foothold, or {@code null} if nothing safe was found
     */
    @Nullable
    public static BlockPos findSafeFoothold(Level level, BlockPos impactPos, int radius) {
        BlockPos best = null;
        double bestDistSq = Double.MAX_VALUE;

        // Ties keep the first candidate scanned, because only a strictly smaller distSq replaces
        // best. The scan order is dx, then dz, then dy, each ascending. A negative radius leaves
        // every loop empty and returns null.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The vertical band is fixed at −3..+3 and does not grow or shrink with radius.
                for (int dy = -3; dy <= 3; dy++) {
                    BlockPos candidate = impactPos.m_7918_(dx, dy, dz);
                    // Candidates whose distSq exceeds radius * radius are dropped before the
                    // block-state lookups. For radius 2, the limit is 4.
                    if (candidate.m_123331_(impactPos) > radius * radius) continue;
                    if (!isSafeFoothold(level, candidate)) continue;

                    double distSq = candidate.m_123331_(impactPos);
                    if (distSq < bestDistSq) {
                        bestDistSq = distSq;
                        best = candidate;
                    }
                }
            }
        }

        // Null when no position in the scanned volume passes isSafeFoothold.
        return best;
    }

    /**
     * True when {@code pos} is a viable landing spot:
     * <ul>
     *   <li>Block at {@code pos.below()} is solid and neither fluid nor a hazardous block</li>
     *   <li>{@code pos} itself is not solid, not water and not a hazardous block</li>
     *   <li>{@code pos.above()} is not solid, not water and not a hazardous block</li>
     * </ul>
     */
    public static boolean isSafeFoothold(Level level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        BlockState belowState = level.m_8055_(below);

        // Must have solid block below
        if (!belowState.m_280555_()) return false;
        // Must not be fluid or dangerous
        if (belowState.m_60819_().m_205070_(FluidTags.f_13132_)) return false;
        if (belowState.m_60819_().m_205070_(FluidTags.f_13131_)) return false;
        // Only the block below is rejected for these listed blocks. At pos and pos.above(), only
        // the one block checked further down is refused.
        if (belowState.m_60713_(Blocks.f_50450_)) return false;
        if (belowState.m_60713_(Blocks.f_50683_)) return false;
        if (belowState.m_60713_(Blocks.f_50684_)) return false;
        if (belowState.m_60713_(Blocks.f_50083_)) return false;
        if (belowState.m_60713_(Blocks.f_50084_)) return false;

        // Agent body must fit in two non-solid blocks
        BlockState current = level.m_8055_(pos);
        BlockState above = level.m_8055_(pos.m_7494_());
        // A fluid at pos or above is refused even when it is not solid, so a foothold is never
        // under water or inside a fluid column.
        if (current.m_280555_() || above.m_280555_()) return false;
        if (current.m_60819_().m_205070_(FluidTags.f_13132_)) return false;
        if (above.m_60819_().m_205070_(FluidTags.f_13132_)) return false;
        if (current.m_60819_().m_205070_(FluidTags.f_13131_)) return false;
        if (above.m_60819_().m_205070_(FluidTags.f_13131_)) return false;
        if (current.m_60713_(Blocks.f_50083_)) return false;
        if (above.m_60713_(Blocks.f_50083_)) return false;

        return true;
    }
}
