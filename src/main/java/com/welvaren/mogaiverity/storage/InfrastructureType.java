package com.welvaren.mogaiverity.storage;

/**
 * Kind of infrastructure that can be remembered.
 */
public enum InfrastructureType {
    STORAGE,
    WORKBENCH,
    FURNACE,
    WATER_SOURCE,
    INFINITE_WATER,
    FARM,
    VILLAGE
}
