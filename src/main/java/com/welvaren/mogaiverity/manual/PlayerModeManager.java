/*
 * Reads and changes the server-wide follow mode and stopped flag held in GlobalBallState, and
 * pushes them onto the live ball. The setters act only when the actor is the recorded owner. After
 * a change, syncLoadedBall copies the owner, hue, dye tint, mode and stopped flag onto the ball
 * and saves its controller. applyOwnerControls brings a given controller in line with the state,
 * changing only the values that differ.
 */
package com.welvaren.mogaiverity.manual;

import com.welvaren.mogaiverity.companionship.FollowTier;
import com.welvaren.mogaiverity.companionship.GlobalBallManager;
import com.welvaren.mogaiverity.companionship.GlobalBallState;
import com.welvaren.mogaiverity.companionship.VerityCompanionController;
import com.welvaren.mogaiverity.companionship.VerityHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PlayerModeManager {
    public static final String GLOBAL_MODE_TAG = "mogaiverity:global_follow_mode";
    public static final String GLOBAL_STOPPED_TAG = "mogaiverity:global_stopped";

    private PlayerModeManager() {}

    public static FollowTier getGlobalMode(Player player) {
        // With no player or no server, LEVEL_TWO is returned without reading any state.
        if (player == null || player.m_20194_() == null) return FollowTier.LEVEL_TWO;
        return GlobalBallState.get(player.m_20194_()).mode();
    }

    public static boolean isGloballyStopped(Player player) {
        // The same guards apply, and a missing player or server reads as not stopped.
        return player != null && player.m_20194_() != null && GlobalBallState.get(player.m_20194_()).stopped();
    }

    public static void setGlobalMode(ServerPlayer actor, FollowTier mode) {
        if (actor == null || actor.m_20194_() == null) return;
        GlobalBallState state = GlobalBallState.get(actor.m_20194_());
        // Calls from anyone other than the owner are ignored silently and leave the state
        // unchanged.
        if (!state.isOwner(actor.m_20148_())) return;
        // The state is updated first; if no live ball is found, the change stays in
        // GlobalBallState until a controller is reconciled.
        state.setMode(mode);
        syncLoadedBall(actor, state);
    }

    public static void setStoppedState(ServerPlayer actor, boolean stopped) {
        if (actor == null || actor.m_20194_() == null) return;
        GlobalBallState state = GlobalBallState.get(actor.m_20194_());
        if (!state.isOwner(actor.m_20148_())) return;
        state.setStopped(stopped);
        syncLoadedBall(actor, state);
    }

    public static void applyOwnerControls(Player owner, VerityCompanionController controller) {
        if (owner == null || owner.m_20194_() == null || controller == null) return;
        GlobalBallState state = GlobalBallState.get(owner.m_20194_());
        if (!state.isOwner(owner.m_20148_())) return;

        // Values are compared first so unchanged settings are not reset. Force-follow is turned on
        // only when the ball goes from stopped to running.
        if (controller.getFollowTier() != state.mode()) {
            controller.setFollowTier(state.mode());
        }
        if (controller.isManualStoppedRaw() != state.stopped()) {
            controller.setStopped(state.stopped());
            if (!state.stopped()) {
                controller.setForceFollow(true);
            }
        }
    }

    private static void syncLoadedBall(ServerPlayer owner, GlobalBallState state) {
        var ball = GlobalBallManager.findLiveBall(owner.m_20194_());
        if (ball == null) return;
        VerityHelper.setOwnerUuid(ball, owner.m_20148_());
        ball.setHue(state.hue());
        // A negative dyeRgb means no dye, so the tint is cleared instead of applied.
        if (state.dyeRgb() >= 0) {
            ball.setDyeRgb(state.dyeRgb());
        } else {
            ball.clearDyeTint();
        }
        VerityCompanionController controller = VerityCompanionController.get(ball);
        // Unlike applyOwnerControls, this sets both values without comparing, and it forces follow
        // whenever the ball is not stopped.
        controller.setFollowTier(state.mode());
        controller.setStopped(state.stopped());
        if (!state.stopped()) {
            controller.setForceFollow(true);
        }
        // Writes the controller's settings into the ball's persistent data after all changes.
        controller.saveToPersistentData();
    }
}
