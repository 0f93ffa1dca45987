/*
 * Drives the companion through chat on a live server and checks replies, world state and ball
 * behaviour. Each test logs in an owner, whose first login spawns the ball, and then sends lines
 * through say. say returns only the messages that arrived during that one tick. assertSays expects
 * exactly one reply and matches it, without the speaker prefix, against the catalog lines for a
 * cue. The tests cover follow modes, non-owner refusal, locating the ball, the home, storage,
 * small tricks, affection cooldowns, the lost-ball phases and small talk, with the ball both in
 * the world and held as an item.
 */
package com.welvaren.mogaiverity.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.mogaiverity.companionship.FollowTier;
import com.welvaren.mogaiverity.companionship.GlobalBallManager;
import com.welvaren.mogaiverity.companionship.GlobalBallState;
import com.welvaren.mogaiverity.companionship.LostHelpPolicy;
import com.welvaren.mogaiverity.companionship.VerityCompanionController;
import com.welvaren.mogaiverity.companionship.VerityHelper;
import com.welvaren.mogaiverity.manual.ProbabilityFeatureCatalog;

import java.util.List;

import eldalia.verity.entity.custom.VerityEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ChatCommandsTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerLevel level = server.m_129783_();
    /**
     * The state is read once from the server, and its fields are later checked after commands, so
     * commands must change this same state object.
     */
    private final GlobalBallState state = GlobalBallState.get(server);

    /** The first login makes this player the owner and spawns the ball near them. */
    private VerityEntity ballOf(String ownerName) {
        Main.login(server, ownerName, true);
        Main.runTicks(server, 1);
        return GlobalBallManager.findLiveBall(server);
    }

    private ServerPlayer owner() {
        // The owner is found again from the UUID the state holds, so the test checks who the state
        // names as owner, not just who logged in first.
        return server.m_6846_().m_11259_(state.owner());
    }

    /** The lines the player gets for one chat line, handled at the end of the next tick. */
    private List<String> say(ServerPlayer player, String line) {
        // The message count taken before input lets only replies to this line be returned. The
        // copy keeps the result from changing as later messages arrive.
        int before = player.receivedMessages().size();
        Main.input(server, player, line);
        Main.runTicks(server, 1);
        List<String> all = player.receivedMessages();
        return List.copyOf(all.subList(before, all.size()));
    }

    private static void assertSays(DialogueCue cue, List<String> got) {
        assertEquals(1, got.size(), got::toString);
        // The "[Nightmare] " prefix is removed before matching, because catalog lines carry no
        // speaker tag.
        assertTrue(PlaceholderDialogueCatalog.lines(cue).contains(got.get(0).replace("[Nightmare] ", "")), got::toString);
    }

    @Test
    void theOwnersFollowCommandsSetTheGlobalStateAndTheBallObeys() {
        VerityEntity ball = ballOf("FollowOwner");
        ServerPlayer owner = owner();
        assertSays(DialogueCue.STOP_CONFIRM, say(owner, "停下来"));
        assertTrue(state.stopped());
        ball.m_6021_(0.5D, 64.0D, 5.5D);
        owner.m_6021_(35.5D, 64.0D, 5.5D);
        // The ball is 35 blocks from the owner along x, and after 60 ticks its position must be
        // exactly unchanged, which shows that stopped holds it still.
        Main.runTicks(server, 60);
        assertEquals(new Vec3(0.5D, 64.0D, 5.5D), ball.m_20182_());

        assertSays(DialogueCue.FOLLOW_CLOSE, say(owner, "贴身跟随"));
        assertEquals(FollowTier.LEVEL_ONE, state.mode());
        assertFalse(state.stopped());
        // 250 ticks are given for the ball to close the 35 blocks to within 5 after the
        // close-follow command clears stopped.
        Main.runTicks(server, 250);
        assertTrue(ball.m_20270_(owner) <= 5.0F);

        assertSays(DialogueCue.FOLLOW_LOCAL, say(owner, "去玩吧"));
        assertEquals(FollowTier.LEVEL_TWO, state.mode());
        // The ball is stopped again here, so the ACCEPT reply to the following line must also
        // clear stopped.
        say(owner, "停下来");
        assertSays(DialogueCue.ACCEPT, say(owner, "跟着我"));
        assertFalse(state.stopped());

        owner.m_6021_(-30.5D, 64.0D, 0.5D);
        // The owner is 30 blocks away on the far side, and the ball must be within 3 in the same
        // tick as the reply, so the move is immediate rather than walked.
        assertSays(DialogueCue.TELEPORT_TO_PLAYER, say(owner, "过来"));
        assertTrue(ball.m_20270_(owner) <= 3.0F);
    }

    @Test
    void aNonOwnerIsRefusedAndChangesNeitherStateNorAffection() {
        VerityEntity ball = ballOf("RuledOwner");
        ServerPlayer stranger = Main.login(server, "Stranger", false);
        assertSays(DialogueCue.NON_OWNER_COMMAND, say(stranger, "停下来"));
        assertFalse(state.stopped());
        assertEquals(List.of(), say(stranger, "好棒"));
        // 50 is the starting affection, so the stranger's praise, which got no reply, also changed
        // nothing.
        assertEquals(50, VerityCompanionController.get(ball).getAffection().value());
    }

    @Test
    void whereAreYouAnswersTheBallsBlockAndDimension() {
        VerityEntity ball = ballOf("SeekOwner");
        say(owner(), "停下来");
        ball.m_6021_(12.5D, 64.0D, -7.5D);
        // 12.5, 64 and -7.5 round down to block 12 64 -8, because floor(-7.5) is -8, and the
        // dimension id follows in parentheses.
        assertEquals(List.of("[Nightmare] 我在 12 64 -8（minecraft:overworld）"), say(owner(), "你在哪"));
    }

    @Test
    void setHomeRemembersTheOwnersSpotAndGoHomeWalksTheBallThere() {
        VerityEntity ball = ballOf("HomeOwner");
        ServerPlayer owner = owner();
        owner.m_6021_(10.5D, 64.0D, 10.5D);
        assertSays(DialogueCue.HOME_SET, say(owner, "这里是家"));
        // The home is the owner's block: 10.5, 64 and 10.5 give (10, 64, 10).
        assertEquals(new BlockPos(10, 64, 10), VerityCompanionController.get(ball).getSemanticHomePos());

        owner.m_6021_(-10.5D, 64.0D, -5.5D);
        ball.m_6021_(-8.5D, 64.0D, -5.5D);
        assertSays(DialogueCue.RETURN_HOME, say(owner, "回家"));
        Vec3 home = new Vec3(10.5D, 64.0D, 10.5D);
        // Runs at most 300 ticks and stops as soon as the ball is within 4.0 of the home centre,
        // so a slow walk still passes if it arrives in time.
        for (int i = 0; i < 300 && ball.m_20238_(home) > 4.0D; i++) {
            Main.runTicks(server, 1);
        }
        assertTrue(ball.m_20238_(home) <= 4.0D);
    }

    @Test
    void goHomeNeedsAHomeInTheBallsDimension() {
        ballOf("NetherOwner");
        ServerPlayer owner = owner();
        // Before any home is set, the go-home line gets no reply at all.
        assertEquals(List.of(), say(owner, "回家"));
        owner.m_5489_(server.getLevel(Level.NETHER));
        assertSays(DialogueCue.HOME_SET, say(owner, "这里是家"));
        owner.m_5489_(level);
        // The home was set in the nether, so in the overworld the reply is this fixed line with
        // its own prefix instead of a cue line.
        assertEquals(List.of("[OC球] 家不在这个维度。"), say(owner, "回家"));
    }

    @Test
    void storeItemsSendsTheBallToANearbyChestOnce() {
        VerityEntity ball = ballOf("StoreOwner");
        Container bag = VerityCompanionController.get(ball).getInventory();
        // With STORAGE_PRESSURE overridden to 0, the first 200 ticks must leave the chest empty,
        // so any later storing comes from the command.
        state.setProbabilityOverride(ProbabilityFeatureCatalog.STORAGE_PRESSURE, 0);
        BlockPos chestPos = new BlockPos(3, 64, 3);
        level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 3);
        Container chest = (Container) level.m_7702_(chestPos);
        bag.m_6836_(0, new ItemStack(Items.DIRT, 10));
        Main.runTicks(server, 200);
        assertTrue(chest.m_8020_(0).m_41619_());

        say(owner(), "停下来");
        ball.m_6021_(3.5D, 64.0D, 1.5D);
        assertSays(DialogueCue.STORE, say(owner(), "存东西"));
        Main.runTicks(server, 100);
        // All 10 dirt items move into the chest's first slot, and the bag slot is emptied.
        assertEquals(10, chest.m_8020_(0).m_41613_());
        assertTrue(bag.m_8020_(0).m_41619_());

        bag.m_6836_(0, new ItemStack(Items.DIRT, 5));
        Main.runTicks(server, 200);
        // Five more dirt items and 200 more ticks leave the chest at 10, so one command causes one
        // trip.
        assertEquals(10, chest.m_8020_(0).m_41613_());
    }

    @Test
    void smallTricksMoveTheBallAndGetAShortYes() {
        VerityEntity ball = ballOf("TrickOwner");
        ServerPlayer owner = owner();
        say(owner, "停下来");
        ball.m_6021_(4.5D, 64.0D, -3.5D);
        // With -90.0F set on the ball, the forward step must raise x from 4.5 to about 7.5, within
        // 1.0, with z held at -3.5.
        ball.m_146922_(-90.0F);
        assertSays(DialogueCue.SMALL_ACTION_CONFIRM, say(owner, "往前走"));
        Main.runTicks(server, 40);
        assertEquals(7.5D, ball.m_20185_(), 1.0D);
        assertEquals(-3.5D, ball.m_20189_(), 1.0D);

        assertSays(DialogueCue.SMALL_ACTION_CONFIRM, say(owner, "跳一下"));
        Main.runTicks(server, 2);
        // Two ticks after the jump the ball must be above 64.3. The next 20 ticks let it settle
        // before x is read.
        assertTrue(ball.m_20186_() > 64.3D);
        Main.runTicks(server, 20);

        double x = ball.m_20185_();
        say(owner, "让开");
        Main.runTicks(server, 40);
        assertEquals(-3.5D, ball.m_20189_(), 1.0D);
        // Moving aside keeps z within 1.0 of -3.5 and shifts x by at least 1.0.
        assertTrue(Math.abs(ball.m_20185_() - x) >= 1.0D);

        say(owner, "笨");
        // The insult sets the "hurt" variant and the smile line sets "happy", both read in the
        // same tick as the reply.
        assertEquals("hurt", ball.getVariant());
        say(owner, "笑一下");
        assertEquals("happy", ball.getVariant());

        ball.m_6021_(5.5D, 64.0D, -3.5D);
        Vec3 before = ball.m_20182_();
        say(owner, "滚一下");
        Main.runTicks(server, 40);
        assertFalse(before.equals(ball.m_20182_()));
    }

    @Test
    void chatWithTheBallInHandChangesTheStacksData() {
        VerityEntity ball = ballOf("HoldOwner");
        ServerPlayer owner = owner();
        owner.setShiftKeyDown(true);
        ball.interact(owner, InteractionHand.MAIN_HAND);
        // The pickup puts the ball item in inventory slot 1. It is then moved to the off hand so
        // commands must find the ball there.
        ItemStack held = owner.m_150109_().m_8020_(1);
        assertTrue(VerityHelper.isVerityItem(held));
        owner.m_150109_().m_6836_(1, ItemStack.f_41583_);
        owner.m_21008_(InteractionHand.OFF_HAND, held);
        Main.runTicks(server, 1);

        assertSays(DialogueCue.STOP_CONFIRM, say(owner, "停下来"));
        // The EntityTag compound is read once, and after each later command it must show the new
        // values, so the stack's tag is updated in place.
        CompoundTag entityTag = held.m_41783_().m_128469_("EntityTag");
        assertTrue(entityTag.m_128471_("IsStopped"));
        assertSays(DialogueCue.FOLLOW_CLOSE, say(owner, "贴身跟随"));
        assertEquals("LEVEL_ONE", entityTag.m_128461_("FollowTier"));
        assertFalse(entityTag.m_128471_("IsStopped"));
        // While the ball is held, the locate line gets this fixed reply instead of coordinates.
        assertEquals(List.of("[Nightmare] 我就在你手里。"), say(owner, "你在哪"));

        Main.runTicks(server, 1200); // the stack's praise cooldown counts from game time 0
        assertSays(DialogueCue.PRAISE_RESPONSE, say(owner, "好棒"));
        // Praise adds 2 to the stack's affection (50 becomes 52), and the world state's snapshot
        // must carry the same value.
        assertEquals(52, held.m_41783_().m_128451_("Affection"));
        assertEquals(52, state.snapshot().m_41783_().m_128469_("EntityTag").m_128451_("Affection"));
    }

    @Test
    void praiseAndInsultsMoveAffectionOncePerCooldownWithAFace() {
        VerityEntity ball = ballOf("PraiseOwner");
        VerityCompanionController controller = VerityCompanionController.get(ball);
        say(owner(), "好棒");
        say(owner(), "谢谢");
        // Two praise lines within the cooldown raise affection only once, from 50 to 52. Two
        // insults likewise lower it once, from 52 to 50.
        assertEquals(52, controller.getAffection().value());

        say(owner(), "笨");
        say(owner(), "讨厌");
        assertEquals(50, controller.getAffection().value());
        assertEquals("hurt", ball.getVariant());
        Main.runTicks(server, 60);
        // The "hurt" face from the insult turns back to "happy" within 60 ticks.
        assertEquals("happy", ball.getVariant());

        Main.runTicks(server, 1140);
        say(owner(), "好棒");
        // The 60 + 1140 ticks, plus one tick for each say, make at least 1200 since the first
        // praise, so praise counts again and 50 becomes 52.
        assertEquals(52, controller.getAffection().value());
    }

    /** Walls the ball in 60 blocks from the owner until it calls for help (J30). */
    private VerityCompanionController lose(VerityEntity ball) {
        ball.m_6021_(60.5D, 64.0D, 0.5D);
        // Stone two blocks high fills the 3 by 3 ring around (60, 0) and leaves only the centre
        // column open, so the ball is boxed in.
        for (int x = 59; x <= 61; x++) {
            for (int z = -1; z <= 1; z++) {
                if (x != 60 || z != 0) {
                    level.m_7731_(new BlockPos(x, 64, z), Blocks.STONE.m_49966_(), 3);
                    level.m_7731_(new BlockPos(x, 65, z), Blocks.STONE.m_49966_(), 3);
                }
            }
        }
        int before = owner().receivedMessages().size();
        // The distress call must come within 201 ticks. assertSays then checks that exactly one
        // message arrived in that time.
        Main.runTicks(server, 201);
        assertSays(DialogueCue.DISTRESS_CALL, owner().receivedMessages().subList(before, owner().receivedMessages().size()));
        return VerityCompanionController.get(ball);
    }

    @Test
    void theOwnerAnswersTheLostBallWithAPromiseOrARefusal() {
        VerityCompanionController controller = lose(ballOf("LostOwner"));
        assertSays(DialogueCue.PROMISE_CONFIRM, say(owner(), "等着我"));
        // A promise moves distress to AWAITING_RETURN and also stops the ball.
        assertEquals(LostHelpPolicy.DistressPhase.AWAITING_RETURN, controller.getDistressPhase());
        assertTrue(controller.isStopped());

        assertSays(DialogueCue.DISTRESS_FAILED, say(owner(), "不管你"));
        assertEquals(LostHelpPolicy.DistressPhase.FAILED, controller.getDistressPhase());
        // A refusal after the promise moves the phase to FAILED and lowers affection by 1, from 50
        // to 49.
        assertEquals(49, controller.getAffection().value());
    }

    @Test
    void lostBallAnswersCountOnlyDuringDistressAndACallEndsIt() {
        VerityEntity ball = ballOf("CalmOwner");
        // Outside distress, the refusal and comfort lines get no reply and leave affection at 50.
        assertEquals(List.of(), say(owner(), "不管你"));
        assertEquals(List.of(), say(owner(), "别怕"));
        assertEquals(50, VerityCompanionController.get(ball).getAffection().value());

        VerityCompanionController lost = lose(ball);
        // A follow command while lost gets ACCEPT and ends the distress.
        assertSays(DialogueCue.ACCEPT, say(owner(), "跟着我"));
        assertFalse(lost.isDistressActive());
    }

    @Test
    void smallTalkAnswersFromWhatTheBallIsDoing() {
        VerityEntity ball = ballOf("TalkOwner");
        VerityCompanionController controller = VerityCompanionController.get(ball);
        ServerPlayer owner = owner();
        List<String> greeting = say(owner, "你好");
        // The greeting must be exactly one line taken from these four.
        assertTrue(List.of("[Nightmare] 嗯，我在。", "[Nightmare] 你好。", "[Nightmare] 我在这里。", "[Nightmare] 嗯？")
                .containsAll(greeting) && greeting.size() == 1, greeting::toString);
        assertEquals(List.of("[Nightmare] " + controller.conversationActivitySummary()), say(owner, "你在干嘛"));
        List<String> why = say(owner, "为什么");
        assertEquals(List.of("[Nightmare] " + controller.conversationActivityReason()), why);
        // Asking for a repeat returns the same line as the last answer.
        assertEquals(why, say(owner, "再说一遍"));
    }

    @Test
    void smallTalkNeedsTheBallNearOrNamedAndFollowsTheLastCommand() {
        VerityEntity ball = ballOf("FarTalkOwner");
        ServerPlayer owner = owner();
        // The owner stands 30 blocks from the ball along x, which is too far for an unnamed
        // greeting to get a reply.
        owner.m_6021_(ball.m_20185_() + 30.0D, 64.0D, ball.m_20189_());
        assertEquals(List.of(), say(owner, "你好"));
        // Adding the ball's name in front of the greeting gets exactly one reply even at that
        // distance.
        assertEquals(1, say(owner, "小球你好").size());

        say(owner, "跟着我");
        // After the follow command, the why answer names that command as the reason.
        assertEquals(List.of("[Nightmare] 因为你让我跟着。"), say(owner, "为什么"));
    }
}
