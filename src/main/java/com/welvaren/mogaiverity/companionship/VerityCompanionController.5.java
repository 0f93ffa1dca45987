package com.welvaren.mogaiverity.companionship;
import com.welvaren.mogaiverity.inventory.menu.VerityInventoryMenu;
import com.welvaren.mogaiverity.manual.PlayerModeManager;
import com.welvaren.mogaiverity.village.VillageHeroTradePolicy;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.ForgeEventFactory;
import eldalia.verity.entity.custom.VerityEntity;

public class VerityCompanionController {

    private final VerityEntity verity;
    private FollowTier currentFollowTier = FollowTier.LEVEL_TWO;
    // 置 true 时：小球原地待命，不追随主人
    private boolean isStopped = false;
    // 置 true 时：小球无视跟随等级和活动半径，直接走近主人
    private boolean forceFollowToPlayer = false;
    // 置 true 时：与跟随相同，小球走近主人，到达后自动复位
    private boolean forceRecall = false;
    private final VerityInventory inventory;

    private BlockPos imitationTarget = null;
    private ObservedPlayerAction imitationAction = ObservedPlayerAction.NONE;
    private int imitationActionTicks = 0;
    private BlockPos watchTarget = null;
    private boolean watchApproaches = false;
    private Vec3 lastOwnerPosition = null;
    private int stationaryTicks = 0;
    private ItemEntity pickupTarget = null;
    private Villager tradeTarget = null;
    private long lastTradeScanTick = -100L;
    private long nextTradeAllowedTick = 0L;
    private Piglin piglinBarterTarget = null;
    private long lastPiglinBarterScanTick = -100L;
    private long nextPiglinBarterAllowedTick = 0L;
    private long piglinBarterWaitUntilTick = 0L;
    private boolean piglinBarterGoldThrown = false;
    private boolean piglinBarterResponseSeen = false;
    private boolean pendingPiglinBarterSawResponse = false;
    private BlockPos farmTarget = null;
    private long lastFarmScanTick = -100L;
    private long nextFarmWorkTick = 0L;
    private int farmTravelTicks = 0;
    // 空闲关注状态；主人移动时重置。
    private boolean idleAttentionAttempted = false;
    private IdleAttentionPerformancePolicy.Phase idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.INACTIVE;
    private long idleAttentionTicks = 0L;
    private BlockPos idleAttentionFrontTarget = null;
    // 空闲散步状态；主人移动时重置。
    private BlockPos wanderTarget = null;
    private int idleStrollStep = 0;
    private int gazeReturnTicksRemaining = 0;

    private BlockPos storageTarget = null;
    private int pickupGiftInspectTicks = 0;
    // 受伤逃跑剩余 tick；大于 0 时边逃边拾取想要的掉落物。
    private int damageFleeTicks = 0;

    // ================== 正常运行时状态调度 ==================
    private boolean tickRuntimeActivities(Player owner, ServerLevel level) {
        if (owner == null) return false;
        PlayerModeManager.applyOwnerControls(owner, this);
        if (tickSleepingOwnerBedStandby(owner, level)) return true;

        boolean waterStrugglePending = verity.m_20069_() || verity.m_204029_(FluidTags.f_13131_);
        verity.setWaterStruggling(waterStrugglePending);

        // 拾取主人在伸手范围内丢出的物品。
        pickupOwnerTossWithinPlayerReach(level, owner);
        boolean underThreat = verity.isZombieAvoidanceActive() || damageFleeTicks > 0;
        if (underThreat) pickupWantedLootWhileFleeing(level);

        // 1. 躲避僵尸优先，其余行为都让路
        if (verity.isZombieAvoidanceActive()) return true;

        // 2. 低血量救援、劝架、受击逃跑等高优先级行为
        if (tickLowHealthRescue(owner, level)) return true;
        if (tickPlayerFightMediation(owner, level)) return true;
        if (tickDamageFlee(owner, level)) return true;
        if (tickOwnerSulk(owner)) return true;
        if (tickBurningVillagerRescue(level)) return true;
        if (tickSmallAction(owner, level)) return true;
        if (tickSemanticReturnHome(owner, level)) return true;
        if (tickHomeBedAndLighting(owner, level)) return true;
        if (tickAwakeNightBedStandby(owner, level)) return true;

        // 3. 主人在移动且跟随等级不是 Level 2 时清空所有进行中的目标；否则累计静止 tick。
        Vec3 now = owner.m_20182_();
        boolean ownerMoving = lastOwnerPosition != null && now.m_82557_(lastOwnerPosition) > 0.0025;
        lastOwnerPosition = now;
        if (ownerMoving && currentFollowTier != FollowTier.LEVEL_TWO) {
            stationaryTicks = 0;
            imitationTarget = null; imitationAction = ObservedPlayerAction.NONE; imitationActionTicks = 0;
            pickupTarget = null; tradeTarget = null; farmTarget = null; farmTravelTicks = 0;
            storageTarget = null; pickupGiftInspectTicks = 0;
            watchTarget = null; watchApproaches = false;
            idleAttentionAttempted = false;
            idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.INACTIVE; idleAttentionTicks = 0L;
            idleAttentionFrontTarget = null;
            wanderTarget = null; idleStrollStep = 0;
        } else {
            stationaryTicks = Math.min(20_000, stationaryTicks + 1);
        }

        // 4. 待机：原地不动
        if (isStopped) return true;

        // 5. GUI 打开优先
        if (owner.f_36096_ instanceof VerityInventoryMenu menu && menu.getBall() == verity) {
            verity.m_21573_().m_26573_();
            verity.m_21563_().m_24960_(owner, 8f, 8f);
            return true;
        }

        double currentDistance = verity.m_20270_(owner);

        // 6. 收回/跟随：走到主人 2.75 格内后复位
        if (forceRecall || forceFollowToPlayer) {
            clearRuntimeTargets();
            syncNativeFollowOwner();
            if (currentDistance > 2.75D) {
                moveVerityTo(owner, 1.25D);
                verity.m_21563_().m_24960_(owner, 8f, 8f);
            } else {
                forceRecall = false;
                forceFollowToPlayer = false;
            }
            return true;
        }

        if (FollowActivityRangePolicy.isApproachingOrExceedingBoundary(currentFollowTier, currentDistance)) {
            clearRuntimeTargets();
            syncNativeFollowOwner();
            moveVerityTo(owner, 1.2D);
            verity.m_21563_().m_24960_(owner, 8f, 8f);
            return true;
        }

        // 主人移动时（非 Level 2）保持跟随距离。
        if (ownerMoving && currentFollowTier != FollowTier.LEVEL_TWO) {
            double desired = currentFollowTier == FollowTier.LEVEL_ONE ? 3.0D : 6.0D;
            if (currentDistance > desired) {
                syncNativeFollowOwner();
                moveVerityTo(owner, 1.15D);
                verity.m_21563_().m_24960_(owner, 8f, 8f);
                return true;
            }
            return false;
        }

        // 注视回正或在水中挣扎时不开始其他活动。
        if (gazeReturnTicksRemaining > 0) return true;
        if (waterStrugglePending) return true;

        // 7. 其余活动按下列顺序尝试
        if (tickPriorityStorage(owner, level)) return true;
        if (tickImitation(owner, level)) return true;
        if (tickRememberedPiglinBarterDrops(owner, level)) return true;
        if (tickRememberedFarmDrops(owner, level)) return true;
        if (tickPiglinBarter(owner, level)) return true;
        if (tickOwnerEatingWatch(owner)) return true;
        if (tickVillageTrade(owner, level)) return true;
        if (tickHighValueWatch(owner, level)) return true;
        if (tickFarmWork(owner, level)) return true;
        if (tickPickup(owner, level)) return true;
        if (tickStorage(owner, level)) return true;
        if (tickIdleAttention(owner, level)) return true;
        if (tickCasualWander(owner, level)) return true;

        return false;
    }

    private boolean tickOwnerEatingWatch(Player owner) {
        if (owner == null || !owner.m_6117_()) return false;
        ItemStack using = owner.m_21211_();
        if (using.m_41619_() || !using.m_41614_()) return false;

        double distance = verity.m_20270_(owner);
        if (distance > 4.0D && distance <= 8.0D) moveVerityTo(owner, 0.90D);
        else verity.m_21573_().m_26573_();
        verity.setGazeLocked(true);
        // 主人进食时看着主人。
        verity.m_21563_().m_24960_(owner, 8f, 8f);
        return true;
    }

    private boolean tickPiglinBarter(Player owner, ServerLevel level) {
        long now = level.m_46467_();
        double allowed = FollowActivityRangePolicy.activityRadius(currentFollowTier);
        // Traveling 或没有活动半径时不与猪灵交易。
        if (currentFollowTier == FollowTier.TRAVEL || allowed <= 0.0D) {
            clearPiglinBarterState();
            return false;
        }

        if (piglinBarterTarget != null) {
            Piglin piglin = piglinBarterTarget;
            if (!piglin.m_6084_() || piglin.m_213877_() || !piglin.m_34667_() || owner.m_20280_(piglin) > allowed * allowed) {
                clearPiglinBarterState();
                syncNativeFollowOwner();
                return false;
            }

            verity.setOwnerUUID(null);
            verity.m_21563_().m_24960_(piglin, 8.0f, 8.0f);
            if (!piglinBarterGoldThrown) {
                if (!piglinCanAcceptBarterGold(piglin)) {
                    // 猪灵当前无法接受金锭时放弃，不把金锭丢出去。
                    clearPiglinBarterState();
                    syncNativeFollowOwner();
                    return false;
                }

                if (verity.m_20280_(piglin) > 9.0D) {
                    moveVerityTo(piglin, 1.0D);
                    return true;
                }
                int goldSlot = findGoldIngotSlot();
                if (goldSlot < 0) {
                    clearPiglinBarterState();
                    syncNativeFollowOwner();
                    return false;
                }

                ItemStack gold = inventory.m_7407_(goldSlot, 1);
                if (gold.m_41619_()) {
                    clearPiglinBarterState();
                    syncNativeFollowOwner();
                    return false;
                }
                BehaviorUtils.m_22613_(verity, gold, piglin.m_20182_().m_82520_(0.0D, 1.0D, 0.0D));
                rememberPiglinBarterSource(piglin, now);
                piglinBarterGoldThrown = true;
                piglinBarterResponseSeen = false;
                piglinBarterWaitUntilTick = now + 220L;
                saveToPersistentData();
                return true;
            }

            List<ItemEntity> responses = level.m_6443_(ItemEntity.class, piglin.m_20191_().m_82400_(8.0D),
                    drop -> drop.m_6084_() && !drop.m_213877_() && !drop.m_32055_().m_41619_()
                            && drop.m_19749_() == piglin);
            if (!responses.isEmpty() && !piglinBarterResponseSeen) {
                piglinBarterResponseSeen = true;
                // 标记猪灵丢出的交换产物。
                pendingPiglinBarterSawResponse = true;
                for (ItemEntity response : responses) response.getPersistentData().m_128379_("MogaiPiglinBarterDrop", true);
                // 看到产物后再等 60 tick 供拾取。
                piglinBarterWaitUntilTick = now + 60L;
            }

            ItemEntity best = null;
            double bestDistance = Double.MAX_VALUE;
            for (ItemEntity item : responses) {
                if (!canBackpackAcceptAny(item.m_32055_())) continue;
                double d = verity.m_20280_(item);
                if (d < bestDistance) { bestDistance = d; best = item; }
            }
            if (best != null) {
                // 有能放进背包的产物时先去拾取。
                pickupTarget = best;
                return tickPickup(owner, level);
            }
            if (now < piglinBarterWaitUntilTick) {
                verity.m_21573_().m_26573_();
                return true;
            }

            clearPiglinBarterState();
            nextPiglinBarterAllowedTick = now + 20L;
            syncNativeFollowOwner();
            return false;
        }

        if (now < nextPiglinBarterAllowedTick || findGoldIngotSlot() < 0) return false;
        if (now - lastPiglinBarterScanTick < 20L) return false;
        lastPiglinBarterScanTick = now;

        // 在最多 8 格内找最近的可交易猪灵。
        double scan = Math.min(8.0D, allowed);
        Piglin best = null; double bestDistance = Double.MAX_VALUE;
        for (Piglin piglin : level.m_45976_(Piglin.class, verity.m_20191_().m_82400_(scan))) {
            if (!piglinCanAcceptBarterGold(piglin) || owner.m_20280_(piglin) > allowed * allowed) continue;
            double d = verity.m_20280_(piglin);
            if (d < bestDistance) { bestDistance = d; best = piglin; }
        }
        if (best == null) return false;
        piglinBarterTarget = best;
        piglinBarterGoldThrown = false;
        piglinBarterResponseSeen = false;
        piglinBarterWaitUntilTick = 0L;
        verity.setOwnerUUID(null);
        return true;
    }

    private boolean piglinCanAcceptBarterGold(Piglin piglin) {
        if (piglin == null || !piglin.m_6084_() || piglin.m_213877_() || !piglin.m_34667_()) return false;
        Brain<Piglin> brain = piglin.m_6274_();
        // 猪灵带有这两项记忆时不接受金锭。
        return !brain.m_21874_(MemoryModuleType.f_26339_) && !brain.m_21874_(MemoryModuleType.f_26336_);
    }

    private int findGoldIngotSlot() {
        for (int i = 0; i < inventory.m_6643_(); i++) if (inventory.m_8020_(i).m_150930_(Items.f_42417_)) return i;
        return -1;
    }

    /** 在背包副本中试放，至少能放进一个时返回 true。 */
    private boolean canBackpackAcceptAny(ItemStack incoming) {
        if (incoming == null || incoming.m_41619_()) return false;
        SimpleContainer trial = new SimpleContainer(inventory.m_6643_());
        for (int i = 0; i < inventory.m_6643_(); i++) trial.m_6836_(i, inventory.m_8020_(i).m_41777_());
        ItemStack remainder = trial.m_19173_(incoming.m_41777_());
        return remainder.m_41613_() < incoming.m_41613_();
    }

    private void clearPiglinBarterState() {
        piglinBarterTarget = null; piglinBarterGoldThrown = false;
        piglinBarterResponseSeen = false; piglinBarterWaitUntilTick = 0L;
    }

    private boolean tickVillageTrade(Player owner, ServerLevel level) {
        // Traveling 时不做村民交易。
        if (currentFollowTier == FollowTier.TRAVEL) { tradeTarget = null; return false; }
        long now = level.m_46467_();
        if (now < nextTradeAllowedTick) { tradeTarget = null; return false; }

        if (tradeTarget != null) {
            // 已有目标：走过去交易一次，然后清除目标。
            double allowed = Math.max(6.0D, FollowActivityRangePolicy.activityRadius(currentFollowTier));
            MerchantOffer offer = findFirstAffordableTrade(tradeTarget);
            if (!tradeTarget.m_6084_() || tradeTarget.m_213877_() || tradeTarget.m_35306_() || owner.m_20280_(tradeTarget) > allowed * allowed || offer == null) {
                tradeTarget = null; syncNativeFollowOwner(); return false;
            }
            // 交易期间暂不跟随主人
            verity.setOwnerUUID(null);
            verity.m_21563_().m_24960_(tradeTarget, 8f, 8f);
            if (verity.m_20280_(tradeTarget) > 6.25D) { moveVerityTo(tradeTarget, 1.05D); return true; }
            verity.m_21573_().m_26573_();
            // 执行交易
            boolean traded = executeTrade(tradeTarget, offer);
            tradeTarget = null;
            syncNativeFollowOwner();
            // 交易成功后冷却 100 tick
            if (traded) { nextTradeAllowedTick = level.m_46467_() + 100L; saveToPersistentData(); }
            return traded;
        }

        // 选目标：只选有可负担交易的村民。
        if (now - lastTradeScanTick < 10L) return false;
        lastTradeScanTick = now;
        double scan = Math.min(8.0D, Math.max(5.0D, FollowActivityRangePolicy.activityRadius(currentFollowTier)));
        Villager best = null; double bestDist = Double.MAX_VALUE;
        for (Villager villager : level.m_45976_(Villager.class, verity.m_20191_().m_82400_(scan))) {
            if (!villager.m_6084_() || villager.m_213877_() || villager.m_35306_()) continue;
            if (findFirstAffordableTrade(villager) == null) continue;
            double dist = verity.m_20280_(villager);
            if (dist < bestDist) { bestDist = dist; best = villager; }
        }
        if (best != null) {
            tradeTarget = best;
            verity.setOwnerUUID(null);
            return true;
        }
        return false;
    }

    /** 返回第一笔未售罄且材料足够的 offer；没有则返回 null。 */
    private MerchantOffer findFirstAffordableTrade(Villager villager) {
        if (villager == null || villager.m_35306_()) return null;
        for (MerchantOffer offer : villager.m_6616_()) {
            if (offer == null || offer.m_45380_() || simulateTrade(offer) == null) continue;
            return offer;
        }
        return null;
    }

    /** 在背包副本中扣除 Hero of the Village 折扣后的材料，产物也能放下时返回更新后的副本，否则返回 null。 */
    private SimpleContainer simulateTrade(MerchantOffer offer) {
        SimpleContainer trial = new SimpleContainer(inventory.m_6643_());
        for (int i = 0; i < inventory.m_6643_(); i++) trial.m_6836_(i, inventory.m_8020_(i).m_41777_());
        if (!consumeTradeCost(trial, VillageHeroTradePolicy.heroCostA(offer, 0))) return null;
        if (!consumeTradeCost(trial, offer.m_45364_())) return null;
        ItemStack result = offer.m_45370_();
        if (result.m_41619_()) return null;
        ItemStack remainder = trial.m_19173_(result.m_41777_());
        return remainder.m_41619_() ? trial : null;
    }

    private boolean consumeTradeCost(SimpleContainer trial, ItemStack cost) {
        if (cost == null || cost.m_41619_()) return true;
        int needed = cost.m_41613_();
        for (int i = 0; i < trial.m_6643_() && needed > 0; i++) {
            ItemStack stack = trial.m_8020_(i);
            if (stack.m_41619_() || !ItemStack.m_150942_(stack, cost)) continue;
            int take = Math.min(needed, stack.m_41613_());
            stack.m_41774_(take);
            if (stack.m_41619_()) trial.m_6836_(i, ItemStack.f_41583_);
            needed -= take;
        }
        return needed <= 0;
    }

    /** 真正执行一次交易；虚拟玩家只在交易期间作为村民的交易对象。 */
    private boolean executeTrade(Villager villager, MerchantOffer offer) {
        if (offer == null || offer.m_45380_()) return false;
        SimpleContainer trial = simulateTrade(offer);
        if (trial == null) return false;
        for (int i = 0; i < inventory.m_6643_(); i++) inventory.m_6836_(i, trial.m_8020_(i).m_41777_());

        FakePlayer spherePlayer = BallPlayerIdentity.forBall(verity);
        villager.m_7189_(spherePlayer);
        try {
            villager.m_6996_(offer);
            if (spherePlayer != null) spherePlayer.m_8960_().m_135991_();
        } finally {
            villager.m_7189_(null);
        }

        // 展示买到的物品一段时间。
        ItemStack bought = offer.m_45370_();
        if (!bought.m_41619_()) verity.setShowcaseItem(bought, 1200);
        return true;
    }

    private boolean tickFarmWork(Player owner, ServerLevel level) {
        // 受 mobGriefing 规则控制。
        if (!ForgeEventFactory.getMobGriefingEvent(level, verity)) { farmTarget = null; return false; }
        double allowed = FollowActivityRangePolicy.activityRadius(currentFollowTier);
        if (allowed <= 0.0D) { farmTarget = null; return false; }
        long now = level.m_46467_();

        if (farmTarget != null) {
            if (!isValidFarmTarget(level, farmTarget) || owner.m_20238_(Vec3.m_82512_(farmTarget)) > allowed * allowed) {
                farmTarget = null;
                farmTravelTicks = 0;
                syncNativeFollowOwner();
                return false;
            }
            verity.setOwnerUUID(null);
            // 看向目标方块中心。
            verity.m_21563_().m_24950_(farmTarget.m_123341_() + 0.5D, farmTarget.m_123342_() + 0.5D,
                    farmTarget.m_123343_() + 0.5D, 8f, 8f);
            // 未到达目标时继续走过去；走了 200 tick 仍未到达则放弃该目标。
            if (!farmTarget.m_203195_(verity.m_20182_(), 1.0D)) {
                farmTravelTicks++;
                tickVanillaStyleFarmWalk(farmTarget, now);
                if (farmTravelTicks >= 200) {
                    farmTarget = null; farmTravelTicks = 0; lastFarmScanTick = -100L;
                    verity.m_21573_().m_26573_();
                    return false;
                }
                return true;
            }
            farmTravelTicks = 0;
            if (now < nextFarmWorkTick) return true;

            BlockState beforeFarmState = level.m_8055_(farmTarget);
            boolean wasMatureCrop = beforeFarmState.m_60734_() instanceof CropBlock beforeCrop && beforeCrop.m_52307_(beforeFarmState);
            // 收割成熟作物后，若能在同一格补种则下一 tick 继续，否则清除目标并立即重新扫描。
            performFarmWork(level, farmTarget);
            if (wasMatureCrop) {
                if (hasVillagerPlantableSeed() && level.m_8055_(farmTarget).m_60795_() && level.m_8055_(farmTarget.m_7495_()).m_60734_() instanceof FarmBlock) {
                    nextFarmWorkTick = now + 1L; verity.setOwnerUUID(null); return true;
                }
                farmTarget = null;
                nextFarmWorkTick = now + 1L; lastFarmScanTick = -100L; syncNativeFollowOwner();
                return true;
            }

            nextFarmWorkTick = now + 8L;
            // 寻找下一个农田目标。
            farmTarget = findVanillaFarmlandAroundNightmare(level, owner, allowed);
            if (farmTarget == null) farmTarget = findFarmTargetInActivityRange(level, owner, allowed);
            farmTravelTicks = 0;
            if (farmTarget == null) syncNativeFollowOwner(); else verity.setOwnerUUID(null);
            return true;
        }

        if (now < nextFarmWorkTick || now - lastFarmScanTick < 20L) return false;
        lastFarmScanTick = now;
        farmTarget = findVanillaFarmlandAroundNightmare(level, owner, allowed);
        if (farmTarget == null) farmTarget = findFarmTargetInActivityRange(level, owner, allowed);
        farmTravelTicks = 0;
        if (farmTarget != null) { verity.setOwnerUUID(null); return true; }
        nextFarmWorkTick = now + 40L;
        return false;
    }


}
