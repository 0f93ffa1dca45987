/*
 * Categories that InventoryPlacementPolicy uses to choose preferred slots.
 */
package com.welvaren.mogaiverity.inventory;

public enum ItemRole {
    TOOL,
    BUCKET,
    FOOD,
    BUILDING_BLOCK,
    TASK_RESOURCE,
    OTHER
}
