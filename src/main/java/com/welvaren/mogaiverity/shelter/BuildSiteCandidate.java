/*
 * Holds one candidate build center with eight terrain and infrastructure measures, each checked at
 * construction to lie in [0,1] so scorers can weight them directly.
 */
package com.welvaren.mogaiverity.shelter;

import com.welvaren.mogaiverity.core.position.WorldPoint;

/** Terrain and infrastructure summary for one candidate center. */
public record BuildSiteCandidate(
    WorldPoint center,
    boolean valid,
    double flatness,
    double clearSpace,
    double foundationSupport,
    double entranceAccess,
    double nearbyResourceAccess,
    double terrainModificationCost,
    double hazardRisk,
    double farmConflict
) {
    /**
     * Only the eight measures are checked; center and valid are kept as passed in, so a scorer has
     * to handle a null center or a false flag itself.
     */
    public BuildSiteCandidate {
        flatness = unit(flatness, "flatness");
        clearSpace = unit(clearSpace, "clearSpace");
        foundationSupport = unit(foundationSupport, "foundationSupport");
        entranceAccess = unit(entranceAccess, "entranceAccess");
        nearbyResourceAccess = unit(nearbyResourceAccess, "nearbyResourceAccess");
        terrainModificationCost = unit(terrainModificationCost, "terrainModificationCost");
        hazardRisk = unit(hazardRisk, "hazardRisk");
        farmConflict = unit(farmConflict, "farmConflict");
    }

    private static double unit(double value, String name) {
        // NaN fails both range comparisons, so it needs its own test; 0.0 and 1.0 themselves pass.
        if (Double.isNaN(value) || value < 0.0 || value > 1.0) throw new IllegalArgumentException(name + " must be in [0,1]");
        return value;
    }
}
