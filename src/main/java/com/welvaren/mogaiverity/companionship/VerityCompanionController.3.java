package com.welvaren.mogaiverity.companionship;

import com.welvaren.mogaiverity.dialogue.DialogueCue;
import com.welvaren.mogaiverity.rescue.FallRescueIncidentGate;
import com.welvaren.mogaiverity.rescue.LowHealthRescuePolicy;
import com.welvaren.mogaiverity.rescue.PlayerTrajectoryPredictor;
import com.welvaren.mogaiverity.rescue.RescueFootholdHelper;
import com.welvaren.mogaiverity.rescue.RescueWaterTracker;
import com.welvaren.mogaiverity.state.BallActivityMode;
import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import eldalia.verity.entity.custom.VerityEntity;

public class VerityCompanionController {
    private final VerityEntity verity;
    private final AffectionState affection = new AffectionState();
    private FollowTier currentFollowTier = FollowTier.LEVEL_TWO;

    private BlockPos semanticHomePos = null;
    private String semanticHomeDimension = null;
    private boolean forceReturnHome = false;

    private final FallRescueIncidentGate incidentGate = FallRescueIncidentGate.defaults();
    private int continuousGazeTicks = 0;
    private long nextVillagerFireRescueTick = 0L;
    private boolean gazeTriggeredForCurrentLook = false;
    private int gazeReturnTicksRemaining = 0;

    private int damageFleeTicks = 0;
    private int damageKnockbackGraceTicks = 0;
    private Vec3 damageFleeTarget = null;
    private UUID damageFleeAttacker = null;
    private boolean damageFleeWasOwnerHit = false;
    private int ownerSulkTicks = 0;
    private int ownerSulkReturnTicks = 0;
    // --- Low-Health Guardian Rescue ---
    private boolean lowHealthRescueArmed = true;
    private boolean lowHealthRescuePending = false;
    private long lowHealthRescueCooldownUntil = 0L;
    private UUID playerFightMediationTarget = null;
    private int playerFightMediationTicks = 0;

    /**
     * 凝视反馈三段式：
     * 1. 进入凝视：累计 ticks，达到阈值才转向 owner。
     * 2. 凝视锁定：转身完成后保持短时间，维持碰撞盒朝向。
     * 3. 恢复行为：视线离开或超过上限后恢复原分层跟随行为。
     */
    private void tickGazeFeedback(Player owner) {
        if (owner == null
                || isDistressActive()
                || verity.m_20069_()
                || verity.m_204029_(FluidTags.f_13131_)) {
            continuousGazeTicks = 0;
            gazeTriggeredForCurrentLook = false;
            gazeReturnTicksRemaining = 0;
            verity.setGazeLocked(false);
            return;
        }

        boolean looking = GazeFeedbackPolicy.isPlayerLookingAtBall(owner, verity);
        continuousGazeTicks = GazeFeedbackPolicy.updateGazeTicks(looking, continuousGazeTicks);

        if (!looking) {
            gazeTriggeredForCurrentLook = false;
        } else if (!gazeTriggeredForCurrentLook
                && GazeFeedbackPolicy.shouldTurnTowardsPlayer(continuousGazeTicks, false)) {
            gazeTriggeredForCurrentLook = true;
            gazeReturnTicksRemaining = 30;
        }

        if (gazeReturnTicksRemaining > 0) {
            gazeReturnTicksRemaining--;
            verity.setGazeLocked(true);
            verity.m_21573_().m_26573_();
            Vec3 gazeMotion = verity.m_20184_();
            verity.m_20334_(0.0D, gazeMotion.f_82480_, 0.0D);

            double dx = owner.m_20185_() - verity.m_20185_();
            double dz = owner.m_20189_() - verity.m_20189_();
            if (dx * dx + dz * dz > 1.0E-6D) {
                float targetYaw = (float) (Mth.m_14136_(dz, dx) * (180.0D / Math.PI)) - 90.0F;
                float delta = Mth.m_14177_(targetYaw - verity.f_20883_);
                verity.f_20883_ += Mth.m_14036_(delta, -8.0F, 8.0F);
                verity.m_146922_(verity.f_20883_);
            }
            verity.m_21563_().m_24960_(owner, 8.0F, 8.0F);
        } else {
            verity.setGazeLocked(false);
        }
    }

    private BallActivityMode rescueMode() {
        return switch (currentFollowTier) {
            case LEVEL_ONE -> BallActivityMode.CLOSE_FOLLOW;
            case LEVEL_TWO -> BallActivityMode.LOCAL_FOLLOW;
            case TRAVEL -> BallActivityMode.FREE_ROAM;
        };
    }

    /**
     * 实体跌落 / 火中救援。
     */
    private boolean tryEntityRescue(Player owner, ServerLevel level,
                                    PlayerTrajectoryPredictor.PredictionResult result) {
        if (owner == null || result == null || !result.shouldRescue()) {
            return false;
        }
        boolean fireRescue = result.hitsLava() || owner.m_20077_() || owner.m_6060_();
        if (!fireRescue && !hasWaterBucket()) {
            return false;
        }
        long now = level.m_46467_();
        if (!incidentGate.tryAcquire(now, true)) {
            return false;
        }

        clearRuntimeTargets();
        verity.m_21573_().m_26573_();

        BlockPos impact = result.impactPos() != null
                ? result.impactPos()
                : owner.m_20183_();
        BlockPos foothold = RescueFootholdHelper
                .findSafeFoothold(level, impact, 5);
        if (foothold != null) {
            verity.m_6021_(
                    foothold.m_123341_() + 0.5D,
                    foothold.m_123342_(),
                    foothold.m_123343_() + 0.5D
            );
        } else {
            verity.m_6021_(
                    impact.m_123341_() + 0.5D,
                    impact.m_123342_() + 1.0D,
                    impact.m_123343_() + 0.5D
            );
        }
        verity.m_21563_().m_24960_(owner, 8.0F, 8.0F);

        if (fireRescue) {
            owner.m_7292_(new MobEffectInstance(
                    MobEffects.f_19607_, 200, 0, false, true, true));
            level.m_6263_(
                    null,
                    owner.m_20185_(),
                    owner.m_20186_(),
                    owner.m_20189_(),
                    SoundEvents.f_11937_,
                    SoundSource.PLAYERS,
                    0.8F,
                    1.4F
            );
        } else {
            BlockPos waterPos = result.waterPlacementPos();
            if (waterPos != null) {
                if (level.m_6042_().f_63857_()) {
                    level.m_5594_(null, waterPos,
                            SoundEvents.f_11937_,
                            SoundSource.BLOCKS, 0.5F, 2.6F);
                } else if (level.m_46739_(waterPos)) {
                    BlockState existing = level.m_8055_(waterPos);
                    if (existing.m_60795_() || existing.m_247087_()) {
                        level.m_7731_(waterPos,
                                Blocks.f_49990_.m_49966_(), 3);
                        level.m_5594_(null, waterPos,
                                SoundEvents.f_11778_,
                                SoundSource.BLOCKS, 1.0F, 1.0F);
                        RescueWaterTracker
                                .scheduleWaterRemoval(level, waterPos);
                    }
                }
            }
        }
        level.m_6263_(
                null,
                verity.m_20185_(),
                verity.m_20186_(),
                verity.m_20189_(),
                SoundEvents.f_144243_,
                SoundSource.NEUTRAL,
                1.0F,
                1.0F
        );

        sendDialogue(owner, fireRescue
                ? DialogueCue.LAVA_RESCUE
                : DialogueCue.FALL_RESCUE);
        return true;
    }

    private boolean tickBurningVillagerRescue(ServerLevel level) {
        long now = level.m_46467_();
        if (now < nextVillagerFireRescueTick) return false;

        Villager burning = level.m_6443_(
                        Villager.class,
                        verity.m_20191_().m_82400_(6.0D),
                        villager -> villager.m_6084_() && !villager.m_213877_() && villager.m_6060_()
                ).stream()
                .min(Comparator.comparingDouble(verity::m_20280_))
                .orElse(null);
        if (burning == null) return false;

        if (verity.m_20280_(burning) > 9.0D) {
            moveVerityTo(burning, 0.85D);
            verity.m_21563_().m_24960_(burning, 6.0F, 6.0F);
            return true;
        }

        verity.m_21573_().m_26573_();
        BlockPos feet = burning.m_20183_();
        if (!level.m_6042_().f_63857_() && level.m_46739_(feet)) {
            BlockState existing = level.m_8055_(feet);
            if (existing.m_60795_() || existing.m_247087_() || !existing.m_60819_().m_76178_()) {
                level.m_7731_(feet, Blocks.f_49990_.m_49966_(), 3);
                level.m_5594_(null, feet,
                        SoundEvents.f_11778_,
                        SoundSource.BLOCKS, 0.8F, 1.15F);
                RescueWaterTracker
                        .scheduleWaterRemoval(level, feet);
            } else {
                burning.m_20095_();
                level.m_6263_(
                        null,
                        burning.m_20185_(),
                        burning.m_20186_(),
                        burning.m_20189_(),
                        SoundEvents.f_11937_,
                        SoundSource.NEUTRAL,
                        0.8F,
                        1.1F
                );
            }
        } else {
            burning.m_20095_();
            level.m_6263_(
                    null,
                    burning.m_20185_(),
                    burning.m_20186_(),
                    burning.m_20189_(),
                    SoundEvents.f_11937_,
                    SoundSource.NEUTRAL,
                    0.8F,
                    1.1F
            );
        }

        burning.m_20095_();
        verity.setTemporaryVariant("happy", 24);
        nextVillagerFireRescueTick = now + 100L;
        return true;
    }

    private boolean tickPlayerFightMediation(Player owner, ServerLevel level) {
        if (playerFightMediationTicks <= 0 || playerFightMediationTarget == null) {
            return false;
        }
        Player other = level.m_46003_(playerFightMediationTarget);
        if (other == null || !other.m_6084_() || owner == null || !owner.m_6084_()) {
            playerFightMediationTicks = 0;
            playerFightMediationTarget = null;
            return false;
        }
        playerFightMediationTicks--;
        Vec3 towardOther = other.m_20182_().m_82546_(owner.m_20182_());
        Vec3 interpose = towardOther.m_165925_() > 1.0E-6D
                ? owner.m_20182_().m_82549_(towardOther.m_82541_().m_82490_(1.5D))
                : owner.m_20182_();
        double dist = verity.m_20182_().m_82557_(interpose);
        if (dist > 1.0D) {
            verity.m_21573_().m_26519_(interpose.f_82479_, interpose.f_82480_,
                    interpose.f_82481_, 1.0D);
        } else {
            verity.m_21573_().m_26573_();
        }
        verity.m_21563_().m_24960_(other, 8.0F, 8.0F);
        if (playerFightMediationTicks <= 0) {
            playerFightMediationTarget = null;
            syncNativeFollowOwner();
        }
        return true;
    }

    private boolean tickLowHealthRescue(Player owner, ServerLevel level) {
        if (owner == null || !owner.m_6084_() || owner.m_21233_() <= 0.0F) {
            lowHealthRescuePending = false;
            return false;
        }

        double healthFraction = (double) owner.m_21223_() / owner.m_21233_();
        long now = level.m_46467_();
        if (LowHealthRescuePolicy.shouldRearm(healthFraction)) {
            lowHealthRescueArmed = true;
            lowHealthRescuePending = false;
            return false;
        }

        if (lowHealthRescuePending) {
            if (findHealingSplashPotionSlot() < 0) {
                lowHealthRescuePending = false;
                lowHealthRescueArmed = true;
                return false;
            }
            verity.m_21563_().m_24960_(owner, 8.0F, 8.0F);
            if (verity.m_20280_(owner) > 9.0D) {
                moveVerityTo(owner, 1.0D);
                return true;
            }
            verity.m_21573_().m_26573_();
            ItemStack potionStack = PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43623_);
            ThrownPotion potion = new ThrownPotion(level, verity);
            potion.m_37446_(potionStack);
            potion.m_6034_(owner.m_20185_(), owner.m_20186_() + 1.0D, owner.m_20189_());
            potion.m_20334_(0.0D, -0.35D, 0.0D);
            level.m_7967_(potion);
            lowHealthRescuePending = false;
            lowHealthRescueCooldownUntil = now + 600L;
            verity.setTemporaryVariant("happy", 30);
            return true;
        }

        if (!LowHealthRescuePolicy.shouldRoll(healthFraction, lowHealthRescueArmed, now, lowHealthRescueCooldownUntil)) {
            return false;
        }
        if (findHealingSplashPotionSlot() < 0) {
            return false;
        }
        lowHealthRescueArmed = false;
        if (!rollBehaviorProbability("rescue.low_health",
                LowHealthRescuePolicy.chanceForAffection(affection.value()))) {
            return false;
        }

        clearRuntimeTargets();
        lowHealthRescuePending = true;
        return true;
    }

    /**
     * 逃跑时挑选附近想要的掉落物作为绕行目标（限制在主人活动范围内）。
     */
    public Vec3 findObsessiveLootFleeDetour(Entity threat, double scanRadius) {
        if (!(verity.m_9236_() instanceof ServerLevel level) || threat == null) return null;
        UUID ownerId = getOwnerUuid();
        Player owner = ownerId == null ? null : level.m_46003_(ownerId);
        double allowed = Math.max(5.0D, FollowActivityRangePolicy.activityRadius(currentFollowTier));
        ItemEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (ItemEntity item : level.m_6443_(ItemEntity.class,
                verity.m_20191_().m_82400_(scanRadius),
                e -> e.m_6084_()
                        && !e.m_213877_()
                        && !e.m_32055_().m_41619_()
                        && isWantedFleeLoot(e, level)
                        && canBackpackAcceptAny(e.m_32055_())
                        && !isFarmEjectedCoolingDown(e, level.m_46467_()))) {
            if (owner != null && owner.m_20280_(item) > allowed * allowed) continue;
            double itemThreatDist = item.m_20280_(threat);
            double score = verity.m_20280_(item) - itemThreatDist * 0.03D;
            if (score < bestScore) { best = item; bestScore = score; }
        }
        if (best == null) return null;
        best.getPersistentData().m_128356_("MogaiFarmFleeDetourRetryAfter", level.m_46467_() + 20L);
        return best.m_20182_();
    }

    public Vec3 findTradeProduceFleeDetour(Entity threat, double scanRadius) {
        return findObsessiveLootFleeDetour(threat, scanRadius);
    }

    private boolean tickDamageFlee(Player owner, ServerLevel level) {
        if (owner == null || damageFleeTicks <= 0) { damageFleeTicks = 0; damageKnockbackGraceTicks = 0; damageFleeTarget = null; damageFleeAttacker = null; return false; }
        damageFleeTicks--;
        if (damageKnockbackGraceTicks > 0) {
            damageKnockbackGraceTicks--;
            verity.m_21573_().m_26573_();
            verity.setTemporaryVariant("hurt", 12);
            return true;
        }
        Entity attacker = damageFleeAttacker == null ? null : level.m_8791_(damageFleeAttacker);
        Vec3 threat = attacker != null ? attacker.m_20182_() : owner.m_20182_();
        if (attacker instanceof Piglin piglin) throwGoldWhileFleeing(piglin, level);
        double activityRadius = FollowActivityRangePolicy.activityRadius(currentFollowTier);
        if (activityRadius <= 0.0D) {
            activityRadius = 5.0D;
        }
        boolean needNew = damageFleeTarget == null || verity.m_20238_(damageFleeTarget) < 1.25D || damageFleeTicks % 12 == 0
                || owner.m_20182_().m_82557_(damageFleeTarget) > activityRadius * activityRadius;
        if (needNew) {
            damageFleeTarget = findObsessiveLootFleeDetour(attacker, 9.0D);
            for (int attempt = 0; damageFleeTarget == null && attempt < 10; attempt++) {
                Vec3 candidate = LandRandomPos.m_148521_(verity, 8, 4, threat);
                if (candidate != null && !(owner.m_20182_().m_82557_(candidate) > activityRadius * activityRadius)
                        && !(candidate.m_82557_(threat) <= verity.m_20182_().m_82557_(threat))) {
                    damageFleeTarget = candidate;
                }
            }
            if (damageFleeTarget == null) {
                for (int attempt = 0; attempt < 10; attempt++) {
                    Vec3 candidate = LandRandomPos.m_148488_(verity, 6, 3);
                    if (candidate != null && owner.m_20182_().m_82557_(candidate) <= activityRadius * activityRadius) {
                        damageFleeTarget = candidate;
                        break;
                    }
                }
            }
        }
        verity.setTemporaryVariant("hurt", 12);
        if (damageFleeTarget != null) moveVerityTo(damageFleeTarget.f_82479_, damageFleeTarget.f_82480_, damageFleeTarget.f_82481_, 1.0D);
        else verity.m_21573_().m_26573_();
        if (damageFleeTicks <= 0) {
            damageFleeTarget = null;
            damageFleeAttacker = null;
            if (damageFleeWasOwnerHit) {
                ownerSulkTicks = 100;
                ownerSulkReturnTicks = 0;
                verity.setOwnerUUID(null);
            } else {
                syncNativeFollowOwner();
            }
            damageFleeWasOwnerHit = false;
        }
        return true;
    }

    private boolean tickOwnerSulk(Player owner) {
        if (owner == null) { ownerSulkTicks = 0; ownerSulkReturnTicks = 0; return false; }
        if (ownerSulkTicks > 0) {
            ownerSulkTicks--;
            verity.setOwnerUUID(null);
            verity.m_21573_().m_26573_();
            verity.setTemporaryVariant("hurt", 12);
            Vec3 away = verity.m_20182_().m_82546_(owner.m_20182_());
            if (away.m_165925_() < 1.0E-4D) away = new Vec3(1.0D, 0.0D, 0.0D);
            away = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
            Vec3 lookAway = verity.m_20182_().m_82549_(away.m_82490_(3.0D));
            verity.m_21563_().m_24950_(lookAway.f_82479_, verity.m_20188_(), lookAway.f_82481_, 4.0F, 4.0F);
            if (ownerSulkTicks <= 0) ownerSulkReturnTicks = 100;
            return true;
        }
        if (ownerSulkReturnTicks > 0) {
            ownerSulkReturnTicks--;
            // 近身跟随时回到 3 格内，否则回到 5 格内。
            double desired = currentFollowTier == FollowTier.LEVEL_ONE ? 3.0D : 5.0D;
            if (verity.m_20270_(owner) > desired) {
                verity.setOwnerUUID(null);
                moveVerityTo(owner, 0.55D);
                verity.m_21563_().m_24960_(owner, 5.0F, 5.0F);
                return true;
            }
            ownerSulkReturnTicks = 0;
            syncNativeFollowOwner();
            return true;
        }

        return false;
    }

    private boolean tickSemanticReturnHome(Player owner, ServerLevel level) {
        if (!forceReturnHome) return false;
        if (semanticHomePos == null || semanticHomeDimension == null || !level.m_46472_().m_135782_().toString().equals(semanticHomeDimension)) {
            forceReturnHome = false;
            return false;
        }
        Vec3 target = Vec3.m_82539_(semanticHomePos);
        if (verity.m_20238_(target) <= 4.0D) {
            verity.m_21573_().m_26573_();
            forceReturnHome = false;
            return true;
        }
        verity.m_21563_().m_24950_(target.f_82479_, target.f_82480_ + 0.5D, target.f_82481_, 8.0F, 8.0F);
        moveVerityTo(target.f_82479_, target.f_82480_, target.f_82481_, 1.0D);
        return true;
    }

}
