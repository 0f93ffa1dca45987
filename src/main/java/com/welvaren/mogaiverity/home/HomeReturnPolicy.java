/*
 * Holds only two validated radii; callers pass distance and the time-of-day flags on each call.
 */
package com.welvaren.mogaiverity.home;

/**
 * Decides whether to keep working, head home, or seek local shelter based on
 * distance from home and time of day.
 */
public final class HomeReturnPolicy {
    private final int directReturnRadius;
    private final int duskReturnRadius;

    public enum Decision {
        KEEP_WORKING,
        START_RETURNING_HOME,
        RETURN_HOME_NOW,
        SEEK_LOCAL_SHELTER
    }

    public HomeReturnPolicy(int directReturnRadius, int duskReturnRadius) {
        if (directReturnRadius < 0 || duskReturnRadius < directReturnRadius) {
            throw new IllegalArgumentException("return radii must satisfy 0 <= direct <= dusk");
        }
        this.directReturnRadius = directReturnRadius;
        this.duskReturnRadius = duskReturnRadius;
    }

    public static HomeReturnPolicy defaults() {
        return new HomeReturnPolicy(128, 256);
    }

    /**
     * Outside night and dusk the result is KEEP_WORKING. With defaults at distance 100, night
     * gives RETURN_HOME_NOW and dusk gives START_RETURNING_HOME; at 200, dusk still starts the
     * return but night gives SEEK_LOCAL_SHELTER.
     */
    public Decision decide(double distanceFromHome, boolean isNight, boolean isDusk) {
        if (!isNight && !isDusk) return Decision.KEEP_WORKING;

        if (distanceFromHome <= directReturnRadius) {
            return isNight ? Decision.RETURN_HOME_NOW : Decision.START_RETURNING_HOME;
        }

        // The wider dusk radius applies only while isDusk is set. With both flags set, night wins
        // inside the direct radius, and beyond it this test can still start a return.
        if (distanceFromHome <= duskReturnRadius && isDusk) {
            return Decision.START_RETURNING_HOME;
        }

        return Decision.SEEK_LOCAL_SHELTER;
    }
}
