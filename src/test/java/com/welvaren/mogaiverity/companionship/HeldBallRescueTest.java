/*
 * Checks how a ball held as an item helps its owner after a fall. The helper has the owner pick
 * the ball up, optionally after giving the ball a bucket stack, and then selects the slot that
 * holds it. fallOnto puts the owner at height 70 with a downward speed and a preset fall value,
 * then runs one tick so the landing happens. The ball must leave the hand and act only when it has
 * a bucket, or when the landing spot is over the block placed in the second test.
 */
package com.welvaren.mogaiverity.companionship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eldalia.verity.entity.custom.VerityEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class HeldBallRescueTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerLevel level = server.m_129783_();

    /** The owner picks the first ball up (with a water bucket in its inventory or not) and holds it. */
    private ServerPlayer ownerHoldingTheBall(String name, boolean bucket) {
        // The true flag makes this player the owner, and the tick lets the ball spawn before it is
        // looked up.
        ServerPlayer owner = Main.login(server, name, true);
        Main.runTicks(server, 1);
        VerityEntity ball = GlobalBallManager.findLiveBall(server);
        if (bucket) {
            // The bucket stack goes into slot 0 of the ball's own inventory, not the player's, so
            // the rescue depends on what the ball carries.
            VerityCompanionController.get(ball).getInventory().m_6836_(0, new ItemStack(Items.f_42447_));
        }
        owner.setShiftKeyDown(true);
        ball.interact(owner, InteractionHand.MAIN_HAND);
        // Sneaking is switched off again so it does not affect the fall that follows.
        owner.setShiftKeyDown(false);
        // The selected slot is advanced until the main hand holds the ball item, because the
        // pickup does not choose which slot gets the stack.
        while (!VerityHelper.isVerityItem(owner.m_21205_())) {
            owner.m_150109_().selected++;
        }
        return owner;
    }

    private void fallOnto(ServerPlayer player, double x, double z) {
        player.m_6021_(x, 70.0D, z);
        // The -2.5 downward speed and the 12.0F fall value make the landing from y 70 count as a
        // fall in the single tick that follows.
        player.m_20334_(0.0D, -2.5D, 0.0D);
        player.f_19789_ = 12.0F;
        Main.runTicks(server, 1);
    }

    @Test
    void theOwnerFallsHoldingTheBallAndItLeavesTheHandToPlaceWater() {
        ServerPlayer owner = ownerHoldingTheBall("Jumper", true);
        fallOnto(owner, 0.5D, 0.5D);

        // An empty main hand shows the ball left it. The ball must be live again, named Nightmare
        // and within 8 of the owner.
        assertTrue(owner.m_21205_().m_41619_());
        VerityEntity ball = GlobalBallManager.findLiveBall(server);
        assertEquals("Nightmare", ball.m_7770_().getString());
        assertTrue(ball.m_20270_(owner) < 8.0F);
        // The block at (0, 64, 0) lies under the landing spot at 0.5, 0.5.
        assertTrue(level.m_8055_(new BlockPos(0, 64, 0)).m_60713_(Blocks.f_49990_));
        assertTrue(owner.receivedMessages().stream().anyMatch(m -> m.startsWith("[Nightmare] 掉落救援")));
        Main.runTicks(server, 3);
        // Three ticks later the owner's value still reads 20.0F, so the landing did no lasting
        // harm.
        assertEquals(20.0F, owner.m_21223_());
    }

    @Test
    void withoutABucketTheBallStaysInHandButOverLavaItLeavesAndGivesFireResistance() {
        ServerPlayer owner = ownerHoldingTheBall("Diver", false);
        fallOnto(owner, 0.5D, 0.5D);
        // With no bucket the ball stays in hand, and no live ball exists.
        assertTrue(VerityHelper.isVerityItem(owner.m_21205_()));
        assertNull(GlobalBallManager.findLiveBall(server));

        // The block is set at height 63 under (8, 8), the second landing spot.
        level.m_7731_(new BlockPos(8, 63, 8), Blocks.f_49991_.m_49966_(), 3);
        fallOnto(owner, 8.5D, 8.5D);
        assertTrue(owner.m_21205_().m_41619_());
        assertTrue(owner.m_21023_(MobEffects.f_19607_));
        assertTrue(owner.receivedMessages().stream().anyMatch(m -> m.startsWith("[Nightmare] 岩浆救援")));
        // The block under the ball must be grass, and (8, 64, 8) above the placed block must pass
        // m_60795_.
        BlockPos under = GlobalBallManager.findLiveBall(server).m_20183_().m_7495_();
        assertTrue(level.m_8055_(under).m_60713_(Blocks.GRASS_BLOCK));
        assertTrue(level.m_8055_(new BlockPos(8, 64, 8)).m_60795_());
    }
}
