package com.welvaren.mogaiverity.companionship;
import com.welvaren.mogaiverity.storage.StoragePolicy;
import com.welvaren.mogaiverity.storage.ToolPreservationPolicy;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import eldalia.verity.entity.custom.VerityEntity;

public class VerityCompanionController {

    private final VerityEntity verity;
    private final AffectionState affection = new AffectionState();
    private FollowTier currentFollowTier = FollowTier.LEVEL_TWO;

    private boolean isStopped = false;
    
    private boolean forceStorageOnce = false;
    private final VerityInventory inventory;
    
    private int stationaryTicks = 0;

    private ItemEntity pickupTarget = null;
    
    private long lastPickupScanTick = -100;
    private boolean farmNeedsSeeds = false;
    private long nextPickupKindTick = 0;
    private boolean idleAttentionAttempted = false;
    private IdleAttentionPerformancePolicy.Phase idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.INACTIVE;
    private long idleAttentionTicks = 0;
    private BlockPos idleAttentionFrontTarget = null;
    private boolean idleAttentionFigureEight = false;
    private int idleAttentionDirection = 1;
    private double idleAttentionPhaseOffset = 0.0D;
    
    private BlockPos storageTarget = null;
    private long lastStorageRollTick = -600;
    private long storageCooldownUntil = 0;
    private int storageInteractionTicks = 0;
    private boolean storageContainerOpen = false;
    private boolean storageFetchSeeds = false;
    private boolean storagePriorityActive = false;
    private boolean storageDepositEverything = false;
    private int pickupGiftInspectTicks = 0;

    private int findLeastOccupiedInventorySlot() {
        int best = -1;
        for (int slot = 0; slot < this.inventory.m_6643_(); slot++) {
            ItemStack stack = this.inventory.m_8020_(slot);
            if (stack.m_41619_()) continue;
            if (best < 0) {
                best = slot;
                continue;
            }
            ItemStack existing = this.inventory.m_8020_(best);
            if (FarmInventoryEvictionPolicy.shouldReplaceCandidate(stack.m_41613_(), stack.m_41741_(),
                    existing.m_41613_(), existing.m_41741_())) {
                best = slot;
            }
        }
        return best;
    }

    private boolean tickIdleAttention(Player owner, ServerLevel level) {
        if (this.idleAttentionPhase == IdleAttentionPerformancePolicy.Phase.INACTIVE) {
            if (!IdleAttentionPerformancePolicy.shouldAttempt(this.stationaryTicks, this.idleAttentionAttempted)) {
                return false;
            }
            this.idleAttentionAttempted = true;
            double chance = IdleAttentionPerformancePolicy.triggerChance(this.affection.value());
            if (!this.rollBehaviorProbability("social.idle_attention", chance)) {
                return false;
            }
            Vec3 look = owner.m_20154_();
            Vec3 flatLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
            if (flatLook.m_82556_() < 0.001D) flatLook = new Vec3(0.0D, 0.0D, 1.0D);
            flatLook = flatLook.m_82541_();
            Vec3 front = owner.m_20182_().m_82549_(flatLook.m_82490_(1.8D));
            this.idleAttentionFrontTarget = BlockPos.m_274561_(front.f_82479_, owner.m_20186_(), front.f_82481_);
            this.idleAttentionFigureEight = verity.m_217043_().m_188499_();
            this.idleAttentionDirection = verity.m_217043_().m_188499_() ? 1 : -1;
            this.idleAttentionPhaseOffset = verity.m_217043_().m_188500_() * Math.PI * 2.0D;
            this.idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.APPROACH_FRONT;
            this.idleAttentionTicks = 0;
        }
        this.idleAttentionTicks++;
        if (this.idleAttentionTicks >= 200) {
            verity.m_21573_().m_26573_();
            this.idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.INACTIVE;
            this.idleAttentionFrontTarget = null;
            this.idleAttentionTicks = 0;
            return false;
        }

        if (this.idleAttentionPhase == IdleAttentionPerformancePolicy.Phase.APPROACH_FRONT) {
            if (this.idleAttentionFrontTarget == null) {
                this.idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.INACTIVE;
                return false;
            }
            Vec3 target = Vec3.m_82539_(this.idleAttentionFrontTarget);
            if (verity.m_20238_(target) > 1.4D) {
                this.moveVerityTo(target.f_82479_, target.f_82480_, target.f_82481_, 1.05D);
                return true;
            }
            verity.m_21573_().m_26573_();
            this.idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.FRONT_ROLL;
        }

        IdleAttentionPerformancePolicy.Phase nextPhase = IdleAttentionPerformancePolicy.phaseAfterArrival(this.idleAttentionTicks);
        this.idleAttentionPhase = nextPhase;
        if (nextPhase == IdleAttentionPerformancePolicy.Phase.FRONT_ROLL) {
            double angle = this.idleAttentionPhaseOffset + this.idleAttentionDirection * this.idleAttentionTicks * 0.055D;
            double radius = 2.4D;
            double rollX = Math.sin(angle) * radius;
            double rollZ = this.idleAttentionFigureEight
                    ? Math.sin(angle) * Math.cos(angle) * radius
                    : Math.cos(angle) * radius;
            Vec3 owl = horizontalLook(owner.m_20154_());
            Vec3 curl = new Vec3(-owl.f_82481_, 0.0D, owl.f_82479_);
            Vec3 desired = owner.m_20182_().m_82549_(curl.m_82490_(rollX)).m_82549_(owl.m_82490_(rollZ));
            BlockPos desiredFeet = BlockPos.m_274561_(desired.f_82479_, owner.m_20186_(), desired.f_82481_);
            BlockPos waterTarget = null;
            for (int yOffset = 1; yOffset >= -2; yOffset--) {
                BlockPos candidate = desiredFeet.m_7918_(0, yOffset, 0);
                if (isValidWaterEscapeTarget(level, candidate)) {
                    waterTarget = candidate;
                    break;
                }
            }
            if (waterTarget != null) {
                Vec3 waterPoint = Vec3.m_82539_(waterTarget);
                this.moveVerityTo(waterPoint.f_82479_, waterPoint.f_82480_, waterPoint.f_82481_, 0.55D);
            } else {
                verity.m_21573_().m_26573_();
            }
            verity.m_21563_().m_24960_(owner, 6.0F, 6.0F);
            return true;
        }

        if (nextPhase == IdleAttentionPerformancePolicy.Phase.LOOK_UP) {
            verity.m_21573_().m_26573_();
            verity.m_21563_().m_24960_(owner, 8.0F, 8.0F);
            return true;
        }

        this.idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.INACTIVE;
        this.idleAttentionFrontTarget = null;
        this.idleAttentionTicks = 0;
        return false;
    }

    private void pickupOwnerTossWithinPlayerReach(ServerLevel level, Player owner) {
        if (owner == null) return;
        AABB closeLooking = verity.m_20191_().m_82377_(1.0D, 0.5D, 1.0D);
        List<ItemEntity> gifts = level.m_6443_(ItemEntity.class, closeLooking,
                entity -> entity.m_6084_()
                        && !entity.m_213877_()
                        && !entity.m_32055_().m_41619_()
                        && !VerityHelper.isVerityItem(entity.m_32055_())
                        && isDirectOwnerGift(entity, owner)
                        && !isFarmEjectedCoolingDown(entity, level.m_46467_()));
        for (ItemEntity gift : gifts) {
            ItemStack oldStack = gift.m_32055_().m_41777_();
            ItemStack remainder = addDropWithEviction(level, oldStack);
            int moved = Math.max(0, oldStack.m_41613_() - remainder.m_41613_());
            if (moved <= 0) continue;
            if (remainder.m_41619_()) {
                gift.m_146870_();
            } else {
                gift.m_32045_(remainder);
                CompoundTag data = gift.getPersistentData();
                data.m_128356_("MogaiPickupRetryAfter", level.m_46467_() + 100L);
            }
            ItemStack showcase = oldStack.m_41777_();
            showcase.m_41764_(Math.max(1, moved));
            verity.setShowcaseItem(showcase, 1200);
            this.saveToPersistentData();
        }
    }

    private boolean isDirectOwnerGift(ItemEntity item, Player owner) {
        if (item == null || owner == null) return false;
        CompoundTag data = item.getPersistentData();
        return data.m_128403_("MogaiOwnerGift") && owner.m_20148_().equals(data.m_128342_("MogaiOwnerGift"));
    }

    private boolean tickPickup(Player owner, ServerLevel level) {
        if (pickupTarget != null) {
            boolean targetIsFarmDrop = isFarmDrop(pickupTarget);
            boolean targetIsWorkDrop = isWorkDrop(pickupTarget);
            boolean targetIsDirectOwnerGift = isDirectOwnerGift(pickupTarget, owner);
            boolean targetValid = pickupTarget.m_6084_()
                    && !pickupTarget.m_213877_()
                    && !pickupTarget.m_32055_().m_41619_()
                    && !VerityHelper.isVerityItem(pickupTarget.m_32055_())
                    && !isFarmEjectedCoolingDown(pickupTarget, level.m_46467_());
            double targetDistance = targetValid ? pickupTarget.m_20270_(owner) : 0.0D;
            boolean targetAllowedByTier = targetIsFarmDrop || targetIsDirectOwnerGift || targetIsWorkDrop
                    ? targetValid
                    : PickupPolicy.canPickup(currentFollowTier, targetDistance, targetValid);
            double maxFollowDist = Math.max(5.0D, FollowActivityRangePolicy.activityRadius(currentFollowTier));
            if (!targetAllowedByTier || owner.m_20280_(pickupTarget) > maxFollowDist * maxFollowDist) {
                pickupTarget = null;
                syncNativeFollowOwner();
                return false;
            }
            verity.setOwnerUUID(null);
            if (targetIsDirectOwnerGift && pickupGiftInspectTicks > 0) {
                if (pickupGiftInspectTicks > 10) {
                    verity.m_21563_().m_24960_(pickupTarget, 8.0F, 8.0F);
                } else {
                    verity.m_21563_().m_24960_(owner, 8.0F, 8.0F);
                }
                pickupGiftInspectTicks--;
                return true;
            }
            verity.m_21563_().m_24960_(pickupTarget, 8.0F, 8.0F);
            if (verity.m_20280_(pickupTarget) > 1.8D) {
                this.moveVerityTo(pickupTarget, 1.08D);
                return true;
            }
            ItemStack beforePickup = pickupTarget.m_32055_().m_41777_();
            ItemStack remainder = targetIsDirectOwnerGift
                    ? addDropWithEviction(level, pickupTarget.m_32055_())
                    : this.inventory.m_19173_(pickupTarget.m_32055_().m_41777_());
            int moved = Math.max(0, beforePickup.m_41613_() - remainder.m_41613_());
            if (remainder.m_41619_()) {
                if (targetIsFarmDrop) clearFarmPickupBlock(pickupTarget);
                pickupTarget.m_146870_();
            } else {
                pickupTarget.m_32045_(remainder);
                if (targetIsFarmDrop) blockFarmPickupUntilInventoryChanges(pickupTarget);
                else if (moved <= 0) {
                    CompoundTag data = pickupTarget.getPersistentData();
                    data.m_128356_("MogaiPickupRetryAfter", level.m_46467_() + 100L);
                }
            }
            if (moved > 0) {
                if (!targetIsFarmDrop) nextPickupKindTick = level.m_46467_() + 40L;
                ItemStack showcaseStack = beforePickup.m_41777_();
                showcaseStack.m_41764_(Math.max(1, moved));
                verity.setShowcaseItem(showcaseStack, 1200);
            }
            pickupTarget = null;
            pickupGiftInspectTicks = 0;
            syncNativeFollowOwner();
            this.saveToPersistentData();
            return true;
        }

        long now = level.m_46467_();
        boolean generalPickupCoolingDown = now < nextPickupKindTick;
        if (now - lastPickupScanTick < 10) return false;
        lastPickupScanTick = now;
        double scanRad = 12.0;
        ItemEntity closestFarm = null, closestFood = null, closestWork = null, closestGeneral = null;
        double distFarm = Double.MAX_VALUE, distFood = Double.MAX_VALUE, distWork = Double.MAX_VALUE, distGeneral = Double.MAX_VALUE;
        double maxFollowDist = Math.max(5.0D, FollowActivityRangePolicy.activityRadius(currentFollowTier));

        for (ItemEntity item : level.m_45976_(ItemEntity.class, verity.m_20191_().m_82400_(scanRad))) {
            if (item.m_6084_() && !item.m_32055_().m_41619_() && !VerityHelper.isVerityItem(item.m_32055_())
                    && !isFarmEjectedCoolingDown(item, now)
                    && !(owner.m_20280_(item) > maxFollowDist * maxFollowDist)) {
                boolean isGift = isDirectOwnerGift(item, owner);
                double d = verity.m_20280_(item);
                if (isFarmDrop(item)) {
                    if (!isFarmPickupBlocked(item) && d < distFarm) { distFarm = d; closestFarm = item; }
                } else if (item.getPersistentData().m_128454_("MogaiPickupRetryAfter") <= now && !generalPickupCoolingDown) {
                    if (isGift) {
                        if (d < distFood) { distFood = d; closestFood = item; }
                    } else if (isWorkDrop(item)) {
                        if (d < distWork) { distWork = d; closestWork = item; }
                    } else if (PickupPolicy.canPickup(currentFollowTier, item.m_20270_(owner), true)) {
                        if (d < distGeneral) { distGeneral = d; closestGeneral = item; }
                    }
                }
            }
        }

        ItemEntity best = generalPickupCoolingDown ? closestFarm : closestFood != null ? closestFood : closestFarm != null ? closestFarm : closestWork != null ? closestWork : closestGeneral;
        if (best != null) {
            pickupTarget = best;
            pickupGiftInspectTicks = isDirectOwnerGift(best, owner) ? 20 : 0;
            verity.setOwnerUUID(null);
            return true;
        }
        return false;
    }

    private boolean isBackpackCompletelyFull() {
        if (this.inventory.m_6643_() <= 0) return true;
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            if (this.inventory.m_8020_(i).m_41619_()) return false;
        }
        return true;
    }

    private double backpackFullness() {
        if (this.inventory.m_6643_() <= 0) return 0.0;
        double used = 0.0;
        for (int i = 0; i < this.inventory.m_6643_(); i++) {
            ItemStack stack = this.inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                int diff = Math.max(1, Math.min(stack.m_41741_(), this.inventory.m_6893_()));
                used += Math.min(1.0, stack.m_41613_() / (double) diff);
            }
        }
        return Math.max(0.0, Math.min(1.0, used / this.inventory.m_6643_()));
    }

    private boolean tickPriorityStorage(Player owner, ServerLevel level) {
        if (owner == null || isStopped || currentFollowTier == FollowTier.TRAVEL) return false;
        boolean full = isBackpackCompletelyFull();
        boolean shouldFetchSeeds = refreshFarmSeedNeed(owner, level);

        if (storagePriorityActive) {
            boolean moved = tickStorage(owner, level);
            if (moved) return true;
            storagePriorityActive = false;
            storageFetchSeeds = false;
            storageDepositEverything = false;
        }

        if (full) {
            storagePriorityActive = true;
            storageFetchSeeds = false;
            storageDepositEverything = true;
            forceStorageOnce = true;
            if (tickStorage(owner, level)) return true;
            storagePriorityActive = false;
            storageDepositEverything = false;
            forceStorageOnce = false;
            return false;
        }

        if (shouldFetchSeeds) {
            storagePriorityActive = true;
            storageFetchSeeds = true;
            storageDepositEverything = false;
            forceStorageOnce = true;
            if (tickStorage(owner, level)) return true;
            storagePriorityActive = false;
            storageFetchSeeds = false;
            forceStorageOnce = false;
        }
        return false;
    }

    private boolean tickStorage(Player owner, ServerLevel level) {
        boolean urgent = storagePriorityActive && currentFollowTier != FollowTier.TRAVEL && !isStopped;
        if (!urgent && !StoragePolicy.canPerformStorage(currentFollowTier, isStopped)) {
            resetStorageInteraction(true);
            forceStorageOnce = false;
            return false;
        }
        IItemHandler ballInventory = new InvWrapper(inventory);

        if (storageFetchSeeds) {
            if (hasVillagerPlantableSeed()) {
                farmNeedsSeeds = false;
                resetStorageInteraction(true);
                forceStorageOnce = false;
                return false;
            }
        } else if (!hasDepositableItem(ballInventory, storageDepositEverything)) {
            resetStorageInteraction(true);
            forceStorageOnce = false;
            return false;
        }
        if (storageTarget != null) {
            BlockState state = level.m_8055_(storageTarget);
            BlockEntity blockEntity = level.m_7702_(storageTarget);
            if (!StoragePolicy.isContainerAccessible(level, storageTarget, state, blockEntity, owner)
                    || owner.m_20238_(Vec3.m_82512_(storageTarget)) > 1024.0) {
                resetStorageInteraction(true);
                forceStorageOnce = false;
                syncNativeFollowOwner();
                return false;
            }
            IItemHandler containerInventory = StoragePolicy.getContainerItemHandler(blockEntity);
            if (containerInventory == null || !storageHandlerMatches(ballInventory, containerInventory)) {
                resetStorageInteraction(true);
                syncNativeFollowOwner();
                return false;
            }
            verity.setOwnerUUID(null);
            verity.m_21563_().m_24950_(
                    storageTarget.m_123341_() + 0.5D,
                    storageTarget.m_123342_() + 0.5D,
                    storageTarget.m_123343_() + 0.5D,
                    8.0F,
                    8.0F
            );

            if (verity.m_20238_(Vec3.m_82512_(storageTarget)) > 6.25D) {
                storageInteractionTicks = 0;
                moveVerityTo(
                        storageTarget.m_123341_() + 0.5D,
                        storageTarget.m_123342_(),
                        storageTarget.m_123343_() + 0.5D,
                        1.0D
                );
                return true;
            }

            verity.m_21573_().m_26573_();
            if (!storageContainerOpen) {
                setStorageContainerOpen(level, storageTarget, true);
                storageContainerOpen = true;
                storageInteractionTicks = 0;
            }

            storageInteractionTicks++;
            if (storageInteractionTicks < 40) return true;

            int moved = 0;
            int seeds = 0;
            if (storageFetchSeeds) {
                seeds = withdrawVillagerSeeds(containerInventory);
            } else {
                moved = depositToStorage(ballInventory, containerInventory, storageDepositEverything);
                if (farmNeedsSeeds && !hasVillagerPlantableSeed()) seeds = withdrawVillagerSeeds(containerInventory);
            }
            setStorageContainerOpen(level, storageTarget, false);
            storageContainerOpen = false;
            storageInteractionTicks = 0;
            storageTarget = null;
            forceStorageOnce = false;
            storagePriorityActive = false;
            storageFetchSeeds = false;
            storageDepositEverything = false;
            syncNativeFollowOwner();

            if (seeds > 0) farmNeedsSeeds = false;
            if (moved > 0) storageCooldownUntil = level.m_46467_() + 1200L;
            if (moved > 0 || seeds > 0) {
                this.saveToPersistentData();
                return true;
            }
            return false;
        } else {
            long now = level.m_46467_();
            if (!forceStorageOnce) {
                if (now < storageCooldownUntil) return false;
                if (now - lastStorageRollTick < 600L) return false;
                lastStorageRollTick = now;
                double pressure = StoragePolicy.storageChanceForFullness(backpackFullness());
                if (!rollBehaviorProbability("home.storage_pressure", pressure)) return false;
            }
            storageTarget = findNearbyStorage(level, owner, ballInventory, storageFetchSeeds, storageDepositEverything);
            if (storageTarget != null) {
                storageInteractionTicks = 0;
                storageContainerOpen = false;
                verity.setOwnerUUID(null);
                return true;
            }
        }
        forceStorageOnce = false;
        return false;
    }

    private void resetStorageInteraction(boolean clearTarget) {
        if (storageContainerOpen && storageTarget != null && verity.m_9236_() instanceof ServerLevel level) {
            setStorageContainerOpen(level, storageTarget, false);
        }
        storageContainerOpen = false;
        storageInteractionTicks = 0;
        if (clearTarget) storageTarget = null;
    }

    private void setStorageContainerOpen(ServerLevel level, BlockPos pos, boolean open) {
        if (level == null || pos == null) return;
        FakePlayer fakePlayer = BallPlayerIdentity.forBall(verity);
        if (fakePlayer == null) return;

        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ChestBlockEntity chest) {
            if (open) chest.m_5856_(fakePlayer);
            else chest.m_5785_(fakePlayer);
        } else if (blockEntity instanceof BarrelBlockEntity barrel) {
            if (open) barrel.m_5856_(fakePlayer);
            else barrel.m_5785_(fakePlayer);
        }
    }

    private boolean hasDepositableItem(IItemHandler ballInventory, boolean includeProtectedProduce) {
        Set<Integer> retained = ToolPreservationPolicy.getRetainedSlots(ballInventory);
        for (int i = 0; i < ballInventory.getSlots(); i++) {
            if (retained.contains(i)) continue;
            ItemStack stack = ballInventory.getStackInSlot(i);
            if (!stack.m_41619_() && (includeProtectedProduce || StoragePolicy.isStorageEligible(stack))) return true;
        }
        return false;
    }

}
