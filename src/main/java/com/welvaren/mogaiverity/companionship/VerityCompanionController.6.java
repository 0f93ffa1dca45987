package com.welvaren.mogaiverity.companionship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.PlantType;
import eldalia.verity.entity.custom.VerityEntity;

public class VerityCompanionController {
    private final VerityEntity verity;

    private FollowTier currentFollowTier = FollowTier.LEVEL_TWO;

    private final VerityInventory inventory;

    private ItemEntity pickupTarget = null;

    private UUID pendingPiglinBarterSourceId = null;
    private BlockPos pendingPiglinBarterSourcePos = null;
    private long pendingPiglinBarterUntilTick = 0;
    private boolean pendingPiglinBarterSawResponse = false;
    private long lastPiglinEscapeGoldThrowTick = -100;

    private int farmTravelTicks = 0;

    private final LinkedHashSet<BlockPos> pendingFarmPickupSites = new LinkedHashSet<>();

    private long inventoryChangeEpoch = 0;
    private final Map<UUID, Long> farmPickupBlockedAtInventoryEpoch = new HashMap<>();

    private int pickupGiftInspectTicks = 0;

    private void tickVanillaStyleFarmWalk(BlockPos cropPos, long gameTime) {
        // Re-path on the first tick, every 20 ticks, or when navigation has finished or got stuck.
        boolean repath = farmTravelTicks == 1 || farmTravelTicks % 20 == 0
                || verity.m_21573_().m_26571_() || verity.m_21573_().m_26577_();
        if (!repath) {
            return;
        }

        Path path = verity.m_21573_().m_7864_(cropPos, 0);
        if (path != null) {
            verity.m_21573_().m_26536_(path, 0.9D);
            return;
        }

        // No direct path: head for a random position towards the target instead.
        Vec3 fallback = DefaultRandomPos.m_148412_(verity, 10, 7, Vec3.m_82539_(cropPos), (float) (Math.PI / 2.0D));
        if (fallback == null) {
            return;
        }
        Path fallbackPath = verity.m_21573_().m_26524_(fallback.f_82479_, fallback.f_82480_, fallback.f_82481_, 0);
        if (fallbackPath != null) {
            verity.m_21573_().m_26536_(fallbackPath, 0.9D);
        }
    }

    private BlockPos findVanillaFarmlandAroundNightmare(ServerLevel level, Player owner, double activityRangeBlocks) {
        List<BlockPos> candidates = new ArrayList<>();
        BlockPos center = verity.m_20183_();

        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    if (owner.m_20238_(Vec3.m_82512_(pos)) > activityRangeBlocks * activityRangeBlocks) {
                        continue;
                    }
                    if (isValidFarmTarget(level, pos)) {
                        candidates.add(pos.m_7949_());
                    }
                }
            }
        }

        if (candidates.isEmpty()) {
            return null;
        }

        return candidates.get(level.m_213780_().m_188503_(candidates.size()));
    }

    private BlockPos findFarmTargetInActivityRange(ServerLevel level, Player owner, double range) {
        BlockPos center = owner.m_20183_();
        int horizontalRadius = (int) Math.floor(range);
        int verticalRadius = 4;

        for (boolean harvestPass : new boolean[]{true, false}) {
            if (!harvestPass && !hasVillagerPlantableSeed()) {
                continue;
            }
            BlockPos best = null;
            double bestDistance = Double.MAX_VALUE;
            for (int dx = -horizontalRadius; dx <= horizontalRadius; dx++) {
                for (int dz = -horizontalRadius; dz <= horizontalRadius; dz++) {
                    if (dx * dx + dz * dz > horizontalRadius * horizontalRadius) {
                        continue;
                    }
                    for (int dy = -verticalRadius; dy <= verticalRadius; dy++) {
                        BlockPos pos = center.m_7918_(dx, dy, dz);
                        if (!matchesFarmPass(level, pos, harvestPass)) {
                            continue;
                        }
                        double distance = verity.m_20238_(Vec3.m_82512_(pos));
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = pos.m_7949_();
                        }
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    private BlockPos nearestFarmTarget(List<BlockPos> targets) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos target : targets) {
            double distance = verity.m_20238_(Vec3.m_82512_(target));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = target;
            }
        }
        return best;
    }

    private boolean matchesFarmPass(ServerLevel level, BlockPos pos, boolean harvestPass) {
        BlockState state = level.m_8055_(pos);
        Block block = state.m_60734_();
        if (harvestPass) {
            return block instanceof CropBlock crop && crop.m_52307_(state);
        }
        return state.m_60795_()
                && level.m_8055_(pos.m_7495_()).m_60734_() instanceof FarmBlock
                && hasVillagerPlantableSeed();
    }

    private boolean isValidFarmTarget(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        Block block = state.m_60734_();

        if (block instanceof CropBlock crop && crop.m_52307_(state)) {
            return true;
        }

        BlockState below = level.m_8055_(pos.m_7495_());
        return state.m_60795_()
                && below.m_60734_() instanceof FarmBlock
                && hasVillagerPlantableSeed();
    }

    private boolean hasVillagerPlantableSeed() {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_204117_(ItemTags.f_279581_)) {
                return true;
            }
        }
        return false;
    }

    private void performFarmWork(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        Block block = state.m_60734_();

        if (block instanceof CropBlock crop && crop.m_52307_(state)) {
            List<ItemStack> drops = Block.m_49874_(state, level, pos, level.m_7702_(pos), verity, ItemStack.f_41583_);
            if (level.m_46953_(pos, false, verity)) {
                for (ItemStack drop : drops) {
                    if (drop.m_41619_()) {
                        continue;
                    }
                    ItemEntity itemEntity = new ItemEntity(
                            level,
                            pos.m_123341_() + 0.5D,
                            pos.m_123342_() + 0.25D,
                            pos.m_123343_() + 0.5D,
                            drop.m_41777_()
                    );
                    itemEntity.getPersistentData().m_128379_("MogaiFarmDrop", true);
                    itemEntity.m_32010_(10);
                    level.m_7967_(itemEntity);
                    rememberFarmPickupSite(pos);
                }
                pickupFarmDropsAtWorkSite(level, pos);
            }
            return;
        }

        if (state.m_60795_() && level.m_8055_(pos.m_7495_()).m_60734_() instanceof FarmBlock) {
            plantVillagerSeed(level, pos);
        }
    }

    private void pickupFarmDropsAtWorkSite(ServerLevel level, BlockPos pos) {
        AABB searchBox = new AABB(pos).m_82377_(1.15D, 0.75D, 1.15D);
        for (ItemEntity itemEntity : level.m_6443_(ItemEntity.class, searchBox,
                entity -> entity.m_6084_()
                        && !entity.m_213877_()
                        && !entity.m_32055_().m_41619_()
                        && isFarmDrop(entity)
                        && !isFarmPickupBlocked(entity)
                        && !isFarmEjectedCoolingDown(entity, level.m_46467_()))) {
            ItemStack toInsert = itemEntity.m_32055_().m_41777_();
            ItemStack remainder = inventory.m_19173_(toInsert.m_41777_());
            int inserted = Math.max(0, toInsert.m_41613_() - remainder.m_41613_());
            if (inserted <= 0) {
                blockFarmPickupUntilInventoryChanges(itemEntity);
                continue;
            }
            if (remainder.m_41619_()) {
                clearFarmPickupBlock(itemEntity);
                itemEntity.m_146870_();
            } else {
                itemEntity.m_32045_(remainder);
                blockFarmPickupUntilInventoryChanges(itemEntity);
            }
            ItemStack show = toInsert.m_41777_();
            show.m_41764_(Math.max(1, inserted));
            verity.setShowcaseItem(show, 20 * 60);
        }

        boolean stillHasDrops = !level.m_6443_(ItemEntity.class, new AABB(pos).m_82400_(3.0D),
                entity -> entity.m_6084_() && !entity.m_213877_() && !entity.m_32055_().m_41619_() && isFarmDrop(entity)).isEmpty();
        if (!stillHasDrops) {
            pendingFarmPickupSites.remove(pos);
        }
        saveToPersistentData();
    }

    private boolean plantVillagerSeed(ServerLevel level, BlockPos farmlandPos) {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_() || !stack.m_204117_(ItemTags.f_279581_)) {
                continue;
            }

            BlockState cropState = null;
            if (stack.m_41720_() instanceof BlockItem blockItem) {
                cropState = blockItem.m_40614_().m_49966_();
            } else if (stack.m_41720_() instanceof IPlantable plantable && plantable.getPlantType(level, farmlandPos) == PlantType.CROP) {
                cropState = plantable.getPlant(level, farmlandPos);
            }
            if (cropState == null || !level.m_7731_(farmlandPos, cropState, 3)) {
                continue;
            }
            level.m_220407_(GameEvent.f_157797_, farmlandPos, GameEvent.Context.m_223719_(verity, cropState));
            level.m_5594_(null, farmlandPos, SoundEvents.f_11839_, SoundSource.BLOCKS, 1.0F, 1.0F);
            stack.m_41774_(1);
            if (stack.m_41619_()) {
                inventory.m_6836_(i, ItemStack.f_41583_);
            } else {
                inventory.m_6596_();
            }
            saveToPersistentData();
            return true;
        }
        return false;
    }

    private void rememberFarmPickupSite(BlockPos pos) {
        if (pos == null) {
            return;
        }
        BlockPos site = pos.m_7949_();
        pendingFarmPickupSites.remove(site);
        pendingFarmPickupSites.add(site);
        while (pendingFarmPickupSites.size() > 64) {
            BlockPos oldest = pendingFarmPickupSites.iterator().next();
            pendingFarmPickupSites.remove(oldest);
        }
    }

    private boolean tickRememberedFarmDrops(Player owner, ServerLevel level) {
        if (owner == null || pendingFarmPickupSites.isEmpty()) {
            return false;
        }
        double maxRange = Math.max(5.0D, FollowActivityRangePolicy.activityRadius(currentFollowTier));
        BlockPos bestSite = null;
        ItemEntity bestDrop = null;
        double bestSiteDistance = Double.MAX_VALUE;
        List<BlockPos> stale = new ArrayList<>();
        for (BlockPos site : pendingFarmPickupSites) {
            Vec3 center = Vec3.m_82512_(site);
            if (owner.m_20238_(center) > maxRange * maxRange) {
                continue;
            }
            ItemEntity candidateDrop = null;
            double candidateDropDistance = Double.MAX_VALUE;
            if (level.m_46805_(site)) {
                boolean hasMatchingDrop = false;
                for (ItemEntity drop : level.m_6443_(ItemEntity.class, new AABB(site).m_82400_(3.0D),
                        entity -> entity.m_6084_()
                                && !entity.m_213877_()
                                && !entity.m_32055_().m_41619_()
                                && isFarmDrop(entity))) {
                    hasMatchingDrop = true;
                    if (isFarmPickupBlocked(drop)) {
                        continue;
                    }
                    double distance = verity.m_20280_(drop);
                    if (distance < candidateDropDistance) {
                        candidateDropDistance = distance;
                        candidateDrop = drop;
                    }
                }
                if (!hasMatchingDrop) {
                    stale.add(site);
                    continue;
                }
                if (candidateDrop == null) {
                    continue;
                }
            }
            double siteDistance = verity.m_20238_(center);
            if (siteDistance < bestSiteDistance) {
                bestSiteDistance = siteDistance;
                bestSite = site;
                bestDrop = candidateDrop;
            }
        }
        pendingFarmPickupSites.removeAll(stale);
        if (bestSite == null) {
            return false;
        }
        if (bestDrop != null && verity.m_20270_(bestDrop) <= 12.0D) {
            pickupTarget = bestDrop;
            pickupGiftInspectTicks = 0;
            verity.setOwnerUUID(null);
            return tickPickup(owner, level);
        }
        verity.setOwnerUUID(null);
        Vec3 target = Vec3.m_82539_(bestSite);
        moveVerityTo(target.f_82479_, target.f_82480_, target.f_82481_, 0.78D);
        verity.m_21563_().m_24950_(target.f_82479_, target.f_82480_ + 0.35D, target.f_82481_, 7.0F, 7.0F);
        return true;
    }

    private void pickupWantedLootWhileFleeing(ServerLevel level) {
        List<ItemEntity> drops = level.m_6443_(ItemEntity.class, verity.m_20191_().m_82400_(1.35D),
                item -> item.m_6084_()
                        && !item.m_213877_()
                        && !item.m_32055_().m_41619_()
                        && isWantedFleeLoot(item, level)
                        && !isFarmEjectedCoolingDown(item, level.m_46467_()));
        for (ItemEntity itemEntity : drops) {
            ItemStack toInsert = itemEntity.m_32055_().m_41777_();
            boolean farmDrop = isFarmDrop(itemEntity);
            ItemStack remainder = farmDrop ? addDropWithEviction(level, toInsert.m_41777_()) : inventory.m_19173_(toInsert.m_41777_());
            int inserted = Math.max(0, toInsert.m_41613_() - remainder.m_41613_());
            if (inserted <= 0) {
                continue;
            }
            if (remainder.m_41619_()) {
                if (farmDrop) {
                    clearFarmPickupBlock(itemEntity);
                }
                itemEntity.m_146870_();
            } else {
                itemEntity.m_32045_(remainder);
                if (farmDrop) {
                    blockFarmPickupUntilInventoryChanges(itemEntity);
                } else {
                    itemEntity.getPersistentData().m_128356_("MogaiPickupRetryAfter", level.m_46467_() + 40L);
                }
            }
            ItemStack show = toInsert.m_41777_();
            show.m_41764_(Math.max(1, inserted));
            verity.setShowcaseItem(show, 20 * 60);
        }
    }

    private boolean isWantedFleeLoot(ItemEntity item, ServerLevel level) {
        if (item == null || item.m_213877_() || item.m_32055_().m_41619_()) {
            return false;
        }
        if (isFarmDrop(item)) {
            return !isFarmPickupBlocked(item);
        }
        return isPendingPiglinBarterDrop(item, level);
    }

    private void rememberPiglinBarterSource(Piglin piglin, long gameTime) {
        if (piglin == null) {
            return;
        }
        pendingPiglinBarterSourceId = piglin.m_20148_();
        pendingPiglinBarterSourcePos = piglin.m_20183_().m_7949_();
        pendingPiglinBarterUntilTick = Math.max(pendingPiglinBarterUntilTick, gameTime + 600L);
    }

    private boolean isPendingPiglinBarterDrop(ItemEntity item, ServerLevel level) {
        if (item.getPersistentData().m_128471_("MogaiPiglinBarterDrop")) {
            return true;
        }
        if (pendingPiglinBarterSourceId == null || level.m_46467_() > pendingPiglinBarterUntilTick) {
            return false;
        }
        Entity owner = item.m_19749_();
        if (owner instanceof Piglin piglin && pendingPiglinBarterSourceId.equals(piglin.m_20148_())) {
            item.getPersistentData().m_128379_("MogaiPiglinBarterDrop", true);
            pendingPiglinBarterSawResponse = true;
            pendingPiglinBarterSourcePos = item.m_20183_().m_7949_();
            return true;
        }
        return false;
    }

    private void throwGoldWhileFleeing(Piglin piglin, ServerLevel level) {
        long gameTime = level.m_46467_();
        if (piglin == null || !piglin.m_6084_() || !piglin.m_34667_()) {
            return;
        }
        if (gameTime - lastPiglinEscapeGoldThrowTick < 30L) {
            return;
        }
        if (piglin.m_6274_().m_21874_(MemoryModuleType.f_26336_)) {
            return;
        }

        int goldSlot = findGoldIngotSlot();
        if (goldSlot < 0) {
            return;
        }

        ItemStack gold = inventory.m_7407_(goldSlot, 1);
        if (gold.m_41619_()) {
            return;
        }
        BehaviorUtils.m_22613_(verity, gold, piglin.m_20182_().m_82520_(0.0D, 1.0D, 0.0D));
        lastPiglinEscapeGoldThrowTick = gameTime;
        rememberPiglinBarterSource(piglin, gameTime);
        saveToPersistentData();
    }

    private boolean tickRememberedPiglinBarterDrops(Player owner, ServerLevel level) {
        if (owner == null || pendingPiglinBarterSourceId == null) {
            return false;
        }
        long gameTime = level.m_46467_();
        double maxRange = Math.max(5.0D, FollowActivityRangePolicy.activityRadius(currentFollowTier));
        ItemEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        List<ItemEntity> candidates = new ArrayList<>();
        candidates.addAll(level.m_6443_(ItemEntity.class, verity.m_20191_().m_82400_(16.0D),
                item -> item.m_6084_() && !item.m_213877_()));
        if (pendingPiglinBarterSourcePos != null && level.m_46805_(pendingPiglinBarterSourcePos)) {
            candidates.addAll(level.m_6443_(ItemEntity.class, new AABB(pendingPiglinBarterSourcePos).m_82400_(10.0D),
                    item -> item.m_6084_() && !item.m_213877_()));
        }
        for (ItemEntity item : candidates) {
            if (!isPendingPiglinBarterDrop(item, level)) {
                continue;
            }
            if (!canBackpackAcceptAny(item.m_32055_())) {
                continue;
            }
            if (owner.m_20280_(item) > maxRange * maxRange) {
                continue;
            }
            double distance = verity.m_20280_(item);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = item;
            }
        }
        if (best != null) {
            pendingPiglinBarterSourcePos = best.m_20183_().m_7949_();
            pickupTarget = best;
            pickupGiftInspectTicks = 0;
            verity.setOwnerUUID(null);
            return tickPickup(owner, level);
        }
        if (pendingPiglinBarterSawResponse) {
            pendingPiglinBarterSourceId = null;
            pendingPiglinBarterSourcePos = null;
            pendingPiglinBarterUntilTick = 0;
            pendingPiglinBarterSawResponse = false;
            return false;
        }
        if (pendingPiglinBarterSourcePos != null
                && owner.m_20238_(Vec3.m_82512_(pendingPiglinBarterSourcePos)) <= maxRange * maxRange
                && gameTime <= pendingPiglinBarterUntilTick) {
            Vec3 sourceTarget = Vec3.m_82539_(pendingPiglinBarterSourcePos);
            if (verity.m_20238_(sourceTarget) > 4.0D) {
                verity.setOwnerUUID(null);
                moveVerityTo(sourceTarget.f_82479_, sourceTarget.f_82480_, sourceTarget.f_82481_, 0.9D);
                return true;
            }
        }
        if (gameTime > pendingPiglinBarterUntilTick) {
            pendingPiglinBarterSourceId = null;
            pendingPiglinBarterSourcePos = null;
            pendingPiglinBarterUntilTick = 0;
            pendingPiglinBarterSawResponse = false;
        }
        return false;
    }

    private boolean isFarmPickupBlocked(ItemEntity item) {
        if (item == null) {
            return false;
        }
        Long blockedAtEpoch = farmPickupBlockedAtInventoryEpoch.get(item.m_20148_());
        if (blockedAtEpoch == null) {
            return false;
        }
        if (blockedAtEpoch != inventoryChangeEpoch) {
            farmPickupBlockedAtInventoryEpoch.remove(item.m_20148_());
            return false;
        }
        return true;
    }

    private void blockFarmPickupUntilInventoryChanges(ItemEntity item) {
        if (item == null) {
            return;
        }
        farmPickupBlockedAtInventoryEpoch.put(item.m_20148_(), inventoryChangeEpoch);
    }

    private void clearFarmPickupBlock(ItemEntity item) {
        if (item == null) {
            return;
        }
        farmPickupBlockedAtInventoryEpoch.remove(item.m_20148_());
    }

    private boolean isFarmDrop(ItemEntity item) {
        return item != null && item.getPersistentData().m_128471_("MogaiFarmDrop");
    }

    private boolean isWorkDrop(ItemEntity item) {
        return item != null && item.getPersistentData().m_128471_("MogaiWorkDrop");
    }

    private boolean isFarmEjectedCoolingDown(ItemEntity item, long gameTime) {
        return item != null && item.getPersistentData().m_128454_("MogaiFarmEjectedUntil") > gameTime;
    }

    // Inserts the stack, throwing out the least occupied slots to make room when the inventory is full.
    private ItemStack addDropWithEviction(ServerLevel level, ItemStack stack) {
        ItemStack remainder = inventory.m_19173_(stack.m_41777_());
        int safety = inventory.m_6643_();
        while (!remainder.m_41619_() && safety-- > 0) {
            int slot = findLeastOccupiedInventorySlot();
            if (slot < 0) {
                break;
            }
            ItemStack evicted = inventory.m_8016_(slot);
            if (evicted.m_41619_()) {
                break;
            }
            ItemEntity thrown = new ItemEntity(level, verity.m_20185_(), verity.m_20186_() + 0.25D, verity.m_20189_(), evicted);
            thrown.getPersistentData().m_128356_("MogaiFarmEjectedUntil", level.m_46467_() + 200L);
            thrown.m_20334_((verity.m_217043_().m_188500_() - 0.5D) * 0.18D, 0.18D,
                    (verity.m_217043_().m_188500_() - 0.5D) * 0.18D);
            level.m_7967_(thrown);
            remainder = inventory.m_19173_(remainder);
        }
        inventory.m_6596_();
        return remainder;
    }

}
