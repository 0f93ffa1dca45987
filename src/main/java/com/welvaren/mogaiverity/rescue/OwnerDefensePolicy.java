package com.welvaren.mogaiverity.rescue;

/**
 * Verity retaliates against an attacker of her owner on a chance that scales with her affection.
 * Pure logic — no Minecraft dependencies.
 *
 * <p>An owner below 4 health (2 hearts) always triggers retaliation; otherwise the
 * chance scales from 20% (affection 0) to 80% (affection 100, the cap).
 */
public final class OwnerDefensePolicy {
    public static final float CRITICAL_HEALTH = 4.0F;
    public static final double MIN_CHANCE = 0.20D;
    public static final double MAX_CHANCE = 0.80D;

    private OwnerDefensePolicy() {
    }

    /** Retaliation chance in [0.2, 0.8] for an affection value in [0, 100]. */
    public static double chanceForAffection(int affection) {
        double t = Math.max(0.0D, Math.min(1.0D, affection / 100.0D));
        return MIN_CHANCE + (MAX_CHANCE - MIN_CHANCE) * t;
    }

    /**
     * Whether Verity should retaliate this attack. Critical health bypasses the roll; otherwise a
     * random value, clamped to [0, 1], is compared against the affection-scaled chance.
     */
    public static boolean shouldRetaliate(float ownerHealth, int affection, double random01) {
        if (ownerHealth < CRITICAL_HEALTH) {
            return true;
        }
        double roll = Math.max(0.0D, Math.min(1.0D, random01));
        return roll < chanceForAffection(affection);
    }
}
