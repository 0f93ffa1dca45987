/*
 * Checks, against a running server, how the single companion ball is kept and found. The first
 * test follows the ball from the owner's login: its chunk stays forced as it moves, the stored
 * entity UUID still finds it, and a sneaking pickup clears both. The second test writes the ball's
 * controller values into entity data and loads them into a fresh entity. It then saves the
 * world-wide ball state and reads it back on a second server. Each test reaches the ball only
 * through GlobalBallManager.findLiveBall.
 */
package com.welvaren.mogaiverity.companionship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.mogaiverity.manual.ProbabilityFeatureCatalog;

import java.util.Set;

import eldalia.verity.entity.ModEntities;
import eldalia.verity.entity.custom.VerityEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.world.ForgeChunkManager;
import org.junit.jupiter.api.Test;

class GlobalBallTest {
    /**
     * JUnit makes a new instance for each test method by default, so every test gets its own
     * server, overworld level and owner login.
     */
    private final MinecraftServer server = Main.startServer();
    private final ServerLevel level = server.m_129783_();
    private final ServerPlayer owner = Main.login(server, "Keeper", true);

    /** The owner's login spawned the first ball near the owner. */
    private VerityEntity firstBall() {
        // One tick runs before the lookup so the ball spawned at login is in the level and
        // registered with the manager.
        Main.runTicks(server, 1);
        return GlobalBallManager.findLiveBall(server);
    }

    @Test
    void theBallsChunkIsForcedAndFollowsItSoTheBallIsFoundByUuid() {
        VerityEntity ball = firstBall();
        // The forced set must hold exactly one chunk, the ball's own, and no other.
        assertEquals(Set.of(ball.m_146902_()), ForgeChunkManager.forcedChunks(level));
        assertEquals(ball, GlobalBallManager.findLiveBall(server));

        // The coordinate 40.5 lies in block 40, and 40 >> 4 = 2, so after one tick the forced set
        // must hold only chunk (2, 2), with the old chunk released.
        ball.m_6021_(40.5D, 64.0D, 40.5D);
        Main.runTicks(server, 1);
        assertEquals(Set.of(new ChunkPos(2, 2)), ForgeChunkManager.forcedChunks(level));
        // The world state keeps the same UUID after the move, and the lookup still finds the ball
        // through it.
        assertEquals(ball.m_20148_(), GlobalBallState.get(server).entityUuid());
        assertEquals(ball, GlobalBallManager.findLiveBall(server));

        // A sneaking interaction by the owner takes the ball out of the world, so no chunk stays
        // forced and the lookup returns null.
        owner.setShiftKeyDown(true);
        ball.interact(owner, InteractionHand.MAIN_HAND);
        assertTrue(ForgeChunkManager.forcedChunks(level).isEmpty());
        assertNull(GlobalBallManager.findLiveBall(server));
    }

    @Test
    void theControllerStateAndTheWorldDataLoadBackTheSame() {
        VerityEntity ball = firstBall();
        ball.setDyeRgb(0x3040B0);
        VerityCompanionController controller = VerityCompanionController.get(ball);
        controller.getAffection().set(81);
        controller.setFollowTier(FollowTier.LEVEL_ONE);
        controller.setStopped(true);
        controller.setSemanticHome("minecraft:overworld", new BlockPos(10, 64, -3));
        controller.getInventory().m_6836_(3, new ItemStack(Items.BREAD, 5));
        // The controller values reach the entity's saved data only after this call, so
        // saveWithoutId below would miss them without it.
        controller.saveToPersistentData();

        VerityEntity loaded = ModEntities.VERITY_ENTITY.get().m_20615_(level);
        loaded.load(ball.saveWithoutId(new CompoundTag()));
        // A new controller is built on the loaded entity instead of using get, so every value
        // checked below comes from the saved tag.
        VerityCompanionController reloaded = new VerityCompanionController(loaded);
        assertEquals(owner.m_20148_(), VerityHelper.getOwnerUuid(loaded));
        assertEquals(0x3040B0, loaded.getDyeRgb());
        assertEquals(81, reloaded.getAffection().value());
        assertEquals(FollowTier.LEVEL_ONE, reloaded.getFollowTier());
        assertTrue(reloaded.isManualStoppedRaw());
        assertEquals(new BlockPos(10, 64, -3), reloaded.getSemanticHomePos());
        assertEquals(5, reloaded.getInventory().m_8020_(3).m_41613_());

        // Every field of the world state is set to a value other than its default before the data
        // storage is saved.
        GlobalBallState state = GlobalBallState.get(server);
        state.claimOwner(owner);
        state.setMode(FollowTier.LEVEL_ONE);
        state.setStopped(true);
        state.setHue(200);
        state.setDyeRgb(0x3040B0);
        state.setSnapshot(VerityHelper.createStackFromVerity(ball));
        state.setProbabilityOverride(ProbabilityFeatureCatalog.IMITATE_WORK, 75);
        state.setVillageProtectionEnabled(false);
        level.m_8895_().save();

        MinecraftServer restarted = Main.startServer();
        restarted.m_129783_().setDataStorage(new DimensionDataStorage(level.m_8895_().savedTags()));
        // The comparison is made on the two tags written by m_7176_, so a field that is written
        // but not read back makes them differ.
        assertEquals(state.m_7176_(new CompoundTag()), GlobalBallState.get(restarted).m_7176_(new CompoundTag()));
    }
}
