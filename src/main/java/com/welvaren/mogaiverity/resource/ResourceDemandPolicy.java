/*
 * Turns a ResourceDemand into gathering signals: a need score, a flag to keep gathering, and a
 * string key that groups gathering work by goal and resource.
 */
package com.welvaren.mogaiverity.resource;

import java.util.Objects;

/**
 * Stateless policy for converting aggregate demand into gathering pressure.
 */
public final class ResourceDemandPolicy {

    private ResourceDemandPolicy() {
    }

    public static double collectionNeed(ResourceDemand demand) {
        Objects.requireNonNull(demand, "demand");
        if (demand.satisfied()) {
            return 0.0;
        }
        // Any unmet demand scores at least 0.35 and rises linearly to 1.0; a ratio of 0.5 gives
        // 0.35 + 0.325 = 0.675.
        return 0.35 + 0.65 * demand.shortageRatio();
    }

    public static boolean shouldContinueGathering(ResourceDemand demand) {
        return !Objects.requireNonNull(demand, "demand").satisfied();
    }

    public static String batchKey(String goalKey, ResourceDemand demand) {
        Objects.requireNonNull(goalKey, "goalKey");
        Objects.requireNonNull(demand, "demand");
        return "gather:" + goalKey + ":" + demand.resourceKey();
    }
}
