package com.welvaren.mogaiverity.companionship;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import eldalia.verity.entity.custom.VerityEntity;

public class VerityCompanionController {

    private final VerityEntity verity;
    private final AffectionState affection = new AffectionState();
    private FollowTier currentFollowTier = FollowTier.LEVEL_TWO;

    /* ─── Follow state ─────────────────────────────────────────────────── */
    private boolean isStopped = false;

    /* ─── Verity's backpack ────────────────────────────────────────────── */
    private final VerityInventory inventory;

    private LostHelpPolicy.DistressPhase distressPhase = LostHelpPolicy.DistressPhase.IDLE;
    private int distressRoundTicksElapsed = 0;
    private long consecutiveOver36Ticks = 0;
    private boolean pendingLostInWater = false;
    private long lastNegativeAffectionTick = 0;

    /* ─── Imitation state ──────────────────────────────────────────────── */
    private PlayerObservationRecord pendingImitationObservation = null;
    private PlayerObservationRecord imitationJobObservation = null;
    private long lastImitationCheckTick = -1;
    private long nextImitationAttemptTick = -1;
    private long imitationCooldownUntilTick = 0;
    private String lastImitationResult = "never";
    private BlockPos imitationTarget = null;
    private ObservedPlayerAction imitationAction = ObservedPlayerAction.NONE;
    private int imitationActionTicks = 0;
    private int imitationTravelTicks = 0;
    private BlockPos imitationFailedTarget = null;
    private long imitationFailedTargetUntilTick = -1;
    private static final int IMITATION_ACTION_TICKS = 10;

    /* ─── High-value watch state ───────────────────────────────────────── */
    /** Ore block currently being watched; null if not watching. */
    private BlockPos watchTarget = null;
    private boolean watchApproaches = false;
    private double preferredWatchDistance = 4.5;
    /** While positive, Verity looks back at the owner instead of the watched block. */
    private int gazeReturnTicksRemaining = 0;

    /* ─── Zombie avoidance state ───────────────────────────────────────── */
    private int damageFleeTicks = 0;

    // Owner watch: detect block the owner was looking at
    private boolean tickHighValueWatch(Player owner, ServerLevel level) {
        // Check what block the owner is looking at (raycast, every 10 ticks)
        if (verity.f_19797_ % 10 == 0) {
            net.minecraft.world.phys.HitResult hit = owner.m_19907_(8.0, 1.0f, false);
            if (hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
                var bhr = (net.minecraft.world.phys.BlockHitResult) hit;
                BlockPos hitPos = bhr.m_82425_();
                BlockState st = level.m_8055_(hitPos);
                if (st.m_204336_(net.minecraftforge.common.Tags.Blocks.ORES_DIAMOND)
                        || st.m_204336_(net.minecraftforge.common.Tags.Blocks.ORES_EMERALD)) {
                    // Only start a new watch if this is a different block
                    if (watchTarget == null || !watchTarget.equals(hitPos)) {
                        watchTarget = hitPos.m_7949_();
                        watchApproaches = true;
                        preferredWatchDistance = WatchAffinityPolicy.preferredWatchDistance(
                                affection.value());
                    }
                    recordObservation(ObservedPlayerAction.WATCH_HIGH_VALUE_ORE,
                            hitPos, st, level.m_46467_());
                }
            }
        }

        if (watchTarget == null) return false;

        BlockState ts = level.m_8055_(watchTarget);
        if (!ts.m_204336_(net.minecraftforge.common.Tags.Blocks.ORES_DIAMOND)
                && !ts.m_204336_(net.minecraftforge.common.Tags.Blocks.ORES_EMERALD)) {
            // Block changed — stop watching
            watchTarget = null;
            watchApproaches = false;
            syncNativeFollowOwner();
            return false;
        }

        // Enforce pet activity radius
        double maxRadius = Math.max(
                8.0,
                FollowActivityRangePolicy.activityRadius(currentFollowTier));
        if (owner.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(watchTarget))
                > maxRadius * maxRadius) {
            watchTarget = null;
            watchApproaches = false;
            syncNativeFollowOwner();
            return false;
        }

        if (watchApproaches) {
            verity.setOwnerUUID(null);
            double distanceToOwner = verity.m_20270_(owner);
            if (distanceToOwner > preferredWatchDistance + 0.5) {
                moveVerityTo(owner, 1.05);
            }
        }

        verity.setGazeLocked(true);
        if (gazeReturnTicksRemaining > 0) {
            verity.m_21563_().m_24960_(owner, 8.0f, 8.0f);
        } else {
            verity.m_21563_().m_24950_(
                    watchTarget.m_123341_() + 0.5,
                    watchTarget.m_123342_() + 0.5,
                    watchTarget.m_123343_() + 0.5,
                    8.0f, 8.0f);
        }
        return true;
    }

    private boolean tickImitation(Player owner, ServerLevel level) {
        long now = level.m_46467_();

        if (imitationTarget != null) {
            BlockState target = level.m_8055_(imitationTarget);
            double maxRadius = FollowActivityRangePolicy.activityRadius(currentFollowTier);
            if (maxRadius <= 0.0
                    || owner.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(imitationTarget))
                            > maxRadius * maxRadius
                    || !matchesObservedAction(level, imitationTarget, target,
                            imitationAction, true)) {
                level.m_6801_(verity.m_19879_(), imitationTarget, -1);
                lastImitationResult = "aborted-invalid-target";
                imitationTarget = null;
                imitationAction = ObservedPlayerAction.NONE;
                imitationActionTicks = 0;
                imitationTravelTicks = 0;
                nextImitationAttemptTick = now + 10L;
                clearDisplayedTool();
                syncNativeFollowOwner();
                return false;
            }

            displayToolForAction(target, imitationAction);
            verity.m_21563_().m_24950_(
                    imitationTarget.m_123341_() + 0.5,
                    imitationTarget.m_123342_() + 0.5,
                    imitationTarget.m_123343_() + 0.5, 8.0f, 8.0f);

            if (verity.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(imitationTarget)) > 4.0) {
                imitationTravelTicks++;
                moveVerityTo(
                        imitationTarget.m_123341_() + 0.5,
                        imitationTarget.m_123342_(),
                        imitationTarget.m_123343_() + 0.5,
                        1.1);
                boolean unreachable = imitationTravelTicks >= 160
                        || (imitationTravelTicks >= 40
                        && verity.m_21573_().m_26571_());
                if (unreachable) {
                    imitationFailedTarget = imitationTarget.m_7949_();
                    imitationFailedTargetUntilTick = now + 200L;
                    lastImitationResult = "aborted-unreachable:" + imitationAction.name();
                    imitationTarget = null;
                    imitationAction = ObservedPlayerAction.NONE;
                    imitationActionTicks = 0;
                    imitationTravelTicks = 0;
                    nextImitationAttemptTick = now + 10L;
                    clearDisplayedTool();
                    syncNativeFollowOwner();
                    return false;
                }
                return true;
            }

            imitationTravelTicks = 0;
            imitationActionTicks++;
            int crackStage = Math.min(9, Math.max(0, imitationActionTicks - 1));
            level.m_6801_(verity.m_19879_(), imitationTarget, crackStage);
            if (imitationActionTicks >= IMITATION_ACTION_TICKS) {
                BlockPos completedTarget = imitationTarget;
                ObservedPlayerAction completedAction = imitationAction;
                boolean broke = breakObservedTarget(
                        level, completedTarget, target, completedAction);
                level.m_6801_(verity.m_19879_(), completedTarget, -1);
                if (broke) {
                    lastImitationResult = "success:" + completedAction.name();
                } else {
                    lastImitationResult = "failed-break:" + completedAction.name();
                }
                imitationTarget = null;
                imitationAction = ObservedPlayerAction.NONE;
                imitationActionTicks = 0;
                imitationTravelTicks = 0;
                clearDisplayedTool();
                syncNativeFollowOwner();
                if (broke) {
                    imitationJobObservation = null;
                    nextImitationAttemptTick = -1L;
                } else {
                    imitationFailedTarget = completedTarget.m_7949_();
                    imitationFailedTargetUntilTick = now + 200L;
                    nextImitationAttemptTick = now + 20L;
                }
            }
            return true;
        }

        if (imitationJobObservation != null) {
            var job = imitationJobObservation;
            if (!job.isRecent(now, 600L)) {
                imitationJobObservation = null;
                nextImitationAttemptTick = -1L;
                lastImitationResult = "accepted-expired-no-target:" + job.action().name();
                return false;
            }
            if (now < nextImitationAttemptTick) return false;
            if (lastImitationCheckTick >= job.time() && now - lastImitationCheckTick < 40) {
                return false;
            }
            lastImitationCheckTick = now;
            BlockPos target = findImitationTarget(level, owner, job);
            if (target == null) {
                lastImitationResult = "accepted-no-target:" + job.action().name();
                nextImitationAttemptTick = now + 40L;
                return false;
            }
            imitationTarget = target;
            imitationAction = job.action();
            imitationActionTicks = 0;
            imitationTravelTicks = 0;
            nextImitationAttemptTick = -1L;
            verity.setOwnerUUID(null);
            lastImitationResult = "started:" + job.action().name();
            return true;
        }

        var obs = pendingImitationObservation;
        if (obs == null) return false;
        pendingImitationObservation = null;
        lastImitationCheckTick = now;
        imitationCooldownUntilTick = now + 2400;
        nextImitationAttemptTick = -1L;

        if (!ImitationPolicy.canImitate(currentFollowTier, obs.action())) {
            lastImitationResult = "decision-ineligible:" + obs.action().name();
            return false;
        }
        boolean grass = obs.action() == ObservedPlayerAction.BREAK_GRASS;
        String probabilityId = grass ? "work.grass" : "work.imitate";
        double nativeImitationChance = grass
                ? ImitationPolicy.chance(affection.value(), 1.0)
                : 1.0;
        if (!rollBehaviorProbability(probabilityId, nativeImitationChance)) {
            lastImitationResult = "decision-no:" + obs.action().name();
            return false;
        }

        imitationJobObservation = obs;
        BlockPos target = findImitationTarget(level, owner, obs);
        if (target == null) {
            lastImitationResult = "accepted-no-target:" + obs.action().name();
            nextImitationAttemptTick = now + 40L;
            return false;
        }
        imitationTarget = target;
        imitationAction = obs.action();
        imitationActionTicks = 0;
        imitationTravelTicks = 0;
        verity.setOwnerUUID(null);

        lastImitationResult = "started:" + obs.action().name();
        return true;
    }

    private BlockPos findImitationTarget(ServerLevel level, Player owner,
                                          PlayerObservationRecord obs) {
        int radius = (int) FollowActivityRangePolicy.activityRadius(currentFollowTier);
        if (radius <= 0) return null;
        BlockPos source = obs.pos();
        BlockPos[] adjacent = {
                source.m_122012_(), source.m_122019_(), source.m_122029_(),
                source.m_122024_(), source.m_7494_(), source.m_7495_()
        };
        for (BlockPos candidate : adjacent) {
            if (isTemporarilyFailedImitationTarget(candidate, level.m_46467_())) continue;
            if (owner.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(candidate))
                    > radius * radius) continue;
            if (matchesObservedAction(level, candidate, level.m_8055_(candidate),
                    obs.action(), true)) {
                return candidate.m_7949_();
            }
        }
        int scanRadius = Math.min(radius, 8);
        for (int dist = 2; dist <= scanRadius; dist++) {
            for (int dy = -Math.min(4, dist); dy <= Math.min(4, dist); dy++) {
                for (int dx = -dist; dx <= dist; dx++) {
                    for (int dz = -dist; dz <= dist; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != dist) continue;
                        BlockPos candidate = source.m_7918_(dx, dy, dz);
                        if (isTemporarilyFailedImitationTarget(candidate, level.m_46467_())) {
                            continue;
                        }
                        if (owner.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(candidate))
                                > radius * radius) continue;
                        BlockState state = level.m_8055_(candidate);
                        if (matchesObservedAction(level, candidate, state, obs.action(), true)) {
                            return candidate.m_7949_();
                        }
                    }
                }
            }
        }
        return null;
    }

    private boolean isTemporarilyFailedImitationTarget(BlockPos pos, long now) {
        if (imitationFailedTarget == null) return false;
        if (now >= imitationFailedTargetUntilTick) {
            imitationFailedTarget = null;
            imitationFailedTargetUntilTick = -1L;
            return false;
        }
        return imitationFailedTarget.equals(pos);
    }

    private boolean matchesObservedAction(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            ObservedPlayerAction action,
            boolean requireTool
    ) {
        if (state == null || state.m_60795_() || action == null) return false;
        return switch (action) {
            case CHOP_TREE -> state.m_204336_(net.minecraft.tags.BlockTags.f_13106_)
                    && looksLikeNaturalTree(level, pos)
                    && (!requireTool || canHarvestObservedBlock(state));
            case MINE_EXPOSED_COAL ->
                    state.m_204336_(net.minecraftforge.common.Tags.Blocks.ORES_COAL)
                            && isExposed(level, pos)
                            && (!requireTool || canHarvestObservedBlock(state));
            case MINE_EXPOSED_IRON ->
                    state.m_204336_(net.minecraftforge.common.Tags.Blocks.ORES_IRON)
                            && isExposed(level, pos)
                            && (!requireTool || canHarvestObservedBlock(state));
            case BREAK_GRASS -> state.m_60713_(net.minecraft.world.level.block.Blocks.f_50034_)
                    || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50359_)
                    || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50035_)
                    || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50360_);
            case WATCH_HIGH_VALUE_ORE, NONE -> false;
        };
    }

    private boolean isExposed(ServerLevel level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (level.m_8055_(pos.m_121945_(d)).m_60795_()) return true;
        }
        return false;
    }

    private boolean looksLikeNaturalTree(ServerLevel level, BlockPos logPos) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = 0; dy <= 5; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos p = logPos.m_7918_(dx, dy, dz);
                    if (level.m_8055_(p).m_204336_(net.minecraft.tags.BlockTags.f_13035_)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void displayToolForAction(BlockState target, ObservedPlayerAction action) {
        int slot = switch (action) {
            case CHOP_TREE,
                    MINE_EXPOSED_COAL,
                    MINE_EXPOSED_IRON -> findToolForDrops(target);
            default -> -1;
        };
        if (slot >= 0) {
            verity.m_8061_(EquipmentSlot.MAINHAND, inventory.m_8020_(slot).m_41777_());
        } else {
            clearDisplayedTool();
        }
    }

    private void clearDisplayedTool() {
        if (!verity.m_21205_().m_41619_()) {
            verity.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        }
    }

    private int findToolForDrops(BlockState target) {
        if (target == null || target.m_60795_()) return -1;
        int bestSlot = -1;
        float bestSpeed = 1.0f;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.m_41619_()) continue;
            if (target.m_60834_() && !stack.m_41735_(target)) continue;
            float speed = stack.m_41691_(target);
            if (bestSlot < 0 || speed > bestSpeed) {
                bestSlot = slot;
                bestSpeed = speed;
            }
        }
        return bestSlot;
    }

    private boolean canHarvestObservedBlock(BlockState target) {
        return target != null
                && !target.m_60795_()
                && (!target.m_60834_() || findToolForDrops(target) >= 0);
    }

    private boolean breakObservedTarget(
            ServerLevel level,
            BlockPos pos,
            BlockState expected,
            ObservedPlayerAction action
    ) {
        if (!matchesObservedAction(level, pos, expected, action, true)) return false;
        int toolSlot = switch (action) {
            case CHOP_TREE,
                    MINE_EXPOSED_COAL,
                    MINE_EXPOSED_IRON -> findToolForDrops(expected);
            default -> -1;
        };
        if (expected.m_60834_() && toolSlot < 0) return false;

        ItemStack tool = toolSlot >= 0 ? inventory.m_8020_(toolSlot) : ItemStack.f_41583_;
        var drops = Block.m_49874_(
                expected, level, pos, level.m_7702_(pos), verity, tool);
        boolean removed = level.m_46953_(pos, false, verity);
        if (!removed) return false;
        expected.m_222967_(level, pos, tool, true);

        for (var drop : drops) {
            if (drop.m_41619_()) continue;
            var entity = new net.minecraft.world.entity.item.ItemEntity(level,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.25, pos.m_123343_() + 0.5,
                    drop.m_41777_());
            entity.getPersistentData().m_128379_("MogaiWorkDrop", true);
            entity.m_32010_(8);
            level.m_7967_(entity);
        }
        if (toolSlot >= 0 && !tool.m_41619_() && tool.m_41763_()) {
            tool.m_41622_(1, verity, brokenTool -> {});
            inventory.m_6836_(toolSlot, tool);
        }
        saveToPersistentData();
        return true;
    }

    private void updateDistressStateMachine(Player owner) {
        if (owner == null) return;
        double dist = verity.m_20270_(owner);

        // Recovery check (any phase)
        if (LostHelpPolicy.isRecovered(dist)) {
            consecutiveOver36Ticks = 0;
            pendingLostInWater = false;
            if (isDistressActive()) {
                resolveDistress();
            }
            return;
        }

        // In water check: if Verity is in water when >36 blocks trigger
        // the request should not activate until dry land.
        boolean inWater = verity.m_20069_() || verity.m_204029_(net.minecraft.tags.FluidTags.f_13131_);

        // Zombie avoidance takes priority over lost-helper.
        // Do not start the lost sequence mid-flee (zombie avoidance or damage flee).
        if (distressPhase == LostHelpPolicy.DistressPhase.IDLE
                && (verity.isZombieAvoidanceActive() || damageFleeTicks > 0)) {
            consecutiveOver36Ticks = 0;
            pendingLostInWater = false;
            return;
        }

        // ─── IDLE: 200 consecutive ticks >36 blocks + no return path ──
        if (distressPhase == LostHelpPolicy.DistressPhase.IDLE) {
            // Only Level Two follow applies; a stopped Verity never starts the lost sequence.
            if (!isStopped && currentFollowTier == FollowTier.LEVEL_TWO && dist > 36.0) {
                var path = verity.m_21573_().m_6570_(owner, 0);
                boolean pathFailed = path == null || !path.m_77403_()
                        || verity.m_21573_().m_26577_();
                if (pathFailed) {
                    consecutiveOver36Ticks++;
                    if (consecutiveOver36Ticks >= 200) {
                        if (inWater) {
                            // Don't activate distress until Verity is out of the water
                            pendingLostInWater = true;
                        } else {
                            activateDistress();
                        }
                    }
                } else {
                    consecutiveOver36Ticks = 0;
                }
            } else {
                consecutiveOver36Ticks = 0;
            }

            // Water-entry: once Verity is dry and still truly lost (>36 blocks, no return path),
            // activate the distress request. The lost condition is re-validated first.
            if (pendingLostInWater) {
                // Re-validate the lost condition (mirrors the IDLE path check);
                // a stopped Verity never enters the lost sequence.
                boolean stillTrulyLost =
                        !isStopped
                        && currentFollowTier == FollowTier.LEVEL_TWO
                        && dist > 36.0;
                if (!stillTrulyLost) {
                    // Condition cleared — abort silently.
                    pendingLostInWater = false;
                    consecutiveOver36Ticks = 0;
                } else if (!inWater) {
                    var returnPath = verity.m_21573_().m_6570_(owner, 0);
                    boolean stillCannotReturn = returnPath == null || !returnPath.m_77403_()
                            || verity.m_21573_().m_26577_();
                    pendingLostInWater = false;
                    if (stillCannotReturn) {
                        activateDistress();
                    } else {
                        // Verity can see a return path again — not actually lost.
                        consecutiveOver36Ticks = 0;
                    }
                }
            }
            return;
        }

        // ─── Active distress phase timeout counter ─────────────────────
        distressRoundTicksElapsed++;

        switch (distressPhase) {
            case AWAITING_RESPONSE -> {
                // 2-minute rounds; advance when the round times out.
                if (distressRoundTicksElapsed >= 2400L) {
                    advanceDistressRound();
                }
            }

            case AWAITING_RETURN -> {
                if (distressRoundTicksElapsed >= 2400L) {
                    // Owner did not confirm return in time — advance to next round
                    advanceDistressRound();
                }
            }

            case FAILED -> {
                // -1 affection every 2 minutes while the distress has failed
                long gameTime = verity.m_9236_().m_46467_();
                if (gameTime - lastNegativeAffectionTick >= 2400L) {
                    affection.adjust(-1);
                    lastNegativeAffectionTick = gameTime;
                    saveToPersistentData();
                }
            }

            default -> {}
        }
    }

}
