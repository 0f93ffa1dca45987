/*
 * Picks a micro task for the follower by filtering candidates and then ranking the rest by a
 * weighted score.
 */
package com.welvaren.mogaiverity.follow;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public final class FollowMicroTaskScorer {
    private final FollowActivityConfig config;

    public FollowMicroTaskScorer(FollowActivityConfig config) {
        this.config = Objects.requireNonNull(config, "config");
    }

    /**
     * Returns empty for a null or empty list, or when no candidate is reachable, safe and within
     * localWorkRadius of the player; among the candidates that remain, the highest score wins.
     */
    public Optional<FollowMicroTaskCandidate> choose(List<FollowMicroTaskCandidate> candidates) {
        if (candidates == null || candidates.isEmpty()) return Optional.empty();
        return candidates.stream()
                .filter(FollowMicroTaskCandidate::reachable)
                .filter(FollowMicroTaskCandidate::safe)
                .filter(c -> c.distanceToPlayer() <= config.localWorkRadius())
                .max(Comparator.comparingDouble(this::score));
    }

    public double score(FollowMicroTaskCandidate candidate) {
        double typeBonus = switch (candidate.type()) {
            case MINE_NEARBY_ORE -> 2.0;
            case PICKUP_NEARBY_ITEMS -> 1.6;
            case PLACE_NEARBY_LIGHT -> 1.3;
            case WANDER_NEAR_PLAYER -> 0.2;
        };

        // Worked example with defaults: an ore task with usefulness 0.5 at distance 96 scores 2.0
        // + 1.0 - (96 / 192) * 1.5 = 2.25; Math.max keeps the divisor at least 1.
        double distancePenalty = candidate.distanceToPlayer()
                / Math.max(1.0, (double) config.localWorkRadius());

        return typeBonus + candidate.usefulness() * 2.0 - distancePenalty * 1.5;
    }
}
