/*
 * Static helpers for lighting around a bed, reading the level directly and keeping no state.
 * collectDarkSpawnCells scans a cylinder around bedPos for cells that pass isSpawnableFloor and
 * isSpawnDark. chooseBestTorchPosition then picks the legal torch spot among those cells that
 * reaches the most other dark cells.
 */
package com.welvaren.mogaiverity.home;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class HomeLightingPolicy {
    public static final int BED_LIGHTING_RADIUS = 16;
    public static final int TORCH_BLOCK_LIGHT = 14;
    public static final int RESCAN_DELAY_TICKS = 10;

    private HomeLightingPolicy() {}

    public static boolean isTorch(ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_150930_(Items.f_42000_);
    }

    /**
     * Returns false on any null argument, when owner.m_8963_() differs from level.m_46472_(), when
     * the stored position is not exactly bedPos, or when the state at bedPos lacks
     * BlockTags.f_13038_.
     */
    public static boolean isActualPlayerRespawnBed(ServerPlayer owner, ServerLevel level, BlockPos bedPos) {
        if (owner == null || level == null || bedPos == null) return false;
        if (!owner.m_8963_().equals(level.m_46472_())) return false;
        BlockPos respawnPos = owner.m_8961_();
        if (respawnPos == null || !respawnPos.equals(bedPos)) return false;
        return level.m_8055_(bedPos).m_204336_(BlockTags.f_13038_);
    }

    /**
     * A cell counts as dark when the LightLayer.BLOCK value there is at or below the limit read
     * from the level; only that layer is read.
     */
    public static boolean isSpawnDark(ServerLevel level, BlockPos feetPos) {
        int limit = level.m_6042_().m_223570_();
        return level.m_45517_(LightLayer.BLOCK, feetPos) <= limit;
    }

    /**
     * Reads three states, at feetPos and at the positions from m_7494_ and m_7495_. The same two
     * checks apply to each: both are negated for feet and head and required for floor.
     */
    public static boolean isSpawnableFloor(ServerLevel level, BlockPos feetPos) {
        BlockState feet = level.m_8055_(feetPos);
        BlockState head = level.m_8055_(feetPos.m_7494_());
        BlockState floor = level.m_8055_(feetPos.m_7495_());
        return !feet.m_280555_()
                && !head.m_280555_()
                && feet.m_60819_().m_76178_()
                && head.m_60819_().m_76178_()
                && floor.m_280555_()
                && floor.m_60819_().m_76178_();
    }

    public static boolean isLegalFloorTorch(ServerLevel level, BlockPos pos) {
        BlockState at = level.m_8055_(pos);
        BlockState torch = Blocks.f_50081_.m_49966_();
        return (at.m_60795_() || at.m_247087_()) && torch.m_60710_(level, pos);
    }

    public static List<BlockPos> collectDarkSpawnCells(ServerLevel level, BlockPos bedPos) {
        List<BlockPos> out = new ArrayList<>();
        int r = BED_LIGHTING_RADIUS;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Columns outside dx² + dz² ≤ 256 are skipped, so the corners of the 33 by 33
                // square are not scanned, and each kept column checks seven heights from dy -3 to
                // 3.
                if (dx * dx + dz * dz > r * r) continue;
                for (int dy = -3; dy <= 3; dy++) {
                    BlockPos feet = bedPos.m_7918_(dx, dy, dz);
                    if (!isSpawnableFloor(level, feet)) continue;
                    if (!isSpawnDark(level, feet)) continue;
                    out.add(feet.m_7949_());
                }
            }
        }
        return out;
    }

    public static BlockPos chooseBestTorchPosition(ServerLevel level, BlockPos bedPos, List<BlockPos> darkCells) {
        if (darkCells == null || darkCells.isEmpty()) return null;

        int lightLimit = level.m_6042_().m_223570_();
        // A torch is credited with reaching cells within TORCH_BLOCK_LIGHT - (lightLimit + 1)
        // Manhattan steps; a limit of 0 gives 13, and any limit of 13 or more clamps it to 0.
        int maxUsefulDistance = Math.max(0, TORCH_BLOCK_LIGHT - (lightLimit + 1));

        BlockPos best = null;
        int bestScore = 0;
        double bestBedDistance = Double.MAX_VALUE;

        for (BlockPos candidate : darkCells) {
            if (!isLegalFloorTorch(level, candidate)) continue;

            int score = 0;
            for (BlockPos dark : darkCells) {
                int manhattan = Math.abs(candidate.m_123341_() - dark.m_123341_())
                        + Math.abs(candidate.m_123342_() - dark.m_123342_())
                        + Math.abs(candidate.m_123343_() - dark.m_123343_());
                if (manhattan <= maxUsefulDistance) score++;
            }

            double bedDistance = candidate.m_123331_(bedPos);
            // A candidate's score counts the candidate itself at distance 0, so every legal
            // candidate scores at least 1. Ties go to the smaller bedDistance, and the result is
            // null when no candidate is legal.
            if (score > bestScore
                    || (score == bestScore
                    && score > 0
                    && bedDistance < bestBedDistance)) {
                best = candidate.m_7949_();
                bestScore = score;
                bestBedDistance = bedDistance;
            }
        }

        return best;
    }
}
