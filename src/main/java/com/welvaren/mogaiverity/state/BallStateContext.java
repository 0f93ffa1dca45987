package com.welvaren.mogaiverity.state;

import java.util.Objects;

/** Player-session facts that resolve a ball life state. */
public record BallStateContext(
    BallActivityMode activityMode,
    boolean playerLocallySettled,
    boolean playerNearHome,
    boolean hasHome
) {
    public BallStateContext {
        Objects.requireNonNull(activityMode, "activityMode");
    }
}
