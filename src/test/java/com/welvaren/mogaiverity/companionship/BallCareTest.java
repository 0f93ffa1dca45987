/*
 * Checks how the ball stays with and protects its owner: follow distances in the free, close and
 * stopped modes, catching a fall with water, fire protection over lava, healing with a splash
 * potion at low health, and defence against mobs and players. Helpers build each situation.
 * firstBall waits 100 ticks and places the ball at (2.5, 64, 2.5); fall drops a player from y 66
 * with downward motion; hurt deals generic damage or damage from an attacker; heard and isWater
 * read the results. Where a rescue would otherwise depend on a roll, the GlobalBallState
 * probability override is pinned at 0 or 100.
 */
package com.welvaren.mogaiverity.companionship;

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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class BallCareTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerLevel level = server.m_129783_();

    /** The first ball, once it has come to its owner after the login, set down beside the owner. */
    private VerityEntity firstBall() {
        Main.runTicks(server, 100);
        VerityEntity ball = GlobalBallManager.findLiveBall(server);
        ball.m_6021_(2.5D, 64.0D, 2.5D);
        return ball;
    }

    private void say(ServerPlayer player, String line) {
        Main.input(server, player, line);
        // One tick after the input lets the line take effect before the test moves anyone.
        Main.runTicks(server, 1);
    }

    private static void fall(ServerPlayer player, double x, double z) {
        player.m_6021_(x, 66.0D, z);
        // The -2.5 vertical motion and the f_19789_ value of 15 make the landing cost 12 health
        // when nothing rescues the owner, as the test without a bucket shows.
        player.m_20334_(0.0D, -2.5D, 0.0D);
        player.f_19789_ = 15.0F;
    }

    private static void hurt(LivingEntity victim, LivingEntity attacker, float amount) {
        // A null attacker gives damage from generic(); otherwise the damage comes from m_269333_
        // with the attacker, which the defence tests rely on.
        victim.m_6469_(attacker == null ? victim.m_269291_().generic() : victim.m_269291_().m_269333_(attacker), amount);
    }

    private static boolean heard(ServerPlayer player, String prefix) {
        return player.receivedMessages().stream().anyMatch(line -> line.startsWith(prefix));
    }

    private boolean isWater(int x, int y, int z) {
        return level.m_8055_(new BlockPos(x, y, z)).m_60713_(Blocks.f_49990_);
    }

    private Zombie zombieAt(double x, double z) {
        Zombie zombie = new Zombie(level);
        zombie.m_6021_(x, 64.0D, z);
        level.m_7967_(zombie);
        return zombie;
    }

    @Test
    void theBallKeepsWithinThirtyTwoBlocksFreeFiveCloseAndStaysPutWhenStopped() {
        ServerPlayer owner = Main.login(server, "Walker", true);
        VerityEntity ball = firstBall();
        // The owner is moved 40 blocks away; in free mode the ball should end more than 5 and less
        // than 32 blocks off.
        owner.m_6021_(40.5D, 64.0D, 0.5D);
        Main.runTicks(server, 100);
        assertTrue(ball.m_20270_(owner) > 5.0F && ball.m_20270_(owner) < 32.0F);

        say(owner, "贴身跟随");
        Main.runTicks(server, 100);
        // After "贴身跟随" the ball stays within 5 blocks, even after the owner moves 12 blocks
        // further.
        owner.m_6021_(52.5D, 64.0D, 0.5D);
        Main.runTicks(server, 200);
        assertTrue(ball.m_20270_(owner) <= 5.0F);

        say(owner, "停下来");
        Vec3 spot = ball.m_20182_();
        owner.m_6021_(20.5D, 64.0D, 0.5D);
        Main.runTicks(server, 200);
        // Once the ball is stopped, its position is exactly unchanged after 200 ticks, although
        // the owner has moved.
        assertEquals(spot, ball.m_20182_());
    }

    @Test
    void theBallCatchesAFallingOwnerInWaterFromItsBucketAndGivesFireResistanceOverLava() {
        ServerPlayer owner = Main.login(server, "Diver", true);
        // Slot 0 gets the Items.f_42447_ stack the rescue draws on; within 3 ticks of the fall,
        // water is expected at (0, 64, 0) and the owner kept at 20 health.
        VerityCompanionController.get(firstBall()).getInventory().m_6836_(0, new ItemStack(Items.f_42447_));
        fall(owner, 0.5D, 0.5D);
        Main.runTicks(server, 3);
        assertTrue(isWater(0, 64, 0));
        assertEquals(20.0F, owner.m_21223_());
        assertTrue(heard(owner, "[Nightmare] 掉落救援"));

        Main.runTicks(server, 20);
        // The block at (10, 63, 10) is set before the second fall; landing there must leave the
        // owner with the f_19607_ effect and still at 20 health.
        level.m_7731_(new BlockPos(10, 63, 10), Blocks.f_49991_.m_49966_(), 3);
        fall(owner, 10.5D, 10.5D);
        Main.runTicks(server, 20);
        assertTrue(owner.m_21023_(MobEffects.f_19607_));
        assertEquals(20.0F, owner.m_21223_());
        assertTrue(heard(owner, "[Nightmare] 岩浆救援"));
    }

    @Test
    void withoutABucketOnlyLavaIsRescuedAndOneIncidentGetsOneRescue() {
        ServerPlayer owner = Main.login(server, "Tumbler", true);
        VerityCompanionController controller = VerityCompanionController.get(firstBall());
        fall(owner, 0.5D, 0.5D);
        Main.runTicks(server, 3);
        // Without the stack no water appears, and the owner lands at 8 health, 12 below the 20 of
        // the first test.
        assertFalse(isWater(0, 64, 0));
        assertEquals(8.0F, owner.m_21223_());

        // Health is reset to 20 and 20 ticks pass before the lava fall, so that case starts from
        // full health.
        owner.m_21153_(20.0F);
        Main.runTicks(server, 20);
        level.m_7731_(new BlockPos(10, 63, 10), Blocks.f_49991_.m_49966_(), 3);
        fall(owner, 10.5D, 10.5D);
        Main.runTicks(server, 1);
        // The effect is given within a single tick of the fall, even without a bucket.
        assertTrue(owner.m_21023_(MobEffects.f_19607_));

        // Handing over the stack only now does not rescue the next fall at (20.5, 20.5): there is
        // no water and health is 8 again, which the test name ties to one rescue per incident.
        controller.getInventory().m_6836_(0, new ItemStack(Items.f_42447_));
        fall(owner, 20.5D, 20.5D);
        Main.runTicks(server, 3);
        assertFalse(isWater(20, 64, 20));
        assertEquals(8.0F, owner.m_21223_());
    }

    @Test
    void theBallComesToAnOwnerAtLowHealthAndHealsThemWithASplashPotion() {
        ServerPlayer owner = Main.login(server, "Patient", true);
        VerityEntity ball = firstBall();
        VerityInventory inventory = VerityCompanionController.get(ball).getInventory();
        // Slot 4 gets the stack from PotionUtils.m_43549_ on Items.f_42736_ with Potions.f_43623_,
        // and the override at 100 takes the roll out of the rescue.
        inventory.m_6836_(4, PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43623_));
        GlobalBallState.get(server).setProbabilityOverride(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE, 100);
        ball.m_6021_(12.5D, 64.0D, 0.5D);
        hurt(owner, null, 14.0F);
        Main.runTicks(server, 100);
        // 14 damage leaves the owner at 6; within 100 ticks health reaches 10, so the potion
        // restores 4, and slot 4 ends empty.
        assertEquals(10.0F, owner.m_21223_());
        assertTrue(inventory.m_8020_(4).m_41619_());
    }

    @Test
    void aFailedRollWaitsUntilHealthIsBackAboveSixtyPercentAndAMissingPotionKeepsTheRescueArmed() {
        ServerPlayer owner = Main.login(server, "Wounded", true);
        VerityInventory inventory = VerityCompanionController.get(firstBall()).getInventory();
        ItemStack potion = PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43623_);
        inventory.m_6836_(4, potion);
        GlobalBallState state = GlobalBallState.get(server);
        // With the override at 0 the first low-health roll fails. Raising it to 100 afterwards
        // does not trigger a new attempt, so health stays at 6 through the next 100 ticks.
        state.setProbabilityOverride(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE, 0);
        hurt(owner, null, 14.0F);
        Main.runTicks(server, 20);
        state.setProbabilityOverride(ProbabilityFeatureCatalog.LOW_HEALTH_RESCUE, 100);
        Main.runTicks(server, 100);
        assertEquals(6.0F, owner.m_21223_());

        // Healing 8 brings health to 14, above 60 percent of 20 (that is, 12), which arms the
        // rescue again.
        owner.heal(8.0F);
        Main.runTicks(server, 1);
        inventory.m_6836_(4, ItemStack.f_41583_);
        // With slot 4 empty, the next 8 damage leaves 6 and nothing heals in 40 ticks. Putting the
        // potion back lets the still-armed rescue heal the owner to 10.
        hurt(owner, null, 8.0F);
        Main.runTicks(server, 40);
        assertEquals(6.0F, owner.m_21223_());
        inventory.m_6836_(4, potion);
        Main.runTicks(server, 200);
        assertEquals(10.0F, owner.m_21223_());
    }

    @Test
    void theBallKillsAMobThatHurtsItsOwnerAtCriticalHealth() {
        ServerPlayer owner = Main.login(server, "Guarded", true);
        firstBall();
        Zombie zombie = zombieAt(2.5D, 2.5D);
        // 17 damage leaves 3 and the zombie's 1 leaves 2. The zombie is expected dead with no tick
        // run in between, so the kill happens within the hurt call.
        hurt(owner, null, 17.0F);
        hurt(owner, zombie, 1.0F);
        assertFalse(zombie.m_6084_());
        assertEquals(2.0F, owner.m_21223_());
    }

    @Test
    void theBallStepsBetweenFightingPlayersAndDefendsNeitherStrangersNorAFarOwner() {
        ServerPlayer owner = Main.login(server, "Brawler", true);
        ServerPlayer rival = Main.login(server, "Rival", false);
        VerityEntity ball = firstBall();
        rival.m_6021_(4.5D, 64.0D, 0.5D);
        // The rival hits the owner for 1. After 60 ticks the ball is expected within the m_20238_
        // limit of 1.0 of (2.0, 64, 0.5), between the two, and the rival is left at full health.
        hurt(owner, rival, 1.0F);
        Main.runTicks(server, 60);
        assertTrue(ball.m_20238_(new Vec3(2.0D, 64.0D, 0.5D)) <= 1.0D);
        assertEquals(20.0F, rival.m_21223_());

        Zombie zombie = zombieAt(2.5D, 2.5D);
        // The same critical-health setup, applied to a player who is not the owner, leaves the
        // zombie alive.
        hurt(rival, null, 17.0F);
        hurt(rival, zombie, 1.0F);
        assertTrue(zombie.m_6084_());
        // Once the ball is 40 blocks away, the owner taking the same kind of hits also leaves the
        // zombie alive.
        ball.m_6021_(40.5D, 64.0D, 0.5D);
        hurt(owner, null, 16.0F);
        hurt(owner, zombie, 1.0F);
        assertTrue(zombie.m_6084_());
    }
}
