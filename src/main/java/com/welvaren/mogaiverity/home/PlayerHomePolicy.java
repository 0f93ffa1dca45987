/*
 * Pure decision rules for whether the player counts as at home, whether a companion should enter
 * or leave home behavior, whether a world time is night, and where to stand near a bed. The
 * boolean helpers take facts the caller has already worked out, so the caller evaluates
 * isPlayerAtHome first and passes its result into shouldEnterHomeBehavior and
 * shouldExitHomeBehavior. Only the footing helpers read the Level.
 */
package com.welvaren.mogaiverity.home;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class PlayerHomePolicy {
    public static final double DEFAULT_HOME_RADIUS = 16.0D;
    /**
     * Squared so callers can compare against squared distances without a square root; 16 times 16
     * gives 256.
     */
    public static final double DEFAULT_HOME_RADIUS_SQR = DEFAULT_HOME_RADIUS * DEFAULT_HOME_RADIUS;
    public static final double SAFE_BED_DISTANCE = 1.5D;
    public static final double SAFE_BED_DISTANCE_SQR = SAFE_BED_DISTANCE * SAFE_BED_DISTANCE;

    private PlayerHomePolicy() {
    }

    public static boolean isPlayerAtHome(boolean playerNearBoundBed, boolean playerSleeping, boolean playerNearBoundHome) {
        return playerSleeping || playerNearBoundBed || playerNearBoundHome;
    }

    /**
     * Entry needs both permission and presence, and an active emergency rescue or distress state
     * vetoes it.
     */
    public static boolean shouldEnterHomeBehavior(boolean allowPlayerHome, boolean isPlayerAtHome, boolean emergencyRescueActive, boolean distressActive) {
        return allowPlayerHome && isPlayerAtHome && !emergencyRescueActive && !distressActive;
    }

    /**
     * Losing permission or presence, or getting a follow command, forces an exit; otherwise only
     * leaving the radius does, e.g. a distance of 17 gives 289 > 256, while exactly 256 stays.
     */
    public static boolean shouldExitHomeBehavior(boolean allowPlayerHome, boolean isPlayerAtHome, boolean explicitFollowCommand, double distanceToHomeCenterSqr) {
        if (!allowPlayerHome || !isPlayerAtHome || explicitFollowCommand) {
            return true;
        }
        return distanceToHomeCenterSqr > DEFAULT_HOME_RADIUS_SQR;
    }

    public static boolean isNight(long dayTime) {
        // Example: 37000 % 24000 = 13000, which lies inside the inclusive range 12500..23500, so
        // it is night; a negative dayTime leaves a negative remainder and never counts as night.
        long timeInDay = dayTime % 24000L;
        return timeInDay >= 12500L && timeInDay <= 23500L;
    }

    public static boolean isSafeFooting(Level level, BlockPos pos) {
        if (pos == null || level == null) return false;
        BlockState feet = level.m_8055_(pos);
        BlockState head = level.m_8055_(pos.m_7494_());
        BlockState ground = level.m_8055_(pos.m_7495_());
        return ground.m_280296_() && !feet.m_280296_() && !head.m_280296_() && !feet.m_60713_(Blocks.f_49991_) && !feet.m_60713_(Blocks.f_50083_);
    }

    /**
     * Tries the four neighbors in north, south, east, west order, then the diagonals array, and
     * returns the first position that passes isSafeFooting; if none passes it returns bedPos
     * itself without checking it.
     */
    public static BlockPos findSafeSpotNearBed(Level level, BlockPos bedPos) {
        if (bedPos == null || level == null) return null;
        Direction[] directions = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
        for (Direction dir : directions) {
            BlockPos check = bedPos.m_121945_(dir);
            if (isSafeFooting(level, check)) return check;
        }
        BlockPos[] diagonals = {
                bedPos.m_122012_().m_122029_(), bedPos.m_122012_().m_122024_(),
                bedPos.m_122019_().m_122029_(), bedPos.m_122019_().m_122024_()
        };
        for (BlockPos check : diagonals) {
            if (isSafeFooting(level, check)) return check;
        }
        return bedPos;
    }
}
