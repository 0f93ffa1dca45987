/*
 * Maps a slot in 0..4 and an ItemRole to a preference weight.
 */
package com.welvaren.mogaiverity.inventory;

/** Stable slot zones for weak placement preferences. */
public final class InventoryPlacementPolicy {
    private InventoryPlacementPolicy() {
    }

    public static double preference(int slot, ItemRole role) {
        if (slot < 0 || slot >= 5) throw new IllegalArgumentException("slot must be 0..4");
        // Tools favor slot 0, buckets slot 1, and food, blocks and task resources slots 2..4; a
        // null role throws NullPointerException.
        return switch (role) {
            case TOOL -> slot == 0 ? 1.0D : 0.45D;
            case BUCKET -> slot == 1 ? 1.0D : 0.45D;
            case FOOD, BUILDING_BLOCK, TASK_RESOURCE -> slot >= 2 ? 0.85D : 0.5D;
            case OTHER -> 0.5D;
        };
    }
}
