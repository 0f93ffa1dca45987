/*
 * Checks that the ball trades from its own inventory: it buys from villagers with wheat offers
 * built by wheatFor, and it barters gold with piglins. Each test logs in an owner, fills the
 * ball's slots, spawns mobs beside it with spawn and runs ticks. It then counts inventory items
 * with BallWorkTest.count and reads the offers' use counts.
 */
package com.welvaren.mogaiverity.companionship;

import static com.welvaren.mogaiverity.companionship.BallWorkTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import org.junit.jupiter.api.Test;

class BallTradeTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerLevel level = server.m_129783_();

    /** The ball the owner's login spawned, moved beside the owner, clear of the blocks a test sets. */
    private VerityCompanionController firstBall() {
        // One tick is enough here because the tests only need the ball to exist, not to have
        // reached its owner. It is then moved to (-1.5, 64, -1.5), away from the mobs the tests
        // spawn.
        Main.runTicks(server, 1);
        GlobalBallManager.findLiveBall(server).m_6021_(-1.5D, 64.0D, -1.5D);
        return VerityCompanionController.get(GlobalBallManager.findLiveBall(server));
    }

    private <T extends Mob> T spawn(T mob, double x, double z) {
        mob.m_6034_(x, 64.0D, z);
        level.m_7967_(mob);
        // Returning the same mob lets a test keep chaining calls on it, as the piglin test does.
        return mob;
    }

    private static MerchantOffer wheatFor(int wheat, ItemStack result, int uses) {
        // The arguments follow the MerchantOffer constructor: wheat cost, second cost, result,
        // starting uses, 12 maximum uses, 2 xp, a 0.05 price multiplier and 0 demand. Passing 12
        // as uses makes an offer sold out from the start.
        return new MerchantOffer(new ItemStack(Items.WHEAT, wheat), ItemStack.f_41583_, result, uses, 12, 2, 0.05F, 0);
    }

    @Test
    void theBallBuysFromAVillagerAtTheHeroPrice() {
        Main.login(server, "Buyer", true);
        VerityCompanionController ball = firstBall();
        ball.getInventory().m_6836_(0, new ItemStack(Items.WHEAT, 14));
        Villager villager = spawn(new Villager(level), 4.5D, 3.5D);
        // The offer asks for 20 wheat while the ball holds only 14, so the purchase depends on the
        // price being lowered.
        MerchantOffer offer = wheatFor(20, new ItemStack(Items.EMERALD), 0);
        villager.m_6616_().add(offer);
        Main.runTicks(server, 200);
        assertEquals(0, count(ball.getInventory(), Items.WHEAT));
        assertEquals(1, count(ball.getInventory(), Items.EMERALD));
        assertEquals(1, offer.getUses());
        // The value 2 equals the xp argument wheatFor passes to every offer.
        assertEquals(2, villager.m_7809_());
    }

    @Test
    void soldOutDearAndBusyOffersAreSkippedAndTradesCoolDown() {
        ServerPlayer owner = Main.login(server, "Haggler", true);
        VerityCompanionController ball = firstBall();
        ball.getInventory().m_6836_(0, new ItemStack(Items.WHEAT, 14));
        Villager busy = spawn(new Villager(level), -3.5D, 3.5D);
        MerchantOffer busyOffer = wheatFor(1, new ItemStack(Items.COAL), 0);
        busy.m_6616_().add(busyOffer);
        // This villager's offer costs only one wheat, so it is the cheapest offer here, yet the
        // last check shows it is never used.
        busy.m_7189_(owner);
        Villager villager = spawn(new Villager(level), 4.5D, 3.5D);
        MerchantOffer soldOut = wheatFor(1, new ItemStack(Items.EMERALD), 12);
        MerchantOffer dear = wheatFor(30, new ItemStack(Items.EMERALD), 0);
        MerchantOffer bread = wheatFor(5, new ItemStack(Items.BREAD), 0);
        villager.m_6616_().addAll(List.of(soldOut, dear, bread));
        // The loop stops as soon as the bread offer is used, up to 200 ticks, so the counts below
        // are read right after the first trade.
        for (int i = 0; i < 200 && bread.getUses() == 0; i++) {
            Main.runTicks(server, 1);
        }
        // The bread offer lists 5 wheat, and 14 becomes 10, so the ball paid 4.
        assertEquals(10, count(ball.getInventory(), Items.WHEAT));
        assertEquals(1, count(ball.getInventory(), Items.BREAD));
        // 95 more ticks with a single use shows that the next trade waits on a cooldown.
        Main.runTicks(server, 95);
        assertEquals(1, bread.getUses());
        // The dear offer costs 30, more than the 14 wheat held.
        assertEquals(0, dear.getUses() + busyOffer.getUses());
    }

    @Test
    void theBallBartersGoldWithAPiglinAndPicksUpWhatItGives() {
        Main.login(server, "Barterer", true);
        VerityCompanionController ball = firstBall();
        ball.getInventory().m_6836_(0, new ItemStack(Items.f_42417_));
        spawn(new Piglin(level), -2.5D, -3.5D);
        Main.runTicks(server, 400);
        assertEquals(0, count(ball.getInventory(), Items.f_42417_));
        // Slot 0 is not empty after the gold is gone, so the ball picked up what the piglin gave.
        assertTrue(ball.getInventory().m_8020_(0).m_41613_() > 0);
    }

    @Test
    void babiesAndPiglinsThatWillNotAdmireGetNoGold() {
        Main.login(server, "Miser", true);
        VerityCompanionController ball = firstBall();
        ball.getInventory().m_6836_(0, new ItemStack(Items.f_42417_));
        spawn(new Piglin(level), -2.5D, -3.5D).setBaby(true);
        // One piglin is a baby and the other has its memory flag set; with both nearby, the single
        // gold stays in the inventory for 200 ticks.
        spawn(new Piglin(level), 3.5D, -2.5D).m_6274_().setMemory(MemoryModuleType.f_26339_, true);
        Main.runTicks(server, 200);
        assertEquals(1, count(ball.getInventory(), Items.f_42417_));
    }
}
