package com.welvaren.mogaiverity.companionship;
import com.welvaren.mogaiverity.storage.StoragePolicy;
import com.welvaren.mogaiverity.storage.ToolPreservationPolicy;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;

import eldalia.verity.entity.ModEntities;
import eldalia.verity.entity.custom.VerityEntity;

public class VerityCompanionController {

    private final VerityEntity verity;
    private FollowTier currentFollowTier = FollowTier.LEVEL_TWO;
    private final VerityInventory inventory;
    private boolean farmNeedsSeeds = false;
    private long lastFarmSeedNeedScanTick = -100L;
    private BlockPos wanderTarget = null;
    private LivingEntity maidIdleLookTarget = null;
    private int maidIdleLookTicks = 0;
    private int maidIdlePauseTicks = 0;
    private int maidIdleOrbitTicks = 0;
    private int freeRoamTargetTicks = 0;
    private double idleStrollPhase = 0.0D;
    private boolean idleStrollFigureEight = false;
    private int idleStrollDirection = 1;
    private boolean storageFetchSeeds = false;
    private boolean storageDepositEverything = false;
    private final LinkedHashSet<String> ownerStorageMemory = new LinkedHashSet<>();

    private boolean hasInsertableSpaceForDeposit(IItemHandler ball, IItemHandler container,
                                                 boolean includeProtectedProduce) {
        if (!includeProtectedProduce) {
            return StoragePolicy.hasInsertableSpace(ball, container);
        }

        Set<Integer> retained = ToolPreservationPolicy.getRetainedSlots(ball);
        for (int i = 0; i < ball.getSlots(); i++) {
            if (retained.contains(i)) continue;
            ItemStack stack = ball.getStackInSlot(i);
            if (stack.m_41619_()) continue;
            ItemStack remainder = ItemHandlerHelper.insertItemStacked(container, stack.m_41777_(), true);
            if (remainder.m_41613_() < stack.m_41613_()) return true;
        }
        return false;
    }

    private int depositToStorage(IItemHandler ball, IItemHandler container, boolean includeProtectedProduce) {
        if (!includeProtectedProduce) {
            return StoragePolicy.depositEligibleItems(ball, container);
        }

        Set<Integer> retained = ToolPreservationPolicy.getRetainedSlots(ball);
        int moved = 0;
        for (int i = 0; i < ball.getSlots(); i++) {
            if (retained.contains(i)) continue;
            ItemStack stack = ball.getStackInSlot(i);
            if (stack.m_41619_()) continue;

            ItemStack remainder = ItemHandlerHelper.insertItemStacked(container, stack, false);
            if (remainder.m_41613_() != stack.m_41613_()) {
                moved += stack.m_41613_() - remainder.m_41613_();
                if (ball instanceof IItemHandlerModifiable modifiable) {
                    modifiable.setStackInSlot(i, remainder);
                }
            }
        }
        return moved;
    }

    private boolean storageHandlerMatches(IItemHandler ball, IItemHandler container) {
        if (storageFetchSeeds) {
            return containerHasPlantableSeeds(container) && inventoryCanAcceptPlantableSeeds(container);
        }
        return hasInsertableSpaceForDeposit(ball, container, storageDepositEverything);
    }

    private boolean containerHasPlantableSeeds(IItemHandler container) {
        if (container == null) return false;
        for (int i = 0; i < container.getSlots(); i++) {
            ItemStack stack = container.getStackInSlot(i);
            if (!stack.m_41619_() && stack.m_204117_(ItemTags.f_279581_)) return true;
        }
        return false;
    }

    private boolean inventoryCanAcceptPlantableSeeds(IItemHandler container) {
        if (container == null) return false;
        for (int i = 0; i < container.getSlots(); i++) {
            ItemStack stack = container.getStackInSlot(i);
            if (stack.m_41619_() || !stack.m_204117_(ItemTags.f_279581_)) continue;
            SimpleContainer trial = new SimpleContainer(inventory.m_6643_());
            for (int slot = 0; slot < inventory.m_6643_(); slot++) {
                trial.m_6836_(slot, inventory.m_8020_(slot).m_41777_());
            }
            ItemStack remainder = trial.m_19173_(stack.m_41777_());
            if (remainder.m_41613_() < stack.m_41613_()) return true;
        }
        return false;
    }

    private int withdrawVillagerSeeds(IItemHandler container) {
        if (container == null) return 0;
        int moved = 0;
        for (int i = 0; i < container.getSlots(); i++) {
            ItemStack stack = container.getStackInSlot(i);
            if (stack.m_41619_() || !stack.m_204117_(ItemTags.f_279581_)) continue;
            ItemStack simulated = container.extractItem(i, stack.m_41613_(), true);
            if (simulated.m_41619_()) continue;
            SimpleContainer trial = new SimpleContainer(inventory.m_6643_());
            for (int slot = 0; slot < inventory.m_6643_(); slot++) {
                trial.m_6836_(slot, inventory.m_8020_(slot).m_41777_());
            }
            ItemStack trialRemainder = trial.m_19173_(simulated.m_41777_());
            int canTake = simulated.m_41613_() - trialRemainder.m_41613_();
            if (canTake <= 0) continue;
            ItemStack extracted = container.extractItem(i, canTake, false);
            if (extracted.m_41619_()) continue;
            ItemStack remainder = inventory.m_19173_(extracted.m_41777_());
            int accepted = extracted.m_41613_() - remainder.m_41613_();
            moved += Math.max(0, accepted);
            if (!remainder.m_41619_()) {
                ItemHandlerHelper.insertItemStacked(container, remainder, false);
            }
            if (moved > 0) break;
        }
        if (moved > 0) inventory.m_6596_();
        return moved;
    }

    private boolean refreshFarmSeedNeed(Player owner, ServerLevel level) {
        if (hasVillagerPlantableSeed()) {
            farmNeedsSeeds = false;
            return false;
        }

        double allowed = FollowActivityRangePolicy.activityRadius(currentFollowTier);
        if (allowed <= 0.0D) {
            farmNeedsSeeds = false;
            return false;
        }

        long now = level.m_46467_();
        if (now - lastFarmSeedNeedScanTick < 20L) {
            return farmNeedsSeeds;
        }
        lastFarmSeedNeedScanTick = now;

        if (findFarmTargetInActivityRange(level, owner, allowed) != null) {
            farmNeedsSeeds = false;
            return false;
        }

        farmNeedsSeeds = hasEmptyFarmlandInActivityRange(level, owner, allowed);
        return farmNeedsSeeds;
    }

    private boolean hasEmptyFarmlandInActivityRange(ServerLevel level, Player owner, double allowed) {
        BlockPos center = owner.m_20183_();
        int radius = (int) Math.floor(allowed);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                for (int dy = -4; dy <= 4; dy++) {
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    if (!level.m_8055_(pos).m_60795_()) continue;
                    if (level.m_8055_(pos.m_7495_()).m_60734_() instanceof FarmBlock) return true;
                }
            }
        }
        return false;
    }

    private boolean hasStorageEligibleItem(IItemHandler ball) {
        return hasDepositableItem(ball, false);
    }

    private BlockPos findNearbyStorage(ServerLevel level, Player owner, IItemHandler ball, boolean fetchSeeds,
                                       boolean includeProtectedProduce) {
        BlockPos origin = verity.m_20183_();
        String memoryPrefix = level.m_46472_().m_135782_() + "|";
        BlockPos rememberedBest = null;
        double rememberedBestDist = Double.MAX_VALUE;
        for (String key : ownerStorageMemory) {
            if (!key.startsWith(memoryPrefix)) continue;
            try {
                BlockPos pos = BlockPos.m_122022_(Long.parseLong(key.substring(memoryPrefix.length())));
                if (!level.m_46805_(pos) || owner.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(pos)) > 1024.0D) continue;
                BlockState state = level.m_8055_(pos);
                BlockEntity be = level.m_7702_(pos);
                if (!StoragePolicy.isContainerAccessible(level, pos, state, be, owner)) continue;
                var handler = StoragePolicy.getContainerItemHandler(be);
                if (handler == null) continue;
                boolean useful = fetchSeeds
                        ? containerHasPlantableSeeds(handler) && inventoryCanAcceptPlantableSeeds(handler)
                        : hasInsertableSpaceForDeposit(ball, handler, includeProtectedProduce);
                if (!useful) continue;
                double d = verity.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(pos));
                if (d < rememberedBestDist) {
                    rememberedBestDist = d;
                    rememberedBest = pos.m_7949_();
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (rememberedBest != null) return rememberedBest;

        List<BlockPos> remembered = new ArrayList<>();
        List<BlockPos> home = new ArrayList<>();
        List<BlockPos> other = new ArrayList<>();
        BlockPos respawnBed = null;
        if (owner instanceof ServerPlayer serverOwner && serverOwner.m_8963_().equals(level.m_46472_())) {
            BlockPos p = serverOwner.m_8961_();
            if (p != null && level.m_8055_(p).m_204336_(BlockTags.f_13038_)) respawnBed = p;
        }

        int r = 12;
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -3; dy <= 3; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    if (owner.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(pos)) > 1024.0D) continue;
                    BlockState state = level.m_8055_(pos);
                    if (!StoragePolicy.isAllowedContainerType(state)) continue;
                    BlockEntity be = level.m_7702_(pos);
                    if (!StoragePolicy.isContainerAccessible(level, pos, state, be, owner)) continue;
                    var handler = StoragePolicy.getContainerItemHandler(be);
                    if (handler == null) continue;
                    boolean useful = fetchSeeds
                            ? containerHasPlantableSeeds(handler) && inventoryCanAcceptPlantableSeeds(handler)
                            : hasInsertableSpaceForDeposit(ball, handler, includeProtectedProduce);
                    if (!useful) continue;
                    BlockPos immutable = pos.m_7949_();
                    if (isRememberedOwnerStorage(level, immutable)) remembered.add(immutable);
                    else if (respawnBed != null && immutable.m_123331_(respawnBed) <= 256.0D) home.add(immutable);
                    else other.add(immutable);
                }
        if (!remembered.isEmpty()) return remembered.get(verity.m_217043_().m_188503_(remembered.size()));
        if (!home.isEmpty() && respawnBed != null) return weightedRandomHomeStorage(home, respawnBed);
        if (!other.isEmpty()) return other.get(verity.m_217043_().m_188503_(other.size()));
        return null;
    }

    private BlockPos weightedRandomHomeStorage(List<BlockPos> candidates, BlockPos bed) {
        double total = 0.0D;
        double[] weights = new double[candidates.size()];
        for (int i = 0; i < candidates.size(); i++) {
            double distance = Math.sqrt(candidates.get(i).m_123331_(bed));
            weights[i] = 1.0D / (1.0D + distance * 0.35D);
            total += weights[i];
        }
        double roll = verity.m_217043_().m_188500_() * total;
        for (int i = 0; i < candidates.size(); i++) {
            roll -= weights[i];
            if (roll <= 0.0D) return candidates.get(i);
        }
        return candidates.get(candidates.size() - 1);
    }

    private boolean tickCasualWander(Player owner, ServerLevel level) {
        double allowed = FollowActivityRangePolicy.activityRadius(currentFollowTier);
        if (allowed <= 0.0D) {
            wanderTarget = null;
            maidIdleLookTarget = null;
            maidIdleLookTicks = 0;
            maidIdlePauseTicks = 0;
            maidIdleOrbitTicks = 0;
            return false;
        }

        if (maidIdleLookTicks > 0) {
            maidIdleLookTicks--;
            LivingEntity target = maidIdleLookTarget;
            if (target == null || !target.m_6084_() || target.m_213877_() || verity.m_20280_(target) > 25.0D) {
                maidIdleLookTarget = null;
                maidIdleLookTicks = 0;
            } else {
                verity.m_21573_().m_26573_();
                verity.m_21563_().m_24960_(target, 10.0F, 10.0F);
                return true;
            }
        }

        if (maidIdleOrbitTicks > 0) {
            maidIdleOrbitTicks--;
            idleStrollPhase += idleStrollDirection * 0.065D;
            double radius = Math.max(1.8D, Math.min(3.2D, allowed - 0.6D));
            double angle = idleStrollPhase;
            double localX = Math.sin(angle) * radius;
            double localZ = idleStrollFigureEight
                    ? Math.sin(angle) * Math.cos(angle) * radius * 0.95D
                    : Math.cos(angle) * radius;
            net.minecraft.world.phys.Vec3 forward = horizontalLook(owner.m_20154_());
            net.minecraft.world.phys.Vec3 side = new net.minecraft.world.phys.Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
            net.minecraft.world.phys.Vec3 desired = owner.m_20182_()
                    .m_82549_(side.m_82490_(localX))
                    .m_82549_(forward.m_82490_(localZ));
            BlockPos base = BlockPos.m_274561_(desired.f_82479_, owner.m_20186_(), desired.f_82481_);
            BlockPos target = null;
            for (int dy = 1; dy >= -2; dy--) {
                BlockPos candidate = base.m_7918_(0, dy, 0);
                if (!isValidWaterEscapeTarget(level, candidate)) continue;
                if (owner.m_20238_(net.minecraft.world.phys.Vec3.m_82539_(candidate)) > allowed * allowed) continue;
                target = candidate;
                break;
            }
            if (target != null) {
                net.minecraft.world.phys.Vec3 pos = net.minecraft.world.phys.Vec3.m_82539_(target);
                verity.setOwnerUUID(null);
                moveVerityTo(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.9D);
                verity.m_21563_().m_24960_(owner, 6.0F, 6.0F);
            } else {
                maidIdleOrbitTicks = 0;
            }
            if (maidIdleOrbitTicks <= 0) syncNativeFollowOwner();
            return true;
        }

        maidIdlePauseTicks = 0;

        if (wanderTarget != null) {
            if (!isValidWaterEscapeTarget(level, wanderTarget)
                    || owner.m_20238_(net.minecraft.world.phys.Vec3.m_82539_(wanderTarget)) > allowed * allowed) {
                wanderTarget = null;
                syncNativeFollowOwner();
            } else {
                net.minecraft.world.phys.Vec3 target = net.minecraft.world.phys.Vec3.m_82539_(wanderTarget);
                if (verity.m_20238_(target) <= 1.25D) {
                    wanderTarget = null;
                    freeRoamTargetTicks = 0;
                    syncNativeFollowOwner();
                    return tickGroundFreeRoam(owner, level, allowed);
                }
                verity.setOwnerUUID(null);
                moveVerityTo(target.f_82479_, target.f_82480_, target.f_82481_, 0.9D);
                verity.m_21563_().m_24950_(target.f_82479_, target.f_82480_ + 0.5D, target.f_82481_, 6.0F, 6.0F);
                return true;
            }
        }

        int choice = verity.m_217043_().m_188503_(12);
        EntityType<?> lookType = switch (choice) {
            case 0 -> EntityType.f_20532_;
            case 1 -> ModEntities.VERITY_ENTITY.get();
            case 2 -> EntityType.f_20499_;
            case 3 -> EntityType.f_20553_;
            case 4 -> EntityType.f_20508_;
            default -> null;
        };
        if (lookType != null) {
            LivingEntity target = findNearestMaidStyleLookTarget(level, lookType);
            if (target != null) {
                maidIdleLookTarget = target;
                maidIdleLookTicks = 16 + verity.m_217043_().m_188503_(25);
                verity.m_21573_().m_26573_();
                verity.m_21563_().m_24960_(target, 10.0F, 10.0F);
                return true;
            }
            choice = 5;
        }

        if (choice == 5 || choice == 6 || choice == 7) {
            return tickGroundFreeRoam(owner, level, allowed);
        }
        if (choice == 8 || choice == 9 || choice == 10) {
            idleStrollFigureEight = choice == 9 || choice == 10 && verity.m_217043_().m_188499_();
            idleStrollDirection = verity.m_217043_().m_188499_() ? 1 : -1;
            idleStrollPhase = verity.m_217043_().m_188500_() * Math.PI * 2.0D;
            maidIdleOrbitTicks = 45 + verity.m_217043_().m_188503_(56);
            return true;
        }
        return tickGroundFreeRoam(owner, level, allowed);
    }

    private boolean tickGroundFreeRoam(Player owner, ServerLevel level, double allowed) {
        maidIdleLookTarget = null;
        maidIdleLookTicks = 0;
        maidIdlePauseTicks = 0;
        maidIdleOrbitTicks = 0;
        if (wanderTarget != null) {
            net.minecraft.world.phys.Vec3 target = net.minecraft.world.phys.Vec3.m_82539_(wanderTarget);
            boolean invalid = !isValidWaterEscapeTarget(level, wanderTarget)
                    || owner.m_20238_(target) > allowed * allowed;
            boolean arrived = verity.m_20238_(target) <= 1.25D;
            boolean stale = ++freeRoamTargetTicks > 100
                    || (verity.m_21573_().m_26571_() && verity.m_20238_(target) > 4.0D);
            if (invalid || arrived || stale) {
                wanderTarget = null;
                freeRoamTargetTicks = 0;
            } else {
                verity.setOwnerUUID(null);
                moveVerityTo(target.f_82479_, target.f_82480_, target.f_82481_, 0.9D);
                verity.m_21563_().m_24950_(target.f_82479_, target.f_82480_ + 0.5D, target.f_82481_, 6.0F, 6.0F);
                return true;
            }
        }

        BlockPos best = null;
        double bestTravel = -1.0D;
        for (int attempt = 0; attempt < 18; attempt++) {
            net.minecraft.world.phys.Vec3 candidate = LandRandomPos.m_148488_(verity, 8, 4);
            if (candidate == null) continue;
            BlockPos pos = BlockPos.m_274446_(candidate);
            net.minecraft.world.phys.Vec3 point = net.minecraft.world.phys.Vec3.m_82539_(pos);
            if (!isValidWaterEscapeTarget(level, pos)) continue;
            if (owner.m_20238_(point) > allowed * allowed) continue;
            double travel = verity.m_20238_(point);
            if (travel < 2.5D * 2.5D) continue;
            if (travel > bestTravel) {
                bestTravel = travel;
                best = pos.m_7949_();
            }
        }
        if (best == null) best = findRandomMiniTarget(level, owner, 5);
        if (best == null) return false;

        wanderTarget = best;
        freeRoamTargetTicks = 0;
        verity.setOwnerUUID(null);
        net.minecraft.world.phys.Vec3 point = net.minecraft.world.phys.Vec3.m_82539_(best);
        moveVerityTo(point.f_82479_, point.f_82480_, point.f_82481_, 0.9D);
        verity.m_21563_().m_24950_(point.f_82479_, point.f_82480_ + 0.5D, point.f_82481_, 6.0F, 6.0F);
        return true;
    }

    private LivingEntity findNearestMaidStyleLookTarget(ServerLevel level, EntityType<?> type) {
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, verity.m_20191_().m_82400_(5.0D),
                e -> e != verity && e.m_6084_() && e.m_6095_() == type)) {
            double d = verity.m_20280_(entity);
            if (d < best) {
                best = d;
                nearest = entity;
            }
        }
        return nearest;
    }

    private void moveVerityTo(net.minecraft.world.entity.Entity target, double ignoredSpeed) {
        if (target == null) {
            return;
        }
        moveVerityTo(target.m_20185_(), target.m_20186_(), target.m_20189_(), ignoredSpeed);
    }

    private void moveVerityTo(double x, double y, double z, double ignoredSpeed) {
        verity.m_21573_().m_26519_(x, y, z, ignoredSpeed);
    }

    private boolean rollBehaviorProbability(String id, double nativeChance) {
        int override = -1;
        if (verity.m_20194_() != null) {
            override = GlobalBallState.get(verity.m_20194_()).probabilityOverride(id);
        }
        return BehaviorProbabilityPolicy.roll(nativeChance, override, verity.m_217043_().m_188500_());
    }
    private boolean isValidWaterEscapeTarget(ServerLevel level, BlockPos feet) {
        BlockState feetState = level.m_8055_(feet);
        BlockState headState = level.m_8055_(feet.m_7494_());
        BlockState below = level.m_8055_(feet.m_7495_());
        return feetState.m_60819_().m_76178_()
                && headState.m_60819_().m_76178_()
                && !feetState.m_280555_()
                && !headState.m_280555_()
                && below.m_280555_()
                && below.m_60819_().m_76178_();
    }

}
