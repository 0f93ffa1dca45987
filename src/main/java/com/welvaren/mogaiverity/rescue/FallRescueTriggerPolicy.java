/*
 * Decides whether a predicted landing is dangerous enough to rescue from, after checking that the
 * mode allows rescues at all.
 */
package com.welvaren.mogaiverity.rescue;

import com.welvaren.mogaiverity.state.BallActivityMode;

public final class FallRescueTriggerPolicy {
    private FallRescueTriggerPolicy() {
    }

    public static boolean shouldRescue(
            BallActivityMode mode,
            double predictedFallDamage,
            double currentHealth,
            boolean trajectoryHitsLava,
            boolean intentionalLavaEntry
    ) {
        if (!mode.allowsPlayerRescue()) {
            return false;
        }

        // A lava path triggers a rescue regardless of health or damage, unless the entry is
        // intentional.
        if (trajectoryHitsLava) {
            return !intentionalLavaEntry;
        }

        // Example: at 20 health, a predicted 10 damage triggers and 9 does not; zero health never
        // triggers.
        return currentHealth > 0.0D && predictedFallDamage >= currentHealth * 0.50D;
    }
}
