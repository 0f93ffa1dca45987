/*
 * The companion joins its sleeping owner only when all three conditions hold and no emergency is
 * active; any single false input keeps it away.
 */
package com.welvaren.mogaiverity.home;

public final class BedCompanionPolicy {
    private BedCompanionPolicy() {}

    public static boolean shouldJoinOwner(
            boolean ownerSleeping,
            boolean sameHome,
            boolean playerHomeAllowed,
            boolean emergencyActive
    ) {
        return ownerSleeping && sameHome && playerHomeAllowed && !emergencyActive;
    }
}
