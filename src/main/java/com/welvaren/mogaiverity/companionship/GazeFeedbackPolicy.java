/*
 * Decides when the companion ball should react to its owner staring at it. A gaze check feeds a
 * per-tick counter that resets when the gaze breaks, and the counter turns the ball once it
 * reaches the trigger unless a rescue or distress state interrupts.
 */
package com.welvaren.mogaiverity.companionship;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class GazeFeedbackPolicy {
    public static final int GAZE_TRIGGER_TICKS = 60;
    public static final double MAX_GAZE_DISTANCE = 16.0;

    private GazeFeedbackPolicy() {}

    public static int updateGazeTicks(boolean isLookingAtBall, int currentGazeTicks) {
        if (!isLookingAtBall) {
            return 0;
        }
        // Capped at 300 so a long stare cannot grow the count; for example, 59 becomes 60 and
        // meets the trigger.
        return Math.min(300, currentGazeTicks + 1);
    }

    public static boolean shouldTurnTowardsPlayer(int currentGazeTicks, boolean isInterrupted) {
        return currentGazeTicks >= GAZE_TRIGGER_TICKS && !isInterrupted;
    }

    public static boolean isHighPriorityInterrupted(boolean rescueActive, boolean distressActive, boolean waterDistressActive) {
        return rescueActive || distressActive || waterDistressActive;
    }

    public static boolean isPlayerLookingAtBall(Player player, Entity ball) {
        if (player == null || ball == null || player.m_9236_() != ball.m_9236_()) {
            return false;
        }

        // Compares squared eye-to-eye distance with 16 squared, 256, before the costlier hit test.
        if (player.m_146892_().m_82557_(ball.m_146892_()) > (MAX_GAZE_DISTANCE * MAX_GAZE_DISTANCE)) {
            return false;
        }

        // The filter accepts only the ball, so other entities cannot count as a hit.
        HitResult hit = ProjectileUtil.m_278180_(player, entity -> entity == ball, MAX_GAZE_DISTANCE);
        return hit instanceof EntityHitResult entityHit && entityHit.m_82443_() == ball;
    }
}
