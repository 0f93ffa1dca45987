/*
 * Maps each fluid kind to an interaction: none is normal, water is distress, and lava has its own
 * LAVA_NORMAL outcome. A null kind throws.
 */
package com.welvaren.mogaiverity.environment;

public final class FluidInteractionPolicy {
    private FluidInteractionPolicy() {}
    public static FluidInteraction evaluate(FluidKind fluid) {
        return switch (fluid) { case NONE -> FluidInteraction.NORMAL; case WATER -> FluidInteraction.WATER_DISTRESS; case LAVA -> FluidInteraction.LAVA_NORMAL; };
    }
}
