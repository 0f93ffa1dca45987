/*
 * What a predicted fall path ends in, as set by PlayerTrajectoryPredictor.
 */
package com.welvaren.mogaiverity.rescue;

public enum FallInterceptKind {
    SAFE_GROUND,
    WATER_SURFACE,
    LAVA_SURFACE,
    VOID
}
