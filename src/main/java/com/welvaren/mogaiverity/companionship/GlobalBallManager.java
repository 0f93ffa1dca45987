/*
 * Enforces a single server-wide companion ball with one owner, both held in GlobalBallState.
 * claimOwner is the central step: on an owner change it snapshots the live ball, records the new
 * owner, and retags every loaded ball item. It then pushes owner, colour, follow mode and stopped
 * flag onto the live ball. Logout, join and manual claims decide who should own the ball and call
 * claimOwner. When no live ball and no owned ball item is found in online players' inventories,
 * ender chests or dropped items, they spawn one from the stored snapshot beside the owner.
 * reconcilePlayerBallItems trims one player's ball items to at most one, or to none while a live
 * ball exists.
 */
package com.welvaren.mogaiverity.companionship;

import com.welvaren.mogaiverity.rescue.RescueFootholdHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;

import eldalia.verity.entity.custom.VerityEntity;

public final class GlobalBallManager {
    private GlobalBallManager() {
    }

    public static VerityEntity findLiveBall(MinecraftServer server) {
        return GlobalBallChunkLoader.getTrackedBall(server);
    }

    /**
     * Online players that pass the m_20310_(2) check form the pool, and the others are used only
     * if none pass. A null excluded skips nobody. With two passing players and three others, for
     * example, the result is one of the two, chosen at random by the shuffle.
     */
    public static ServerPlayer chooseOnlineOwner(MinecraftServer server, UUID excluded) {
        if (server == null) {
            return null;
        }
        List<ServerPlayer> admins = new ArrayList<>();
        List<ServerPlayer> others = new ArrayList<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (excluded != null && excluded.equals(player.m_20148_())) {
                continue;
            }
            if (player.m_20310_(2)) {
                admins.add(player);
            } else {
                others.add(player);
            }
        }
        List<ServerPlayer> pool = !admins.isEmpty() ? admins : others;
        if (pool.isEmpty()) {
            return null;
        }
        Collections.shuffle(pool);
        return pool.get(0);
    }

    /**
     * Needs the caller to pass m_20310_(2) and refuses while a death-return lock is set. The ball
     * is spawned only if the owner changed and no ball exists anywhere, so re-claiming as the
     * current owner returns false and spawns nothing.
     */
    public static boolean claimFromManual(ServerPlayer player) {
        if (player == null || player.m_20194_() == null || !player.m_20310_(2)) {
            return false;
        }
        GlobalBallState state = GlobalBallState.get(player.m_20194_());
        if (state.hasDeathReturnLock()) {
            return false;
        }
        boolean changed = claimOwner(player, true);
        if (changed && findLiveBall(player.m_20194_()) == null && !hasAnyRealBallItemLoaded(player.m_20194_())) {
            materializeSnapshotBeside(player);
        }
        return changed;
    }

    public static boolean claimOwner(ServerPlayer player, boolean teleportOnChange) {
        if (player == null || player.m_20194_() == null) {
            return false;
        }
        MinecraftServer server = player.m_20194_();
        GlobalBallState state = GlobalBallState.get(server);
        UUID oldOwner = state.owner();
        // changed is true when there was no previous owner or the UUID differs.
        boolean changed = oldOwner == null || !oldOwner.equals(player.m_20148_());

        VerityEntity live = findLiveBall(server);
        // The live ball is snapshotted before state.claimOwner, and only on an owner change.
        if (live != null && changed) {
            state.setSnapshot(VerityHelper.createStackFromVerity(live));
        }
        state.claimOwner(player);
        rewriteLoadedBallItemsOwner(server, player.m_20148_());

        if (live != null) {
            // The teleport happens only when the owner actually changed. live is reassigned
            // because syncLiveBallToState can return a different instance, and that instance is
            // the one whose data gets saved.
            live = syncLiveBallToState(live, player, state, teleportOnChange && changed);
            if (live != null) {
                VerityCompanionController.get(live).saveToPersistentData();
            }
        }
        return changed;
    }

    public static void handleOwnerLogout(ServerPlayer departing) {
        if (departing == null || departing.m_20194_() == null) {
            return;
        }
        MinecraftServer server = departing.m_20194_();
        GlobalBallState state = GlobalBallState.get(server);
        // Ownership is left unchanged unless the departing player owns the ball and another player
        // is online to take it.
        if (!state.isOwner(departing.m_20148_())) {
            return;
        }
        ServerPlayer replacement = chooseOnlineOwner(server, departing.m_20148_());
        if (replacement == null) {
            return;
        }

        VerityEntity live = findLiveBall(server);
        // With no live ball, the departing player's ball item is taken out of their inventory and
        // into the snapshot. It is therefore not counted by hasAnyRealBallItemLoaded below, and it
        // gets respawned beside the replacement.
        if (live == null) {
            ItemStack carried = takeCanonicalBallItem(departing);
            if (!carried.m_41619_()) {
                state.setSnapshot(carried);
            }
        }
        claimOwner(replacement, true);
        if (findLiveBall(server) == null && !hasAnyRealBallItemLoaded(server)) {
            materializeSnapshotBeside(replacement);
        }
    }

    public static void ensureOnlineOwner(ServerPlayer justJoined) {
        if (justJoined == null || justJoined.m_20194_() == null) {
            return;
        }
        MinecraftServer server = justJoined.m_20194_();
        GlobalBallState state = GlobalBallState.get(server);
        UUID current = state.owner();
        // Nothing is done while a death-return lock is set, or while the recorded owner is still
        // found in the player list.
        if (state.hasDeathReturnLock()) {
            return;
        }
        if (current != null && server.m_6846_().m_11259_(current) != null) {
            return;
        }
        // The replacement is picked from all online players, so the player who just joined is not
        // favoured. A respawn also needs everCreated and a stored snapshot.
        ServerPlayer replacement = chooseOnlineOwner(server, null);
        if (replacement != null) {
            claimOwner(replacement, true);
            if (state.everCreated() && findLiveBall(server) == null && !hasAnyRealBallItemLoaded(server) && state.hasSnapshot()) {
                materializeSnapshotBeside(replacement);
            }
        }
    }

    /**
     * Returns its input untouched if any argument is null. When the ball's level differs from the
     * owner's, the result of m_5489_ replaces ball only if it is a VerityEntity, so callers must
     * use the returned instance. Force-follow is set only when the state is not stopped.
     */
    public static VerityEntity syncLiveBallToState(VerityEntity ball, ServerPlayer owner, GlobalBallState state, boolean teleport) {
        if (ball == null || owner == null || state == null) {
            return ball;
        }
        if (ball.m_9236_() != owner.m_284548_()) {
            Entity moved = ball.m_5489_(owner.m_284548_());
            if (moved instanceof VerityEntity movedBall) {
                ball = movedBall;
            }
        }
        VerityHelper.setOwnerUuid(ball, owner.m_20148_());
        applyGlobalColor(ball, state);
        VerityCompanionController controller = VerityCompanionController.get(ball);
        controller.setFollowTier(state.mode());
        controller.setStopped(state.stopped());
        if (!state.stopped()) {
            controller.setForceFollow(true);
        }
        ball.m_21573_().m_26573_();
        if (teleport) {
            teleportBeside(ball, owner);
        }
        return ball;
    }

    private static void applyGlobalColor(VerityEntity ball, GlobalBallState state) {
        ball.setHue(state.hue());
        // A negative dyeRgb means no dye, so -1 clears the tint while 0x00FF00 would be applied.
        if (state.dyeRgb() >= 0) {
            ball.setDyeRgb(state.dyeRgb());
        } else {
            ball.clearDyeTint();
        }
    }

    /**
     * Places the ball on the foothold that RescueFootholdHelper finds near the owner, using
     * argument 3, and centres it on the block with +0.5. Without one, the ball goes one block
     * along x from the owner's exact position.
     */
    public static void teleportBeside(VerityEntity ball, ServerPlayer owner) {
        ServerLevel level = owner.m_284548_();
        BlockPos anchor = owner.m_20183_();
        BlockPos safe = RescueFootholdHelper.findSafeFoothold(level, anchor, 3);
        if (safe != null) {
            ball.m_6021_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);
        } else {
            ball.m_6021_(owner.m_20185_() + 1.0, owner.m_20186_(), owner.m_20189_());
        }
        ball.m_146922_(owner.m_146908_());
        ball.m_20334_(0, 0, 0);
        ball.m_21573_().m_26573_();
    }

    /**
     * Only players in the server's player list and item entities in loaded levels are checked, and
     * the method returns on the first owned ball stack.
     */
    public static boolean hasAnyRealBallItemLoaded(MinecraftServer server) {
        if (server == null) {
            return false;
        }
        for (ServerPlayer holder : server.m_6846_().m_11314_()) {
            for (int i = 0; i < holder.m_150109_().m_6643_(); i++) {
                ItemStack stack = holder.m_150109_().m_8020_(i);
                if (isRealBallStack(stack)) {
                    return true;
                }
            }
            PlayerEnderChestContainer ender = holder.m_36327_();
            for (int i = 0; i < ender.m_6643_(); i++) {
                if (isRealBallStack(ender.m_8020_(i))) {
                    return true;
                }
            }
        }
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof ItemEntity item && isRealBallStack(item.m_32055_())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A Verity item with no owner set does not count as a real ball.
     */
    private static boolean isRealBallStack(ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && VerityHelper.isVerityItem(stack)
                && VerityHelper.getStackOwner(stack) != null;
    }

    /**
     * Clears only the first owned ball stack, searching the inventory before the ender chest, and
     * returns a copy of it. It returns the empty stack if there is none.
     */
    private static ItemStack takeCanonicalBallItem(ServerPlayer holder) {
        for (int i = 0; i < holder.m_150109_().m_6643_(); i++) {
            ItemStack stack = holder.m_150109_().m_8020_(i);
            if (isRealBallStack(stack)) {
                holder.m_150109_().m_6836_(i, ItemStack.f_41583_);
                holder.m_150109_().m_6596_();
                return stack.m_41777_();
            }
        }
        PlayerEnderChestContainer ender = holder.m_36327_();
        for (int i = 0; i < ender.m_6643_(); i++) {
            ItemStack stack = ender.m_8020_(i);
            if (isRealBallStack(stack)) {
                ender.m_6836_(i, ItemStack.f_41583_);
                ender.m_6596_();
                return stack.m_41777_();
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Covers the same places as hasAnyRealBallItemLoaded and changes the owner on the stacks in
     * place.
     */
    private static void rewriteLoadedBallItemsOwner(MinecraftServer server, UUID owner) {
        if (server == null || owner == null) {
            return;
        }
        for (ServerPlayer holder : server.m_6846_().m_11314_()) {
            for (int i = 0; i < holder.m_150109_().m_6643_(); i++) {
                ItemStack stack = holder.m_150109_().m_8020_(i);
                if (isRealBallStack(stack)) {
                    VerityHelper.setStackOwner(stack, owner);
                }
            }
            PlayerEnderChestContainer ender = holder.m_36327_();
            for (int i = 0; i < ender.m_6643_(); i++) {
                ItemStack stack = ender.m_8020_(i);
                if (isRealBallStack(stack)) {
                    VerityHelper.setStackOwner(stack, owner);
                }
            }
        }
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof ItemEntity item && isRealBallStack(item.m_32055_())) {
                    VerityHelper.setStackOwner(item.m_32055_(), owner);
                }
            }
        }
    }

    /**
     * With no global owner nothing changes. While a live ball exists, every owned ball item is
     * removed. Otherwise the first one found is kept, retagged with the global owner and colour,
     * and saved as the snapshot, and any later ones are cleared. For example, with balls in slots
     * 3 and 7 and one in the ender chest, only slot 3 survives.
     */
    public static void reconcilePlayerBallItems(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) {
            return;
        }
        GlobalBallState state = GlobalBallState.get(player.m_20194_());
        UUID globalOwner = state.owner();
        if (globalOwner == null) {
            return;
        }
        boolean liveExists = findLiveBall(player.m_20194_()) != null;
        boolean keptOne = false;
        
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (isRealBallStack(stack)) {
                if (!liveExists && !keptOne) {
                    VerityHelper.setStackOwner(stack, globalOwner);
                    VerityHelper.applyStackColor(stack, state.hue(), state.dyeRgb());
                    state.setSnapshot(stack);
                    keptOne = true;
                } else {
                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                }
            }
        }
        player.m_150109_().m_6596_();
        
        PlayerEnderChestContainer ender = player.m_36327_();
        for (int i = 0; i < ender.m_6643_(); i++) {
            ItemStack stack = ender.m_8020_(i);
            if (isRealBallStack(stack)) {
                if (!liveExists && !keptOne) {
                    VerityHelper.setStackOwner(stack, globalOwner);
                    VerityHelper.applyStackColor(stack, state.hue(), state.dyeRgb());
                    state.setSnapshot(stack);
                    keptOne = true;
                } else {
                    ender.m_6836_(i, ItemStack.f_41583_);
                }
            }
        }
        ender.m_6596_();
    }

    /**
     * An existing live ball is returned instead of spawning a second one.
     */
    public static VerityEntity materializeSnapshotBeside(ServerPlayer owner) {
        if (owner == null || owner.m_20194_() == null) {
            return null;
        }
        MinecraftServer server = owner.m_20194_();
        if (findLiveBall(server) != null) {
            return findLiveBall(server);
        }
        GlobalBallState state = GlobalBallState.get(server);
        ItemStack snapshot = state.snapshot();
        // An empty state snapshot falls back to MainBallSnapshotStore, and the method returns null
        // if that is empty too.
        if (snapshot.m_41619_()) {
            snapshot = MainBallSnapshotStore.loadOrDefault(owner);
        }
        if (snapshot.m_41619_()) {
            return null;
        }
        VerityHelper.setStackOwner(snapshot, owner.m_20148_());
        EntityType<VerityEntity> type = VerityHelper.getVerityEntityType();
        VerityEntity ball = type != null ? type.m_20615_(owner.m_284548_()) : null;
        if (ball == null) {
            return null;
        }
        VerityHelper.applyStackDataToVerity(snapshot, ball, owner);
        VerityHelper.setOwnerUuid(ball, owner.m_20148_());
        applyGlobalColor(ball, state);
        // Uses the same placement rule as teleportBeside.
        BlockPos safe = RescueFootholdHelper.findSafeFoothold(owner.m_284548_(), owner.m_20183_(), 3);
        if (safe != null) {
            ball.m_7678_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5, owner.m_146908_(), 0f);
        } else {
            ball.m_7678_(owner.m_20185_() + 1.0, owner.m_20186_(), owner.m_20189_(), owner.m_146908_(), 0f);
        }
        // The controller settings and markCreated are applied only if the level accepted the
        // entity. A failed add returns null and leaves everCreated untouched, and
        // ensureOnlineOwner checks that flag before respawning.
        if (owner.m_284548_().m_7967_(ball)) {
            VerityCompanionController controller = VerityCompanionController.get(ball);
            controller.setFollowTier(state.mode());
            controller.setStopped(state.stopped());
            if (!state.stopped()) {
                controller.setForceFollow(true);
            }
            controller.saveToPersistentData();
            state.markCreated();
            return ball;
        }
        return null;
    }
}
