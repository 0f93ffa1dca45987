/*
 * Keeps, for each infrastructure type, a list of remembered world positions, each stamped with the
 * game tick it was recorded at. remember replaces any entry at the same position, so a position
 * appears at most once per type. invalidate drops that entry, all returns a snapshot copy, and
 * nearest picks the closest entry in the same dimension within a horizontal radius.
 */
package com.welvaren.mogaiverity.storage;

import com.welvaren.mogaiverity.core.position.WorldPoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class InfrastructureMemory {
    /**
     * One list per type, created lazily on the first remember; types never remembered have no key,
     * and lookups fall back to an empty list.
     */
    private final Map<InfrastructureType, List<KnownInfrastructure>> known = new EnumMap<>(InfrastructureType.class);
    
    public void remember(InfrastructureType type, WorldPoint pos, long gameTick) { 
        if (gameTick < 0) throw new IllegalArgumentException("gameTick cannot be negative");
        List<KnownInfrastructure> list = known.computeIfAbsent(type, ignored -> new ArrayList<>());
        // Removing before adding refreshes the tick, e.g. remembering a point at tick 100 and
        // again at 250 leaves a single entry stamped 250.
        list.removeIf(entry -> entry.pos().equals(pos));
        list.add(new KnownInfrastructure(type, pos, gameTick)); 
    }
    
    public void invalidate(InfrastructureType type, WorldPoint pos) {
        List<KnownInfrastructure> list = known.get(type);
        if (list != null) {
            list.removeIf(entry -> entry.pos().equals(pos));
        }
    }
    
    public List<KnownInfrastructure> all(InfrastructureType type) { return List.copyOf(known.getOrDefault(type, List.of())); }
    
    public Optional<KnownInfrastructure> nearest(InfrastructureType type, WorldPoint from, double maxDistance) {
        if (from == null || maxDistance < 0 || Double.isNaN(maxDistance)) {
            return Optional.empty();
        }
        // Entries exactly at maxDistance still qualify, and on equal distances min keeps the
        // earlier entry in list order; a null origin or a NaN or negative radius returns empty
        // before any lookup.
        return known.getOrDefault(type, List.of()).stream()
            .filter(entry -> entry.pos().sameDimension(from))
            .filter(entry -> entry.pos().pos().horizontalDistance(from.pos()) <= maxDistance)
            .min(Comparator.comparingDouble(entry -> entry.pos().pos().horizontalDistance(from.pos())));
    }
}
