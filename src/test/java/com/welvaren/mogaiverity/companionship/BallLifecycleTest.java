/*
 * Follows the single ball through changes of owner on a started server: the first login spawning
 * it, a second ball being refused, the owner logging out, the ball carried as an item, and the
 * owner dying with it or near it. The checks read GlobalBallManager.findLiveBall, the owner UUID
 * held on the ball and in GlobalBallState, balls for every ball entity in the level, and ballItems
 * for ball items in an inventory or on the ground. Together these show that no case leaves two
 * balls or a stray item behind.
 */
package com.welvaren.mogaiverity.companionship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eldalia.verity.entity.ModEntities;
import eldalia.verity.entity.custom.VerityEntity;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class BallLifecycleTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerLevel level = server.m_129783_();

    private VerityEntity liveBall() {
        // A single tick runs first so that the ball from the latest login exists before
        // findLiveBall looks for it.
        Main.runTicks(server, 1);
        return GlobalBallManager.findLiveBall(server);
    }

    private List<VerityEntity> balls() {
        return StreamSupport.stream(level.m_8583_().spliterator(), false)
                .filter(VerityEntity.class::isInstance).map(VerityEntity.class::cast).toList();
    }

    /** Ball items in the player's inventory or lying in the world. */
    private long ballItems(ServerPlayer player) {
        // Every slot up to m_6643_ and every ItemEntity in the level are gathered, so the count
        // includes ball items lying anywhere in the level, not only those held by this player.
        List<ItemStack> stacks = new java.util.ArrayList<>();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            stacks.add(player.m_150109_().m_8020_(i));
        }
        for (var entity : level.m_8583_()) {
            if (entity instanceof ItemEntity item) stacks.add(item.m_32055_());
        }
        return stacks.stream().filter(VerityHelper::isVerityItem).count();
    }

    private void pickUp(ServerPlayer owner, VerityEntity ball) {
        // The interact runs with the shift key set, and the key is cleared afterwards so later
        // steps see the player unshifted.
        owner.setShiftKeyDown(true);
        ball.interact(owner, InteractionHand.MAIN_HAND);
        owner.setShiftKeyDown(false);
    }

    private void die(ServerPlayer player) {
        // 100 generic damage is far above the 20 health a player starts with.
        player.m_6469_(player.m_269291_().generic(), 100.0F);
    }

    @Test
    void theFirstLoginSpawnsNightmareNearTheOwner() {
        ServerPlayer founder = Main.login(server, "Founder", true);
        VerityEntity ball = GlobalBallManager.findLiveBall(server);
        assertEquals("Nightmare", ball.m_7770_().getString());
        assertEquals(founder.m_20148_(), VerityHelper.getOwnerUuid(ball));
        // The ball is expected more than 2 and less than 13 blocks from the founder, with the
        // founder recorded as owner both on the ball and in GlobalBallState.
        assertTrue(ball.m_20270_(founder) > 2.0F && ball.m_20270_(founder) < 13.0F);
        assertEquals(founder.m_20148_(), GlobalBallState.get(server).owner());
    }

    @Test
    void aLoneLeaversBallIsRebuiltForTheNextLoginAndTheirItemGoesOnReturn() {
        ServerPlayer owner = Main.login(server, "Wanderer", true);
        pickUp(owner, liveBall());
        // The carrier was the only player, and removing it leads the next login, even one without
        // the true login flag, to a rebuilt ball within 4 blocks.
        server.m_6846_().remove(owner);
        ServerPlayer next = Main.login(server, "Newcomer", false);
        VerityEntity rebuilt = GlobalBallManager.findLiveBall(server);
        assertEquals(next.m_20148_(), VerityHelper.getOwnerUuid(rebuilt));
        assertTrue(rebuilt.m_20270_(next) < 4.0F);

        // When Wanderer returns, the old ball item must be gone and the rebuilt ball must be the
        // only ball, so the carried copy never comes back as a duplicate.
        ServerPlayer back = Main.login(server, "Wanderer", true);
        assertEquals(0, ballItems(back));
        assertEquals(List.of(rebuilt), balls());
    }

    @Test
    void aSecondBallIsTurnedAwayAndTheFirstKeepsItsOwner() {
        ServerPlayer owner = Main.login(server, "Single", true);
        VerityEntity ball = liveBall();
        ServerPlayer other = Main.login(server, "Other", true);
        VerityEntity second = ModEntities.VERITY_ENTITY.get().m_20615_(level);
        VerityHelper.setOwnerUuid(second, other.m_20148_());
        second.m_6021_(3.5D, 64.0D, 3.5D);
        // The level refuses a second ball with a different owner, and both the first ball and its
        // owner in GlobalBallState stay unchanged.
        assertFalse(level.m_7967_(second));
        assertEquals(List.of(ball), balls());
        assertEquals(ball, liveBall());
        assertEquals(owner.m_20148_(), GlobalBallState.get(server).owner());
    }

    @Test
    void theOwnerLogsOutAndTheBallFollowsTheNextPlayer() {
        ServerPlayer owner = Main.login(server, "Leaver", true);
        VerityEntity ball = liveBall();
        ServerPlayer heir = Main.login(server, "Heir", false);
        // The heir is moved 40 blocks away before the owner leaves, so ending within 4 blocks
        // shows the ball was brought to the heir, with ownership passed on both the ball and
        // GlobalBallState.
        heir.m_6021_(40.5D, 64.0D, 40.5D);
        server.m_6846_().remove(owner);
        assertEquals(heir.m_20148_(), GlobalBallState.get(server).owner());
        assertEquals(heir.m_20148_(), VerityHelper.getOwnerUuid(ball));
        assertTrue(ball.m_20270_(heir) < 4.0F);
    }

    @Test
    void aCarriedBallIsRebuiltBesideTheHeirAndAGuestLeavingWithItLeavesItBehind() {
        ServerPlayer owner = Main.login(server, "Pocket", true);
        pickUp(owner, liveBall());
        ServerPlayer heir = Main.login(server, "Heir2", false);
        heir.m_6021_(40.5D, 64.0D, 40.5D);
        // The owner leaves while carrying the ball; it is rebuilt beside the heir as the only
        // ball, and no item remains, whether in the old owner's inventory or on the ground.
        server.m_6846_().remove(owner);
        VerityEntity rebuilt = GlobalBallManager.findLiveBall(server);
        assertEquals(heir.m_20148_(), VerityHelper.getOwnerUuid(rebuilt));
        assertTrue(rebuilt.m_20270_(heir) < 4.0F);
        assertEquals(List.of(rebuilt), balls());
        assertEquals(0, ballItems(owner));

        ServerPlayer guest = Main.login(server, "Guest2", false);
        guest.m_6021_(-20.5D, 64.0D, 0.5D);
        pickUp(heir, rebuilt);
        // The loop finds the heir's ball item slot, and m_36054_ then gives the stack from m_8016_
        // to the guest, who logs out holding the heir's ball.
        int slot = 0;
        while (!VerityHelper.isVerityItem(heir.m_150109_().m_8020_(slot))) {
            slot++;
        }
        guest.m_150109_().m_36054_(heir.m_150109_().m_8016_(slot));
        server.m_6846_().remove(guest);
        VerityEntity left = GlobalBallManager.findLiveBall(server);
        assertEquals(heir.m_20148_(), VerityHelper.getOwnerUuid(left));
        // When the guest leaves, the ball is put down under 1 block from where the guest stood,
        // still owned by the heir, and no item is left.
        assertTrue(left.m_20270_(guest) < 1.0F);
        assertEquals(0, ballItems(guest));
    }

    @Test
    void theOwnerDiesHoldingTheBallAndGetsItBackOnRespawn() {
        ServerPlayer owner = Main.login(server, "Mortal", true);
        pickUp(owner, liveBall());
        // Death leaves no ball item anywhere, neither kept nor dropped. After respawn the new
        // player holds exactly one, receives the "我回来啦" line, and the death-return lock is
        // cleared.
        die(owner);
        assertEquals(0, ballItems(owner));
        ServerPlayer reborn = server.m_6846_().respawn(owner);
        assertEquals(1, ballItems(reborn));
        assertTrue(reborn.receivedMessages().contains("§a[Nightmare] 我回来啦！"));
        assertFalse(GlobalBallState.get(server).hasDeathReturnLock());
    }

    @Test
    void aLiveBallTakenAtDeathIsRebuiltForTheHeirWhenTheDeadOwnerLogsOut() {
        ServerPlayer owner = Main.login(server, "Fallen", true);
        VerityEntity ball = liveBall();
        ServerPlayer heir = Main.login(server, "Mourner", false);
        // Affection is set to 90 before the death so the rebuilt ball can be shown to carry it
        // over.
        VerityCompanionController.get(ball).getAffection().set(90);
        die(owner);
        // The owner's death takes the live ball out of the world (m_213877_ is true), and
        // findLiveBall finds nothing until the dead owner logs out and the heir gets a rebuilt
        // ball.
        assertTrue(ball.m_213877_());
        assertNull(GlobalBallManager.findLiveBall(server));
        server.m_6846_().remove(owner);
        VerityEntity rebuilt = GlobalBallManager.findLiveBall(server);
        assertEquals(heir.m_20148_(), VerityHelper.getOwnerUuid(rebuilt));
        assertEquals(90, VerityCompanionController.get(rebuilt).getAffection().value());
        // Logging back in and waiting 20 ticks must bring back neither a second ball nor an item.
        ServerPlayer back = Main.login(server, "Fallen", true);
        Main.runTicks(server, 20);
        assertEquals(0, ballItems(back));
        assertEquals(List.of(rebuilt), balls());
    }
}
