/*
 * Drives a live server to check how the ball protects itself and looks after its owner. It flees
 * blows without losing health, keeps away from zombies, leaves water, calls for help when
 * stranded, and rests at the bed and places light at night. Each test logs in players, waits in
 * firstBall for the ball to arrive, then moves entities, places blocks with set, speaks lines with
 * say and runs ticks. It then asserts on the ball's position, health, variant, owner, chat lines,
 * affection, distress flag and inventory. The assertions depend on the exact tick counts run
 * between them, so changing a wait can move a check to the wrong side of a timer.
 */
package com.welvaren.mogaiverity.companionship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import eldalia.verity.entity.custom.VerityEntity;
import eldalia.verity.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class BallSelfCareTest {
    /**
     * Field initializers run in textual order, so the server must be started here before level
     * reads from it below. JUnit makes a new instance for each test method by default, so each
     * test gets its own server.
     */
    private final MinecraftServer server = Main.startServer();
    private final ServerLevel level = server.m_129783_();

    /** The first ball, once it has come to its owner after the login. */
    private VerityEntity firstBall() {
        // The 100-tick wait gives the ball spawned at login time to reach its owner, which the doc
        // comment promises to callers.
        Main.runTicks(server, 100);
        return GlobalBallManager.findLiveBall(server);
    }

    private void say(ServerPlayer player, String line) {
        Main.input(server, player, line);
        // One tick after the input lets the line be handled before the caller's next assertion, as
        // when distress is checked right after a spoken line.
        Main.runTicks(server, 1);
    }

    private void set(int x, int y, int z, BlockState state) {
        level.m_7731_(new BlockPos(x, y, z), state, 3);
    }

    private static void hit(VerityEntity ball, LivingEntity attacker, float amount) {
        // The attacker is passed into the damage source so that tests can vary who strikes: a
        // stranger, the owner or a monster.
        ball.m_6469_(ball.m_269291_().m_269333_(attacker), amount);
    }

    /** Drops the ball into a hole two blocks deep, 40 blocks east of the spawn, that it cannot walk out of. */
    private void strand(VerityEntity ball) {
        set(40, 63, 0, Blocks.f_50016_.m_49966_());
        set(40, 62, 0, Blocks.f_50016_.m_49966_());
        // Puts the ball at the bottom of the two cleared blocks, at the block centre (40.5, 0.5),
        // roughly 40 blocks from an owner near spawn.
        ball.m_6021_(40.5D, 62.0D, 0.5D);
    }

    private static long linesFrom(ServerPlayer player, List<String> texts) {
        // A message counts once even if several texts match it, and endsWith lets the line carry
        // any prefix before the spoken text.
        return player.receivedMessages().stream().filter(line -> texts.stream().anyMatch(line::endsWith)).count();
    }

    /**
     * The stranded ball may use any of these lines for a call, so linesFrom counts them together
     * rather than by order.
     */
    private static final List<String> CALLS = List.of("我找不到你了。", "你去哪了？我过不去。", "我在这里，你能来找我吗？");

    private int torchesAround(BlockPos center) {
        int count = 0;
        // Scans 33 by 33 columns and 7 layers, dx and dz from -16 to 16 and dy from -3 to 3, so
        // 7623 positions are checked for the block.
        for (int dx = -16; dx <= 16; dx++) {
            for (int dz = -16; dz <= 16; dz++) {
                for (int dy = -3; dy <= 3; dy++) {
                    count += level.m_8055_(center.m_7918_(dx, dy, dz)).m_60713_(Blocks.f_50081_) ? 1 : 0;
                }
            }
        }
        return count;
    }

    @Test
    void aHitBallFleesUnhurtEvenWhenStoppedAndSulksWhenItsOwnerHitIt() {
        ServerPlayer owner = Main.login(server, "Bully", true);
        ServerPlayer stranger = Main.login(server, "Passerby", false);
        VerityEntity ball = firstBall();
        // The owner speaks a line before the stranger's hit, so the test can show that fleeing
        // still happens after it.
        say(owner, "停下来");
        // Puts the stranger one block east of the ball, at the same z, so it stands beside the
        // ball when it strikes.
        stranger.m_6021_(ball.m_20185_() + 1.0D, 64.0D, ball.m_20189_());
        hit(ball, stranger, 1000.0F);
        assertTrue(ball.m_6084_());
        // A 1000-point hit still leaves the health at exactly 20, so the blow does no damage at
        // all.
        assertEquals(20.0F, ball.m_21223_());
        Main.runTicks(server, 60);
        assertTrue(ball.m_20270_(stranger) > 3.0F);

        say(owner, "跟着我");
        Main.runTicks(server, 100);
        // The distance is taken after 100 ticks of following, so the later comparison shows that
        // the ball moved away after the owner's hit.
        float before = ball.m_20270_(owner);
        hit(ball, owner, 2.0F);
        Main.runTicks(server, 70);
        Vec3 sulking = ball.m_20182_();
        assertTrue(ball.m_20270_(owner) > before);
        Main.runTicks(server, 80);
        // Exact Vec3 equality means the ball did not move at all during the 80 ticks after it
        // retreated.
        assertEquals(sulking, ball.m_20182_());
        assertEquals("hurt", ball.getVariant());
        // After the owner's own hit, the variant becomes "hurt" and the ball no longer has an
        // owner UUID.
        assertTrue(ball.getOwnerUUID().isEmpty());
    }

    @Test
    void theBallKeepsAwayFromZombiesAndEvenWhenStoppedWalksOutOfWater() {
        ServerPlayer owner = Main.login(server, "Swimmer", true);
        VerityEntity ball = firstBall();
        // The ball is at x 6.5 and the zombie at 9.5, three blocks apart, so passing the check
        // needs the ball to open the gap past 8 within 60 ticks.
        ball.m_6021_(6.5D, 64.0D, 0.5D);
        Zombie zombie = new Zombie(level);
        zombie.m_6021_(9.5D, 64.0D, 0.5D);
        level.m_7967_(zombie);
        Main.runTicks(server, 60);
        assertTrue(ball.m_20270_(zombie) > 8.0F);

        // The zombie is removed first so that the water part only tests leaving water, not
        // fleeing.
        zombie.m_146870_();
        say(owner, "停下来");
        // Fills a 3 by 3 patch at y 63, with x from 6 to 8 and z from -1 to 1, and the ball is set
        // into its centre block.
        for (int x = 6; x <= 8; x++) {
            for (int z = -1; z <= 1; z++) {
                set(x, 63, z, Blocks.f_49990_.m_49966_());
            }
        }
        ball.m_6021_(7.5D, 63.0D, 0.5D);
        // One tick is enough for the ball to register that it is in water before the 600-tick wait
        // to leave it begins.
        Main.runTicks(server, 1);
        assertTrue(ball.m_20069_());
        Main.runTicks(server, 600);
        assertFalse(ball.m_20069_());
    }

    @Test
    void aMonstersHitSetsAStoppedCloseBallFreeToFlee() {
        ServerPlayer owner = Main.login(server, "Keeper2", true);
        VerityEntity ball = firstBall();
        say(owner, "贴身跟随");
        say(owner, "停下来");
        Creeper creeper = new Creeper(level);
        creeper.m_6021_(ball.m_20185_() + 1.0D, 64.0D, ball.m_20189_());
        level.m_7967_(creeper);
        // State is read right after the hit without running ticks, so the hit itself must change
        // mode and stopped at once.
        hit(ball, creeper, 1.0F);
        GlobalBallState state = GlobalBallState.get(server);
        assertEquals(FollowTier.LEVEL_TWO, state.mode());
        assertFalse(state.stopped());
        Main.runTicks(server, 60);
        assertTrue(ball.m_20270_(creeper) > 3.0F);
    }

    @Test
    void aStrandedBallCallsForThreeRoundsThenGivesUpLosingAffectionUntilTheOwnerComes() {
        ServerPlayer owner = Main.login(server, "Seeker", true);
        VerityEntity ball = firstBall();
        VerityCompanionController controller = VerityCompanionController.get(ball);
        strand(ball);
        // 210 ticks is just past the 200-tick confirmation that shouldTriggerDistress needs in the
        // policy test, so the first call has been made.
        Main.runTicks(server, 210);
        assertEquals(1, linesFrom(owner, CALLS));
        // Each 2400 ticks adds one call, and affection stays at 50 through all three calls.
        Main.runTicks(server, 2400);
        assertEquals(2, linesFrom(owner, CALLS));
        Main.runTicks(server, 2400);
        assertEquals(3, linesFrom(owner, CALLS));
        // This matches nextPhaseOnSearchTimeout moving to AWAITING_RESPONSE after three searches
        // and to FAILED on the fourth.
        assertEquals(50, controller.getAffection().value());
        Main.runTicks(server, 2400);
        // After the fourth interval, a single give-up line appears and affection drops by one.
        // Every further 2400 ticks costs one more point, as calculateFailedDecay gives -1 at 2400.
        assertEquals(1, linesFrom(owner, List.of("……你没来。", "我等了很久。", "好吧，我不等了。")));
        assertEquals(49, controller.getAffection().value());
        Main.runTicks(server, 2400);
        assertEquals(48, controller.getAffection().value());

        // Moving the owner to x 41.5 puts them one block from the stranded ball, and two ticks end
        // distress.
        owner.m_6021_(41.5D, 64.0D, 0.5D);
        Main.runTicks(server, 2);
        assertFalse(controller.isDistressActive());
        Main.runTicks(server, 2400);
        // Once the owner has come, a full 2400-tick interval passes with no further loss.
        assertEquals(48, controller.getAffection().value());
    }

    @Test
    void distressEndsOnACallOrAPickedUpBallItemAndNeverStartsWhenStoppedOrClose() {
        ServerPlayer owner = Main.login(server, "Finder", true);
        VerityEntity ball = firstBall();
        VerityCompanionController controller = VerityCompanionController.get(ball);
        strand(ball);
        Main.runTicks(server, 210);
        assertTrue(controller.isDistressActive());
        say(owner, "跟着我");
        // No ticks run after say's own tick, so the spoken line ends distress within that tick.
        assertFalse(controller.isDistressActive());

        Main.runTicks(server, 210);
        assertTrue(controller.isDistressActive());
        // A ball item is dropped at spawn, where the owner stands, and distress ends within two
        // ticks.
        level.m_7967_(new ItemEntity(level, 0.5D, 64.0D, 0.5D, new ItemStack(ModItems.VERITY_ITEM.get())));
        Main.runTicks(server, 2);
        assertFalse(controller.isDistressActive());

        say(owner, "停下来");
        // Each 300-tick wait is longer than the 210 ticks that started distress above, so it would
        // have begun if it could.
        Main.runTicks(server, 300);
        assertFalse(controller.isDistressActive());
        say(owner, "贴身跟随");
        Main.runTicks(server, 300);
        assertFalse(controller.isDistressActive());
    }

    @Test
    void theBallRestsAtTheFootOfTheSleepingOwnersBedAndLightsTheDarkAroundItAtNight() {
        ServerPlayer owner = Main.login(server, "Dreamer", true);
        VerityEntity ball = firstBall();
        BlockPos foot = new BlockPos(3, 64, 0);
        BlockPos head = bed(foot);
        owner.setRespawnPosition(Level.OVERWORLD, head);
        // The respawn point is set to the head before sleeping. The later test shows that a bed
        // that is not the respawn point gets no torches.
        owner.startSleeping(head);
        Main.runTicks(server, 200);
        assertEquals(foot, ball.m_20183_());

        owner.stopSleeping();
        // Puts the level at day time 14000. The torch-free test uses 1000 for its daytime stage.
        level.setDayTime(14000L);
        VerityCompanionController.get(ball).getInventory().m_6836_(0, new ItemStack(Items.f_42000_, 3));
        Main.runTicks(server, 400);
        // Three items were put in slot 0. The slot is then empty and three matches are around the
        // head, so the ball placed all of them.
        assertEquals(3, torchesAround(head));
        assertTrue(VerityCompanionController.get(ball).getInventory().m_8020_(0).m_41619_());
        assertEquals(foot, ball.m_20183_());
    }

    /** A bed facing east with its foot at foot; returns its head. */
    private BlockPos bed(BlockPos foot) {
        // Both halves share the east-facing state. Only the head half has its part set to HEAD,
        // and the foot keeps the state's default part.
        BlockState state = Blocks.RED_BED.m_49966_().setValue(BedBlock.f_54117_, Direction.EAST);
        set(foot.m_123341_(), foot.m_123342_(), foot.m_123343_(), state);
        // The head lies one block east of the foot, so a foot at (3, 64, 0) gives a head at (4,
        // 64, 0).
        BlockPos head = foot.m_121945_(Direction.EAST);
        set(head.m_123341_(), head.m_123342_(), head.m_123343_(), state.setValue(BedBlock.f_49440_, BedPart.HEAD));
        return head;
    }

    @Test
    void noTorchesByDayFarFromTheBedOrAroundABedThatIsNotTheRespawnPoint() {
        ServerPlayer owner = Main.login(server, "Camper", true);
        VerityEntity ball = firstBall();
        BlockPos head = bed(new BlockPos(3, 64, 0));
        owner.setRespawnPosition(Level.OVERWORLD, head);
        VerityCompanionController.get(ball).getInventory().m_6836_(0, new ItemStack(Items.f_42000_, 3));
        // Runs three 100-tick stages: daytime near spawn, night with the owner moved to x 20.5,
        // which is 16.5 blocks from the head, and night near the bed with the respawn point moved
        // to the Nether.
        level.setDayTime(1000L);
        Main.runTicks(server, 100);
        level.setDayTime(14000L);
        owner.m_6021_(20.5D, 64.0D, 0.5D);
        Main.runTicks(server, 100);
        owner.m_6021_(5.5D, 64.0D, 2.5D);
        owner.setRespawnPosition(Level.NETHER, head);
        Main.runTicks(server, 100);
        // Only the end is checked, so a torch placed in any stage fails it, and all three items
        // must still be in slot 0.
        assertEquals(0, torchesAround(head));
        assertEquals(3, VerityCompanionController.get(ball).getInventory().m_8020_(0).m_41613_());
    }
}
