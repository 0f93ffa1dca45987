/*
 * Drives village protection on a started server. Logging in spawns the owner's ball. The tests
 * then add an effect and a raid, hurt villagers or open trades, tick the server, and read the
 * owner's effects, the raid's state and the offered prices. JUnit makes a new instance for each
 * test method, so every test calls Main.startServer again through these field initialisers.
 */
package com.welvaren.mogaiverity.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.mogaiverity.companionship.GlobalBallManager;
import com.welvaren.mogaiverity.companionship.GlobalBallState;

import eldalia.verity.entity.custom.VerityEntity;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import org.junit.jupiter.api.Test;

class VillageProtectionTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerLevel level = server.m_129783_();

    private VerityEntity firstBall() {
        // One tick lets the ball from the login spawn before findLiveBall searches for it.
        Main.runTicks(server, 1);
        return GlobalBallManager.findLiveBall(server);
    }

    private Raid badOmenAndRaid(ServerPlayer owner, VerityEntity ball) {
        // Adds the effect for 1200 ticks at amplifier 0 and starts a raid at ball.m_20183_(). Ten
        // ticks then give the protection logic time to act before callers assert.
        owner.m_7292_(new MobEffectInstance(MobEffects.f_19594_, 1200, 0));
        Raid raid = level.m_8905_().startRaid(ball.m_20183_());
        Main.runTicks(server, 10);
        return raid;
    }

    /** Opening a villager's trades as the host does: special prices, the menu, then PlayerContainerEvent.Open. */
    private MerchantOffer openTrades(ServerPlayer player, Villager villager) {
        // Follows the order in the method's comment, so handlers of the Open event find the menu
        // already set as the player's container.
        villager.startTrading(player);
        MerchantMenu menu = new MerchantMenu(1, player.m_150109_(), villager);
        player.f_36096_ = menu;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, menu));
        return villager.m_6616_().get(0);
    }

    private Villager villager(double x) {
        Villager villager = new Villager(level);
        villager.m_6034_(x, 64.0D, 1.5D);
        // Each villager gets one offer: 20 wheat for an emerald, with max uses 12, xp 2 and price
        // multiplier 0.05. Any price change shows directly in the first cost's count.
        villager.m_6616_().add(new MerchantOffer(new ItemStack(Items.WHEAT, 20), ItemStack.f_41583_,
                new ItemStack(Items.EMERALD), 12, 2, 0.05F));
        level.m_7967_(villager);
        return villager;
    }

    @Test
    void nearTheBallTheOwnerIsAHeroLosesBadOmenAndRaidsStop() {
        ServerPlayer owner = Main.login(server, "Hero", true);
        VerityEntity ball = firstBall();
        Raid raid = badOmenAndRaid(owner, ball);
        assertTrue(owner.m_21023_(MobEffects.f_19595_));
        assertFalse(owner.m_21023_(MobEffects.f_19594_));
        assertTrue(raid.isStopped());
    }

    @Test
    void withProtectionOffOrFarFromTheBallNothingChanges() {
        ServerPlayer owner = Main.login(server, "Wanderer", true);
        // Protection is switched off before the ball is found and the raid starts, so both the
        // effect and an active raid remain.
        GlobalBallState.get(server).setVillageProtectionEnabled(false);
        VerityEntity ball = firstBall();
        Raid raid = badOmenAndRaid(owner, ball);
        assertFalse(owner.m_21023_(MobEffects.f_19595_));
        assertTrue(owner.m_21023_(MobEffects.f_19594_));
        assertTrue(raid.isActive());

        GlobalBallState.get(server).setVillageProtectionEnabled(true);
        // Protection is switched back on, then the owner is moved to x 60.5 after the typed input.
        // This covers the far case: one tick later nothing has changed.
        Main.input(server, owner, "停下来");
        owner.m_6021_(60.5D, 64.0D, 0.5D);
        Main.runTicks(server, 1);
        assertFalse(owner.m_21023_(MobEffects.f_19595_));
        assertTrue(owner.m_21023_(MobEffects.f_19594_));
    }

    @Test
    void aVillagerTheOwnerHitGivesNoHeroPrice() {
        ServerPlayer owner = Main.login(server, "Bully", true);
        VerityEntity ball = firstBall();
        Villager friend = villager(3.5D);
        Villager victim = villager(-2.5D);
        // The victim is hurt by a damage source tied to the owner, and a tick runs so the hit is
        // processed before trading.
        victim.m_6469_(ball.m_269291_().m_269333_(owner), 1.0F);
        Main.runTicks(server, 1);

        // The friend's cost falls from 20 to 14 and sentOffers stays null. The victim's cost rises
        // to 22, and its own offers list is what gets sent.
        assertEquals(14, openTrades(owner, friend).m_45358_().m_41613_());
        assertNull(owner.sentOffers());
        // Clearing the friend's m_7189_ value and the owner's container field lets the second
        // openTrades start again from scratch.
        friend.m_7189_(null);
        owner.f_36096_ = null;
        assertEquals(22, openTrades(owner, victim).m_45358_().m_41613_());
        assertSame(victim.m_6616_(), owner.sentOffers());
    }
}
