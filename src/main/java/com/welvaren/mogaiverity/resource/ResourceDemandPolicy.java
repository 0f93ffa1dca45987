package com.welvaren.mogaiverity.resource;

import java.util.Objects;

/**
 * Stateless policy for converting aggregate demand into gathering pressure.
 */
public final class ResourceDemandPolicy {

    private ResourceDemandPolicy() {
    }

    public static double collectionNeed(ResourceDemand demand) {
        java.util.Objects.requireNonNull(demand, "demand");
        if (demand.satisfied()) {
            return 0.0;
        }
        return 0.35 + 0.65 * demand.shortageRatio();
    }

    public static boolean shouldContinueGathering(ResourceDemand demand) {
        return !java.util.Objects.requireNonNull(demand, "demand").satisfied();
    }

    public static String batchKey(String goalKey, ResourceDemand demand) {
        java.util.Objects.requireNonNull(goalKey, "goalKey");
        java.util.Objects.requireNonNull(demand, "demand");
        return "gather:" + goalKey + ":" + demand.resourceKey();
    }
}
