package com.welvaren.mogaiverity.companionship;

/**
 * Pure policy for the very first Nightmare spawn in a world.
 */
public final class FirstSpawnPolicy {
    /** Key flagging that the first ball has been spawned. */
    public static final String FIRST_SPAWN_KEY = "mogaiverity:first_spawned_ball";

    private FirstSpawnPolicy() {
    }

    public static boolean shouldSpawnFirstBall(boolean hasSpawnedBefore) {
        return !hasSpawnedBefore;
    }

    /**
     * Ground is safe when it blocks motion and is not lava, fire, magma or cactus.
     */
    public static boolean isSafeSupportingGround(boolean blocksMotion, boolean isLava, boolean isFire,
            boolean isMagma, boolean isCactus) {
        if (!blocksMotion) {
            return false;
        }
        return !isLava && !isFire && !isMagma && !isCactus;
    }

    /**
     * The body and head cells must be free of collision and of fluid.
     */
    public static boolean isSafeSpawningSpace(boolean bodyBlocksMotion, boolean headBlocksMotion,
            boolean bodyInFluid, boolean headInFluid) {
        if (bodyBlocksMotion || headBlocksMotion) {
            return false;
        }
        return !bodyInFluid && !headInFluid;
    }

    /**
     * Clamps a spawn Y to at least two blocks above the build floor.
     */
    public static double clampAboveVoid(double targetY, int minBuildHeight) {
        double safeMin = minBuildHeight + 2.0;
        return Math.max(targetY, safeMin);
    }
}
