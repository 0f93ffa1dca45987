/*
 * Immutable description of a home: a center, up to three optional points in the same dimension,
 * and four nested radii. zoneOf sorts a point into rings by horizontal distance,
 * withinActivityLimit tests the outermost radius, and homeAffinity turns distance into a weight
 * from 0 to 1. The with methods return validated copies. A point in another dimension counts as
 * outside, has zero affinity, and is beyond the limit.
 */
package com.welvaren.mogaiverity.home;

import com.welvaren.mogaiverity.core.position.BlockPoint;
import com.welvaren.mogaiverity.core.position.WorldPoint;

import java.util.Objects;
import java.util.Optional;

/**
 * Home as an information anchor.
 *
 * <p>It stores where home is and which zones are meaningful around it.
 */
public final class HomeAnchor {
    private final WorldPoint center;
    private final WorldPoint entrance;
    private final WorldPoint storage;
    private final WorldPoint safeSpot;

    private final int coreRadius;
    private final int livingRadius;
    private final int workRadius;
    private final int activityLimitRadius;

    public HomeAnchor(
            WorldPoint center,
            WorldPoint entrance,
            WorldPoint storage,
            WorldPoint safeSpot,
            int coreRadius,
            int livingRadius,
            int workRadius,
            int activityLimitRadius
    ) {
        this.center = Objects.requireNonNull(center, "center");
        // Optional points may be null, and non-null ones in another dimension are rejected, so the
        // Optional getters never return a cross-dimension point.
        this.entrance = validateSameDimension(center, entrance, "entrance");
        this.storage = validateSameDimension(center, storage, "storage");
        this.safeSpot = validateSameDimension(center, safeSpot, "safeSpot");

        // The radii must be ordered, which lets zoneOf test them innermost first and stop at the
        // first match.
        if (coreRadius < 0
                || livingRadius < coreRadius
                || workRadius < livingRadius
                || activityLimitRadius < workRadius) {
            throw new IllegalArgumentException(
                    "home radii must satisfy 0 <= core <= living <= work <= activityLimit"
            );
        }

        this.coreRadius = coreRadius;
        this.livingRadius = livingRadius;
        this.workRadius = workRadius;
        this.activityLimitRadius = activityLimitRadius;
    }

    /**
     * Default radii are 32, 96, 192 and 3000, with no entrance, storage or safe spot.
     */
    public static HomeAnchor defaults(WorldPoint center) {
        return new HomeAnchor(center, null, null, null, 32, 96, 192, 3_000);
    }

    private static WorldPoint validateSameDimension(WorldPoint center, WorldPoint value, String name) {
        if (value != null && !center.sameDimension(value)) {
            throw new IllegalArgumentException(name + " must be in the same dimension as home center");
        }
        return value;
    }

    public WorldPoint center() {
        return center;
    }

    public Optional<WorldPoint> entrance() {
        return Optional.ofNullable(entrance);
    }

    public Optional<WorldPoint> storage() {
        return Optional.ofNullable(storage);
    }

    public Optional<WorldPoint> safeSpot() {
        return Optional.ofNullable(safeSpot);
    }

    public int coreRadius() {
        return coreRadius;
    }

    public int livingRadius() {
        return livingRadius;
    }

    public int workRadius() {
        return workRadius;
    }

    public int activityLimitRadius() {
        return activityLimitRadius;
    }

    /**
     * Example with defaults: a point 50 blocks away horizontally fails the 32 core test and passes
     * 96, so it is LIVING. Points beyond the work radius are OUTSIDE even while still within the
     * activity limit, and null is OUTSIDE too.
     */
    public HomeZone zoneOf(WorldPoint point) {
        if (point == null || !center.sameDimension(point)) return HomeZone.OUTSIDE;

        double distance = center.pos().horizontalDistance(point.pos());

        if (distance <= coreRadius) return HomeZone.CORE;
        if (distance <= livingRadius) return HomeZone.LIVING;
        if (distance <= workRadius) return HomeZone.WORK;
        return HomeZone.OUTSIDE;
    }

    public boolean withinActivityLimit(WorldPoint point) {
        return point != null
                && center.sameDimension(point)
                && center.pos().horizontalDistance(point.pos()) <= activityLimitRadius;
    }

    /**
     * Closeness to home in [0, 1]: 1 at the center, falling linearly to 0 at the
     * work radius and beyond, or in another dimension.
     */
    public double homeAffinity(WorldPoint point) {
        if (point == null || !center.sameDimension(point)) return 0.0;
        double distance = center.pos().horizontalDistance(point.pos());
        // Example: at distance 48 with work radius 192, affinity is 1 - 48 / 192 = 0.75.
        if (distance >= workRadius) return 0.0;
        return 1.0 - distance / Math.max(1.0, (double) workRadius);
    }

    /**
     * Each with method places the new point in the center's dimension, so it passes the
     * same-dimension check, and keeps the other two points as they are.
     */
    public HomeAnchor withEntrance(BlockPoint pos) {
        return copyWith(new WorldPoint(center.dimensionId(), pos), storage, safeSpot);
    }

    public HomeAnchor withStorage(BlockPoint pos) {
        return copyWith(entrance, new WorldPoint(center.dimensionId(), pos), safeSpot);
    }

    public HomeAnchor withSafeSpot(BlockPoint pos) {
        return copyWith(entrance, storage, new WorldPoint(center.dimensionId(), pos));
    }

    /**
     * Builds the copy through the public constructor, so it is validated again with the same
     * center and radii.
     */
    private HomeAnchor copyWith(WorldPoint newEntrance, WorldPoint newStorage, WorldPoint newSafeSpot) {
        return new HomeAnchor(
                center,
                newEntrance,
                newStorage,
                newSafeSpot,
                coreRadius,
                livingRadius,
                workRadius,
                activityLimitRadius
        );
    }
}
