/*
 * A fixed set of five string ids for probability-driven features, with a membership check that
 * accepts null. all() returns the Set.of set itself, which cannot be changed.
 */
package com.welvaren.mogaiverity.manual;

import java.util.Set;

public final class ProbabilityFeatureCatalog {
    public static final String LOW_HEALTH_RESCUE = "rescue.low_health";
    public static final String IDLE_ATTENTION = "social.idle_attention";
    public static final String IMITATE_WORK = "work.imitate";
    public static final String IMITATE_GRASS = "work.grass";
    public static final String STORAGE_PRESSURE = "home.storage_pressure";

    private static final Set<String> IDS = Set.of(
            LOW_HEALTH_RESCUE,
            IDLE_ATTENTION,
            IMITATE_WORK,
            IMITATE_GRASS,
            STORAGE_PRESSURE
    );

    private ProbabilityFeatureCatalog() {}

    public static boolean contains(String id) {
        // The null guard matters because a Set.of set throws on contains(null).
        return id != null && IDS.contains(id);
    }

    public static Set<String> all() {
        return IDS;
    }
}
