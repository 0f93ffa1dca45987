/*
 * Picks a life state from the activity mode, then from whether the player is settled and, for
 * local follow, whether a home exists and the player is near it.
 */
package com.welvaren.mogaiverity.state;

/** Stateless owner of the life-state policy. */
public final class BallStateResolver {
    private BallStateResolver() {}

    public static BallLifeState resolve(BallStateContext context) {
        return switch (context.activityMode()) {
            case CLOSE_FOLLOW -> context.playerLocallySettled()
                ? BallLifeState.FOLLOW_CLOSE_LOCAL
                : BallLifeState.FOLLOW_TRAVEL;
            // Settlement is tested before home, so an unsettled player yields FOLLOW_TRAVEL even
            // when standing next to home.
            case LOCAL_FOLLOW -> !context.playerLocallySettled()
                ? BallLifeState.FOLLOW_TRAVEL
                : context.hasHome() && context.playerNearHome()
                    ? BallLifeState.FOLLOW_HOME_LOCAL
                    : BallLifeState.FOLLOW_LOCAL;
            // Free roam ignores the player's settlement and position.
            case FREE_ROAM -> context.hasHome()
                ? BallLifeState.INDEPENDENT_HOME
                : BallLifeState.INDEPENDENT_BOOTSTRAP;
        };
    }
}
