/*
 * Runs the rescue helpers on a live server level. The tracker removes rescue water after a delay.
 * The trajectory predictor decides whether a falling player needs rescue in a given activity mode
 * of the ball. The foothold search looks for a safe landing spot near an impact point.
 */
package com.welvaren.mogaiverity.rescue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.mogaiverity.state.BallActivityMode;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class RescueTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerLevel level = server.m_129783_();

    @Test
    void rescueWaterIsRemovedAfterOneHundredTicksOnlyWhileStillWater() {
        // The tracker is reached through static calls, so it is cleared first to drop entries left
        // by other tests.
        RescueWaterTracker.clearAll();
        BlockPos water = new BlockPos(5, 64, 5);
        BlockPos replaced = new BlockPos(7, 64, 5);
        level.m_7731_(water, Blocks.f_49990_.m_49966_(), 3);
        level.m_7731_(replaced, Blocks.f_49990_.m_49966_(), 3);
        RescueWaterTracker.scheduleWaterRemoval(level, water);
        RescueWaterTracker.scheduleWaterRemoval(level, replaced);
        // The second position is overwritten with STONE before the delay ends, and removal must
        // leave it alone.
        level.m_7731_(replaced, Blocks.STONE.m_49966_(), 3);

        // The placed block is still there after 99 ticks, and the check flips only on the
        // hundredth.
        Main.runTicks(server, 99);
        assertTrue(level.m_8055_(water).m_60713_(Blocks.f_49990_));
        Main.runTicks(server, 1);
        assertTrue(level.m_8055_(water).m_60795_());
        assertTrue(level.m_8055_(replaced).m_60713_(Blocks.STONE));
    }

    /**
     * Logs a player in above the origin column at the given height with a fast downward motion
     * already set.
     */
    private ServerPlayer fallingPlayer(String name, double y) {
        ServerPlayer player = Main.login(server, name, false);
        player.m_6021_(0.5D, y, 0.5D);
        player.m_20334_(0.0D, -2.5D, 0.0D);
        player.f_19789_ = 30.0F;
        return player;
    }

    @Test
    void predictorRescuesHardLandingsAndLavaButNotWaterOrFreeRoam() {
        ServerPlayer player = fallingPlayer("Faller", 66.0D);
        // A fall from 66 onto ground gives SAFE_GROUND, with impact at y 63 and water placement
        // one block above it. In FREE_ROAM the same fall is not rescued.
        PlayerTrajectoryPredictor.PredictionResult ground = PlayerTrajectoryPredictor.predict(player, BallActivityMode.CLOSE_FOLLOW);
        assertTrue(ground.shouldRescue());
        assertEquals(FallInterceptKind.SAFE_GROUND, ground.interceptKind());
        assertEquals(new BlockPos(0, 63, 0), ground.impactPos());
        assertEquals(new BlockPos(0, 64, 0), ground.waterPlacementPos());
        assertFalse(PlayerTrajectoryPredictor.predict(player, BallActivityMode.FREE_ROAM).shouldRescue());

        // With the landing block replaced, the predictor reports WATER_SURFACE and no rescue is
        // needed.
        level.m_7731_(new BlockPos(0, 63, 0), Blocks.f_49990_.m_49966_(), 3);
        PlayerTrajectoryPredictor.PredictionResult water = PlayerTrajectoryPredictor.predict(player, BallActivityMode.CLOSE_FOLLOW);
        assertEquals(FallInterceptKind.WATER_SURFACE, water.interceptKind());
        assertFalse(water.shouldRescue());

        // After another replacement, hitsLava is true and LOCAL_FOLLOW rescues.
        level.m_7731_(new BlockPos(0, 63, 0), Blocks.f_49991_.m_49966_(), 3);
        PlayerTrajectoryPredictor.PredictionResult lava = PlayerTrajectoryPredictor.predict(player, BallActivityMode.LOCAL_FOLLOW);
        assertTrue(lava.hitsLava());
        assertTrue(lava.shouldRescue());

        // Only the starting height of 120 differs from the first case, yet no rescue is predicted.
        ServerPlayer far = fallingPlayer("HighFaller", 120.0D);
        assertFalse(PlayerTrajectoryPredictor.predict(far, BallActivityMode.CLOSE_FOLLOW).shouldRescue());
    }

    @Test
    void footholdAvoidsHazardsAndPicksTheNearestSafeSpot() {
        BlockPos impact = new BlockPos(20, 64, 20);
        // On clear ground the impact point itself is returned.
        assertEquals(impact, RescueFootholdHelper.findSafeFoothold(level, impact, 2));
        // Once the block under the impact point changes, that spot is unsafe and the nearest
        // result is one block away.
        level.m_7731_(impact.m_7495_(), Blocks.f_50450_.m_49966_(), 3);
        assertFalse(RescueFootholdHelper.isSafeFoothold(level, impact));
        assertEquals(1.0D, RescueFootholdHelper.findSafeFoothold(level, impact, 2).m_123331_(impact));
        level.m_7731_(impact, Blocks.f_50083_.m_49966_(), 3);
        assertFalse(RescueFootholdHelper.isSafeFoothold(level, impact.m_7494_()));
        BlockPos flooded = new BlockPos(30, 64, 30);
        level.m_7731_(flooded, Blocks.f_49990_.m_49966_(), 3);
        assertFalse(RescueFootholdHelper.isSafeFoothold(level, flooded));
        // A radius of 1 at y 90 finds no safe spot and returns null.
        assertNull(RescueFootholdHelper.findSafeFoothold(level, new BlockPos(20, 90, 20), 1));
    }
}
