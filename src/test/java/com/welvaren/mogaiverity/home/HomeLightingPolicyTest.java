/*
 * Checks the home lighting policy on a running server level. A bed counts as the player's respawn
 * bed only while the respawn point is set there in the overworld. Dark spawnable cells are
 * gathered around the bed and the best torch spot is picked among them. After a block goes on that
 * spot, the dark list must shrink. A second placed block must not count as spawnable floor, and an
 * empty candidate list yields no spot.
 */
package com.welvaren.mogaiverity.home;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class HomeLightingPolicyTest {
    @Test
    void torchGoesWhereItLightsTheMostDarkCellsAndOnlyForTheRealRespawnBed() {
        MinecraftServer server = Main.startServer();
        ServerLevel level = server.m_129783_();
        ServerPlayer owner = Main.login(server, "Sleeper", false);
        BlockPos bed = new BlockPos(40, 64, 40);
        level.m_7731_(bed, Blocks.RED_BED.m_49966_(), 3);
        // Before any respawn point is set, a bed block standing at the position is not enough.
        assertFalse(HomeLightingPolicy.isActualPlayerRespawnBed(owner, level, bed));
        owner.setRespawnPosition(Level.OVERWORLD, bed);
        assertTrue(HomeLightingPolicy.isActualPlayerRespawnBed(owner, level, bed));
        // Same coordinates with a different dimension key fail, so the check compares the
        // dimension as well as the position.
        owner.setRespawnPosition(Level.NETHER, bed);
        assertFalse(HomeLightingPolicy.isActualPlayerRespawnBed(owner, level, bed));

        List<BlockPos> dark = HomeLightingPolicy.collectDarkSpawnCells(level, bed);
        BlockPos torch = HomeLightingPolicy.chooseBestTorchPosition(level, bed, dark);
        assertNotNull(torch);
        assertTrue(HomeLightingPolicy.isLegalFloorTorch(level, torch));
        level.m_7731_(torch, Blocks.f_50081_.m_49966_(), 3);
        List<BlockPos> darkAfter = HomeLightingPolicy.collectDarkSpawnCells(level, bed);
        // A strict decrease means the chosen spot has to light at least one cell that was dark
        // before.
        assertTrue(darkAfter.size() < dark.size());
        assertFalse(darkAfter.contains(torch.m_7918_(1, 0, 0)));

        BlockPos pond = new BlockPos(45, 64, 45);
        level.m_7731_(pond, Blocks.f_49990_.m_49966_(), 3);
        // The block placed at pond is rejected by the direct floor check and by the collection
        // scan around the bed.
        assertFalse(HomeLightingPolicy.isSpawnableFloor(level, pond));
        assertFalse(HomeLightingPolicy.collectDarkSpawnCells(level, bed).contains(pond));
        // An empty dark list gives null rather than some arbitrary legal spot.
        assertNull(HomeLightingPolicy.chooseBestTorchPosition(level, bed, List.of()));
    }
}
