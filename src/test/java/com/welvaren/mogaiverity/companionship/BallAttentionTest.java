/*
 * Runs the companion's attention behaviours on a started server: picking up loose items and owner
 * gifts, fixing its gaze on the owner, on ore the owner faces and on the owner eating, wandering
 * before an idle show, and remarking on furnaces. Each test logs in an owner, takes the spawned
 * ball through firstBall and sets up the world. It then advances a fixed number of ticks and reads
 * the controller's inventory, the gaze lock, the activity summary or the owner's received
 * messages. The tick counts are the timing contract: changing a behaviour's delay shifts the exact
 * tick at which an assertion flips.
 */
package com.welvaren.mogaiverity.companionship;

import static com.welvaren.mogaiverity.companionship.BallWorkTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.mogaiverity.manual.ProbabilityFeatureCatalog;

import eldalia.verity.entity.custom.VerityEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class BallAttentionTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerLevel level = server.m_129783_();

    /** The ball the owner's login spawned, moved beside the owner, clear of the blocks a test sets. */
    private VerityEntity firstBall() {
        Main.runTicks(server, 1);
        VerityEntity ball = GlobalBallManager.findLiveBall(server);
        ball.m_6021_(-1.5D, 64.0D, -1.5D);
        return ball;
    }

    /**
     * Only lines that start with "[Nightmare] " and then the given text are counted, so other chat
     * is ignored and each repeat of a remark adds one.
     */
    private long remarks(ServerPlayer owner, String line) {
        return owner.receivedMessages().stream().filter(m -> m.startsWith("[Nightmare] " + line)).count();
    }

    @Test
    void theBallPicksUpLooseItemsAndTheOwnersGift() {
        ServerPlayer owner = Main.login(server, "Giver", true);
        VerityCompanionController ball = VerityCompanionController.get(firstBall());
        // The owner's toss carries the owner's UUID in persistent data under OWNER_GIFT_TAG; the
        // string stack spawned straight into the level is expected to be picked up as well.
        ItemEntity gift = owner.m_36176_(new ItemStack(Items.BREAD, 3), false);
        level.m_7967_(new ItemEntity(level, -3.5D, 64.0D, -2.5D, new ItemStack(Items.STRING, 4)));
        assertEquals(owner.m_20148_(), gift.getPersistentData().m_128342_(VerityCompanionEvents.OWNER_GIFT_TAG));
        // Both stacks must be in the ball's inventory within these 200 ticks.
        Main.runTicks(server, 200);
        assertEquals(3, count(ball.getInventory(), Items.BREAD));
        assertEquals(4, count(ball.getInventory(), Items.STRING));
    }

    @Test
    void onlyTheOwnersTossIsAGiftAndAGiftMakesRoomInAFullBackpack() {
        ServerPlayer owner = Main.login(server, "Packer", true);
        VerityCompanionController ball = VerityCompanionController.get(firstBall());
        ServerPlayer stranger = Main.login(server, "Passerby", false);
        stranger.m_6021_(20.5D, 64.0D, 20.5D);
        // A toss by the stranger, a player placed 20 blocks away who is not the owner, gets no
        // gift tag.
        assertFalse(stranger.m_36176_(new ItemStack(Items.COAL), false).getPersistentData()
                .m_128441_(VerityCompanionEvents.OWNER_GIFT_TAG));
        // Slots 0 to 34 get full dirt stacks and slot 35 gets two stone, so all 36 slots are taken
        // before the gift arrives.
        for (int i = 0; i < 35; i++) {
            ball.getInventory().m_6836_(i, new ItemStack(Items.DIRT, 64));
        }
        ball.getInventory().m_6836_(35, new ItemStack(Items.STONE, 2));
        owner.m_36176_(new ItemStack(Items.BREAD, 3), false);
        Main.runTicks(server, 200);
        // The gift still fits: the bread is stored, all 35 × 64 = 2240 dirt remain, and the two
        // stone are gone from the inventory.
        assertEquals(3, count(ball.getInventory(), Items.BREAD));
        assertEquals(35 * 64, count(ball.getInventory(), Items.DIRT));
        assertEquals(0, count(ball.getInventory(), Items.STONE));
    }

    @Test
    void theBallTurnsToTheOwnerAfterThreeSecondsOfGaze() {
        ServerPlayer owner = Main.login(server, "Gazer", true);
        VerityEntity ball = firstBall();
        // "停下来" is sent and five ticks run before the ball is moved three blocks from the owner,
        // so that spot is where the gaze is measured.
        Main.input(server, owner, "停下来");
        Main.runTicks(server, 5);
        ball.m_6021_(0.5D, 64.0D, 3.5D);
        owner.m_7678_(0.5D, 64.0D, 0.5D, 0.0F, 23.0F);
        // The gaze has to last 60 ticks, which is three seconds at 20 ticks per second: at tick 59
        // the lock is still off, and the 60th tick sets it.
        Main.runTicks(server, 59);
        assertFalse(ball.isGazeLocked());
        Main.runTicks(server, 1);
        assertTrue(ball.isGazeLocked());
        Main.runTicks(server, 30);
        // After 30 more ticks, f_20883_ is expected to be 180 in magnitude; abs lets either sign
        // pass.
        assertEquals(180.0F, Math.abs(ball.f_20883_), 0.01F);
    }

    @Test
    void theBallWatchesTheDiamondOreTheOwnerEyesAndWatchesTheOwnerEat() {
        ServerPlayer owner = Main.login(server, "Watcher", true);
        VerityCompanionController ball = VerityCompanionController.get(firstBall());
        BlockPos ore = new BlockPos(0, 65, -5);
        // The ore sits at (0, 65, -5), five blocks from the owner, who is placed with 180.0F as
        // the first angle argument.
        level.m_7731_(ore, Blocks.DIAMOND_ORE.m_49966_(), 3);
        owner.m_7678_(0.5D, 64.0D, 0.5D, 180.0F, 0.0F);
        Main.runTicks(server, 60);
        assertEquals("我在看那个矿。", ball.conversationActivitySummary());
        assertTrue(ball.getVerity().isGazeLocked());
        // Replacing the ore with the f_50016_ block state ends the gaze lock within one tick.
        level.m_7731_(ore, Blocks.f_50016_.m_49966_(), 3);
        Main.runTicks(server, 1);
        assertFalse(ball.getVerity().isGazeLocked());

        owner.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        // Eating bread sets the lock within 20 ticks of use starting, and stopping use releases it
        // on the next tick.
        owner.startUsingItem(InteractionHand.MAIN_HAND);
        Main.runTicks(server, 20);
        assertTrue(ball.getVerity().isGazeLocked());
        owner.stopUsingItem();
        Main.runTicks(server, 1);
        assertFalse(ball.getVerity().isGazeLocked());
    }

    @Test
    void theBallWandersThenPlaysItsIdleShowOnceTheOwnerHasStoodStillTenSeconds() {
        Main.login(server, "Sitter", true);
        VerityCompanionController ball = VerityCompanionController.get(firstBall());
        // The IDLE_ATTENTION probability override is pinned at 100, so the idle show is not left
        // to chance.
        GlobalBallState.get(server).setProbabilityOverride(ProbabilityFeatureCatalog.IDLE_ATTENTION, 100);
        Main.runTicks(server, 60);
        Vec3 start = ball.getVerity().m_20182_();
        double farthest = 0.0D;
        // Counting from login, the 1 tick in firstBall plus 60 plus these 130 make 191, short of
        // the 200 ticks in the test name's ten seconds, so the summary still reports following. 70
        // more ticks bring the count to 261, and the summary switches to watching.
        for (int i = 0; i < 130; i++) {
            Main.runTicks(server, 1);
            // farthest keeps the largest m_82557_ value measured from the start position; it must
            // exceed 4.0 to show that the ball wandered.
            farthest = Math.max(farthest, ball.getVerity().m_20182_().m_82557_(start));
        }
        assertTrue(farthest > 4.0D);
        assertEquals("我在附近跟着你。", ball.conversationActivitySummary());
        Main.runTicks(server, 70);
        assertEquals("我在看你。", ball.conversationActivitySummary());
    }

    @Test
    void theBallRemarksOnceWhenFurnacesFinishAndOnceWhenTheirFuelRunsOut() {
        ServerPlayer owner = Main.login(server, "Cook", true);
        firstBall();
        Main.input(server, owner, "停下来");
        // Both furnaces get the same single ore and single log, so they reach the finish and
        // fuel-out events together.
        for (BlockPos pos : new BlockPos[] {new BlockPos(2, 64, 2), new BlockPos(-2, 64, 2)}) {
            level.m_7731_(pos, Blocks.FURNACE.m_49966_(), 3);
            FurnaceBlockEntity furnace = (FurnaceBlockEntity) level.m_7702_(pos);
            furnace.m_6836_(0, new ItemStack(Items.IRON_ORE));
            furnace.m_6836_(1, new ItemStack(Items.OAK_LOG));
        }
        Main.runTicks(server, 220);
        // Two furnaces finishing still give exactly one "烧炼完成" remark, and no fuel remark has come
        // by tick 220.
        assertEquals(1, remarks(owner, "烧炼完成"));
        assertEquals(0, remarks(owner, "燃料耗尽"));
        Main.runTicks(server, 100);
        assertEquals(1, remarks(owner, "烧炼完成"));
        // By tick 320 the fuel-out remark has come once, and the finish remark has not been
        // repeated.
        assertEquals(1, remarks(owner, "燃料耗尽"));
    }
}
