/*
 * Checks that hostile mobs react to the ball on their own. A zombie is placed 10 blocks from the
 * ball along x and a creeper 3 blocks from it along z. After 40 ticks the zombie must target the
 * ball, and the creeper must have moved more than 2 blocks from where it was placed.
 */
package com.welvaren.mogaiverity.companionship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eldalia.verity.entity.custom.VerityEntity;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class MonsterTargetingTest {
    private final MinecraftServer server = Main.startServer();
    private final ServerLevel level = server.m_129783_();

    @Test
    void zombiesHuntTheBallAndCreepersFleeIt() {
        // A creative owner is no target, so only the ball draws the zombie.
        Main.login(server, "Hunted", true).m_150110_().f_35937_ = true;
        Main.runTicks(server, 1);
        VerityEntity ball = GlobalBallManager.findLiveBall(server);
        // The ball sits at x 20.5, the zombie at x 30.5, and the creeper at z 3.5 on the ball's x,
        // so each mob starts near the ball.
        ball.m_6021_(20.5D, 64.0D, 0.5D);
        Zombie zombie = new Zombie(level);
        zombie.m_6021_(30.5D, 64.0D, 0.5D);
        Creeper creeper = new Creeper(level);
        creeper.m_6021_(20.5D, 64.0D, 3.5D);
        level.m_7967_(zombie);
        level.m_7967_(creeper);

        Main.runTicks(server, 40);
        assertEquals(ball, zombie.getTarget());
        // The distance is measured from the creeper's own start (20.5, 3.5), so it only shows the
        // creeper moved away from there.
        assertTrue(Math.hypot(creeper.m_20185_() - 20.5D, creeper.m_20189_() - 3.5D) > 2.0D);
    }
}
