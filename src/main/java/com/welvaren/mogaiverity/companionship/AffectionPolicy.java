/*
 * Maps affection sources to signed score changes and holds their timing and gain limits as
 * constants. Every method is static and keeps no state.
 */
package com.welvaren.mogaiverity.companionship;

import java.util.Objects;

/** Pure affection source policy. */
public final class AffectionPolicy {
    public static final long SEMANTIC_COOLDOWN_TICKS = 1_200L;
    public static final long COMPANIONSHIP_STEP_TICKS = 24_000L;
    public static final int MAX_COMPANIONSHIP_GAIN_PER_SESSION = 4;

    private AffectionPolicy() {
    }

    /**
     * POSITIVE gives +2, NEGATIVE gives -2 and NEUTRAL gives 0. A null affinity throws a
     * NullPointerException naming "affinity".
     */
    public static int semanticDelta(SemanticAffinity affinity) {
        return switch (Objects.requireNonNull(affinity, "affinity")) {
            case POSITIVE -> 2;
            case NEUTRAL -> 0;
            case NEGATIVE -> -2;
        };
    }

    public static int companionshipDelta(boolean ownerNearby) {
        return ownerNearby ? 1 : 0;
    }
}
