/*
 * Treats a lava path as intended only when onGround is false and shiftKeyDown is true.
 */
package com.welvaren.mogaiverity.rescue;

public final class LavaEntryIntentPolicy {
    private LavaEntryIntentPolicy() {
    }

    public static boolean isIntentionalLavaEntry(boolean onGround, boolean shiftKeyDown, boolean trajectoryHitsLava) {
        return trajectoryHitsLava && !onGround && shiftKeyDown;
    }
}
