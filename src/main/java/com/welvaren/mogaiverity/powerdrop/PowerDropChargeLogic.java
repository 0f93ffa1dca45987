/*
 * Turns how long the drop key has been held into three values. Progress runs from 0 to 1 and
 * reaches 1 at one second. The throw factor runs from 1 to 4, and the FOV multiplier runs from 1
 * to 1.375.
 */
package com.welvaren.mogaiverity.powerdrop;

public final class PowerDropChargeLogic {
    public static final double MAX_CHARGE_FACTOR = 4.0;
    public static final double MIN_CHARGE_FACTOR = 1.0;
    public static final long FULL_CHARGE_TIME_MS = 1_000L;
    public static final long MIN_TIME_BEFORE_FOV_EFFECTS_MS = 100L;

    private PowerDropChargeLogic() {
    }

    public static double getChargeProgress(long chargeTimeMs) {
        // A zero or negative hold time gives progress 0, so the factor is 1.0 and the FOV
        // multiplier is unchanged.
        if (chargeTimeMs <= 0L) {
            return 0.0D;
        }

        double f = Math.min(1.0D, (double) chargeTimeMs / (double) FULL_CHARGE_TIME_MS);
        // Easing by (f² + 2f) / 3 keeps 0 at 0 and 1 at 1 but rises faster early. At 500 ms, f =
        // 0.5 gives (0.25 + 1) / 3 ≈ 0.417, a factor of 1 + 3 × 0.417 ≈ 2.25.
        f = (f * f + f * 2.0D) / 3.0D;
        return Math.min(1.0D, Math.max(0.0D, f));
    }

    public static double getChargeFactor(long chargeTimeMs) {
        double progress = getChargeProgress(chargeTimeMs);
        return MIN_CHARGE_FACTOR + (MAX_CHARGE_FACTOR - MIN_CHARGE_FACTOR) * progress;
    }

    public static float getFovMultiplier(long chargeTimeMs) {
        return 1.0F + (float) (getChargeProgress(chargeTimeMs) * 0.375D);
    }
}
