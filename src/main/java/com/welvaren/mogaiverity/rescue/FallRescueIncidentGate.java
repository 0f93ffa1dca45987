/*
 * Limits rescues to one per incident. tryAcquire grants a rescue only when no incident is active,
 * and observe ends the incident once the player has stayed safely grounded for
 * safeGroundResetTicks ticks. A safeSinceTick of -1 means no safe stretch has started; this works
 * because ticks must be non-negative.
 */
package com.welvaren.mogaiverity.rescue;

public final class FallRescueIncidentGate {
    private final long safeGroundResetTicks;
    private boolean incidentActive;
    private long safeSinceTick = -1L;

    public FallRescueIncidentGate(long safeGroundResetTicks) {
        if (safeGroundResetTicks < 0) {
            throw new IllegalArgumentException("safeGroundResetTicks cannot be negative");
        }
        this.safeGroundResetTicks = safeGroundResetTicks;
    }

    public static FallRescueIncidentGate defaults() {
        return new FallRescueIncidentGate(10L);
    }

    /**
     * Returns false for every request while an incident is active, however dangerous, until
     * observe or forceReset clears it.
     */
    public boolean tryAcquire(long gameTick, boolean shouldRescue) {
        requireTick(gameTick);
        if (!shouldRescue || incidentActive) return false;
        incidentActive = true;
        safeSinceTick = -1L;
        return true;
    }

    public void observe(long gameTick, boolean onGround, boolean inDangerousFluid, boolean trajectoryStillDangerous) {
        requireTick(gameTick);
        if (!incidentActive) return;
        boolean safelyGrounded = onGround && !inDangerousFluid && !trajectoryStillDangerous;
        // Any unsafe observation restarts the count, so the safe stretch must be unbroken.
        if (!safelyGrounded) {
            safeSinceTick = -1L;
            return;
        }
        if (safeSinceTick < 0) safeSinceTick = gameTick;
        // Example with the default of 10: a first safe tick at 100 sets safeSinceTick to 100, and
        // the incident ends at tick 110. With 0, it ends on the first safe observation.
        if (gameTick - safeSinceTick >= safeGroundResetTicks) {
            incidentActive = false;
            safeSinceTick = -1L;
        }
    }

    public boolean incidentActive() { return incidentActive; }

    public void forceReset() {
        incidentActive = false;
        safeSinceTick = -1L;
    }

    private static void requireTick(long gameTick) {
        if (gameTick < 0) throw new IllegalArgumentException("gameTick cannot be negative");
    }
}
