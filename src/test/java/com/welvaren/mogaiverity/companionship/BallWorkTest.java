/*
 * Checks the ball's work around its owner: it harvests and replants, stores into the chest the
 * owner opened, and chops and mines after the owner breaks a block. Helpers lay out ripe wheat and
 * chests, open a chest as the owner and post the owner's breaks. Probability overrides on
 * GlobalBallState force or suppress the rolled behaviors. The static count helper sums an item
 * across any container and is also imported by BallTradeTest.
 */
package com.welvaren.mogaiverity.companionship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.mogaiverity.manual.ProbabilityFeatureCatalog;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

class BallWorkTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerLevel level = server.m_129783_();
    /**
     * One fixed crop spot, with farmland always placed in the block below it, used by both the
     * harvest tests and the seed-fetch test.
     */
    private final BlockPos crop = new BlockPos(3, 64, 0);

    /** The ball the owner's login spawned, moved beside the owner, clear of the blocks a test sets. */
    private VerityCompanionController firstBall() {
        Main.runTicks(server, 1);
        GlobalBallManager.findLiveBall(server).m_6021_(-1.5D, 64.0D, -1.5D);
        return VerityCompanionController.get(GlobalBallManager.findLiveBall(server));
    }

    /**
     * Package-private and static so BallTradeTest can import it. An empty container gives 0.
     */
    static int count(Container container, Item item) {
        int total = 0;
        for (int i = 0; i < container.m_6643_(); i++) {
            // Each slot adds its stack size only when the stack matches the item, so a mix of
            // items in one container is counted per item.
            total += container.m_8020_(i).m_150930_(item) ? container.m_8020_(i).m_41613_() : 0;
        }
        return total;
    }

    private void set(BlockPos pos, Block block) {
        level.m_7731_(pos, block.m_49966_(), 3);
    }

    private void ripeWheat() {
        set(crop.m_7495_(), Blocks.FARMLAND);
        // Age 7 is the highest age for wheat, so this crop is ready to harvest at once.
        level.m_7731_(crop, Blocks.WHEAT.m_49966_().setValue(CropBlock.AGE, 7), 3);
    }

    /** The owner breaks the block as the host does: BreakEvent first, then the block goes. */
    private void ownerBreaks(ServerPlayer owner, BlockPos pos) {
        // The state is read and the event posted before the block is removed, so listeners see the
        // block that is about to break.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), owner));
        level.m_46953_(pos, true, owner);
    }

    private Container chest(BlockPos pos) {
        set(pos, Blocks.f_50087_);
        // The cast needs the block entity at pos to implement Container.
        return (Container) level.m_7702_(pos);
    }

    private Container chestOpenedBy(ServerPlayer owner, BlockPos pos) {
        Container chest = chest(pos);
        // The owner uses the chest from above at its centre, and the storage test shows the ball
        // then picks this chest over a nearer one.
        owner.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        return chest;
    }

    @Test
    void theBallHarvestsARipeCropPicksUpTheDropsAndReplants() {
        Main.login(server, "Farmer", true);
        VerityCompanionController ball = firstBall();
        ball.getInventory().m_6836_(0, new ItemStack(Items.WHEAT_SEEDS));
        ripeWheat();
        Main.runTicks(server, 300);
        // Equality with the default wheat state means a fresh crop was replanted in place of the
        // ripe one.
        assertEquals(Blocks.WHEAT.m_49966_(), level.m_8055_(crop));
        assertEquals(1, count(ball.getInventory(), Items.WHEAT));
        assertEquals(1, count(ball.getInventory(), Items.WHEAT_SEEDS));
    }

    @Test
    void withMobGriefingOffTheCropStaysRipe() {
        server.setGameRule("mobGriefing", false);
        Main.login(server, "IdleFarmer", true);
        firstBall().getInventory().m_6836_(0, new ItemStack(Items.WHEAT_SEEDS));
        ripeWheat();
        Main.runTicks(server, 200);
        // The game rule is set before login, so the ball never gets a chance to break the crop.
        assertTrue(((CropBlock) Blocks.WHEAT).m_52307_(level.m_8055_(crop)));
    }

    @Test
    void theBallStoresIntoTheChestTheOwnerOpenedKeepingItsToolAndProduce() {
        ServerPlayer owner = Main.login(server, "Storer", true);
        VerityCompanionController ball = firstBall();
        ball.getInventory().m_6836_(0, new ItemStack(Items.IRON_PICKAXE));
        ball.getInventory().m_6836_(1, new ItemStack(Items.DIRT, 10));
        ball.getInventory().m_6836_(2, new ItemStack(Items.WHEAT, 3));
        Container near = chest(new BlockPos(2, 64, 2));
        Container chest = chestOpenedBy(owner, new BlockPos(20, 64, 0));
        // A 100 override forces the storage roll, so only the choice of chest and what is kept are
        // tested.
        GlobalBallState.get(server).setProbabilityOverride(ProbabilityFeatureCatalog.STORAGE_PRESSURE, 100);
        Main.runTicks(server, 300);
        assertEquals(10, count(chest, Items.DIRT));
        assertEquals(0, count(near, Items.DIRT));
        assertEquals(0, count(ball.getInventory(), Items.DIRT));
        assertEquals(1, count(ball.getInventory(), Items.IRON_PICKAXE));
        // Only the 10 dirt moves: the pickaxe and the 3 wheat stay in the ball.
        assertEquals(3, count(ball.getInventory(), Items.WHEAT));
    }

    @Test
    void aFullBackpackEmptiesWithoutARollAndMissingSeedsAreFetchedForEmptyFarmland() {
        ServerPlayer owner = Main.login(server, "Hoarder", true);
        VerityCompanionController ball = firstBall();
        // A 0 override means the roll never passes, so emptying below has to come from the full
        // inventory alone.
        GlobalBallState.get(server).setProbabilityOverride(ProbabilityFeatureCatalog.STORAGE_PRESSURE, 0);
        ball.getInventory().m_6836_(0, new ItemStack(Items.IRON_PICKAXE));
        // Slot 0 has the pickaxe and slots 1 to 35 hold one wheat each, filling 36 slots. All 35
        // wheat end up in the chest.
        for (int i = 1; i < 36; i++) {
            ball.getInventory().m_6836_(i, new ItemStack(Items.WHEAT));
        }
        Container chest = chestOpenedBy(owner, new BlockPos(4, 64, 4));
        Main.runTicks(server, 200);
        assertEquals(35, count(chest, Items.WHEAT));
        assertEquals(1, count(ball.getInventory(), Items.IRON_PICKAXE));

        chest.m_6836_(1, new ItemStack(Items.WHEAT_SEEDS, 5));
        set(crop.m_7495_(), Blocks.FARMLAND);
        Main.runTicks(server, 300);
        assertEquals(Blocks.WHEAT.m_49966_(), level.m_8055_(crop));
        // Five seeds are put in the chest; one is planted and four remain in the ball.
        assertEquals(4, count(ball.getInventory(), Items.WHEAT_SEEDS));
    }

    @Test
    void theBallChopsTheNextLogOfTheTreeTheOwnerChops() {
        ServerPlayer owner = Main.login(server, "Chopper", true);
        VerityCompanionController ball = firstBall();
        for (int y = 64; y <= 66; y++) {
            set(new BlockPos(3, y, 0), Blocks.OAK_LOG);
        }
        set(new BlockPos(3, 67, 0), Blocks.OAK_LEAVES);
        // The owner breaks only the bottom log. The ball then takes the next log up at y 65 and
        // leaves y 66 standing.
        ownerBreaks(owner, new BlockPos(3, 64, 0));
        Main.runTicks(server, 200);
        assertTrue(level.m_8055_(new BlockPos(3, 65, 0)).m_60795_());
        assertEquals(Blocks.OAK_LOG.m_49966_(), level.m_8055_(new BlockPos(3, 66, 0)));
        assertEquals(2, count(ball.getInventory(), Items.OAK_LOG));
    }

    @Test
    void grassIsClearedOnItsRollAndCoalIsMinedOnlyWithAPickaxe() {
        ServerPlayer owner = Main.login(server, "Miner", true);
        VerityCompanionController ball = firstBall();
        // A 100 override makes the grass imitation roll pass, so clearing the second grass block
        // follows from the owner's break.
        GlobalBallState.get(server).setProbabilityOverride(ProbabilityFeatureCatalog.IMITATE_GRASS, 100);
        set(new BlockPos(-3, 64, 0), Blocks.f_50034_);
        set(new BlockPos(-3, 64, 1), Blocks.f_50034_);
        ownerBreaks(owner, new BlockPos(-3, 64, 0));
        Main.runTicks(server, 200);
        assertTrue(level.m_8055_(new BlockPos(-3, 64, 1)).m_60795_());

        BlockPos coal = new BlockPos(3, 65, 0);
        set(coal.m_7495_(), Blocks.COAL_ORE);
        set(coal, Blocks.COAL_ORE);
        // Waiting 2400 ticks matches the interval at which ImitationPolicy.shouldCheck first
        // passes in the policy test, so a new imitation can be checked.
        Main.runTicks(server, 2400);
        ownerBreaks(owner, coal.m_7495_());
        Main.runTicks(server, 200);
        // Without a pickaxe, the upper coal ore is left standing after the owner breaks the one
        // below it.
        assertEquals(Blocks.COAL_ORE.m_49966_(), level.m_8055_(coal));
        // The ball is moved next to the ore and given a pickaxe. After mining the one block, the
        // stack's m_41773_ reads 1.
        ball.getVerity().m_6021_(0.5D, 64.0D, 1.5D);
        ball.getInventory().m_6836_(0, new ItemStack(Items.IRON_PICKAXE));
        Main.runTicks(server, 200);
        assertTrue(level.m_8055_(coal).m_60795_());
        assertEquals(1, ball.getInventory().m_8020_(0).m_41773_());
    }
}
