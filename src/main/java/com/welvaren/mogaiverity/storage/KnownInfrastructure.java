package com.welvaren.mogaiverity.storage;

import com.welvaren.mogaiverity.core.position.WorldPoint;

import java.util.Objects;

/**
 * A remembered infrastructure location and the tick it was last validated.
 */
public record KnownInfrastructure(InfrastructureType type, WorldPoint pos, long lastValidatedTick) {
    public KnownInfrastructure {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(pos, "pos");
        if (lastValidatedTick < 0) {
            throw new IllegalArgumentException("lastValidatedTick cannot be negative");
        }
    }
}
