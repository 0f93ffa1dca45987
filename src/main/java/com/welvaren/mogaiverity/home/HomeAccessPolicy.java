/*
 * Immutable flag for whether the player home may be used. Both modifiers return new instances
 * whatever the current value, so no call changes an existing policy.
 */
package com.welvaren.mogaiverity.home;

public record HomeAccessPolicy(boolean allowPlayerHome) {
    public static HomeAccessPolicy defaults() {
        return new HomeAccessPolicy(true);
    }

    public HomeAccessPolicy denyPlayerHome() {
        return new HomeAccessPolicy(false);
    }

    public HomeAccessPolicy allowPlayerHomeAgain() {
        return new HomeAccessPolicy(true);
    }
}
