/*
 * Steps a player's motion forward tick by tick to find what it will hit and how soon, then decides
 * whether to rescue. predict returns early, with noRescue or with an immediate rescue, for several
 * player states. Otherwise it ray-casts each step between the current and the next position and
 * classifies the first hit as lava, water or other ground, estimating fall damage for ground. It
 * consults LavaEntryIntentPolicy and FallRescueTriggerPolicy, and rescues only when impact is at
 * most two ticks away.
 */
package com.welvaren.mogaiverity.rescue;

import com.welvaren.mogaiverity.state.BallActivityMode;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PlayerTrajectoryPredictor {
    /**
     * Bounds the look-ahead; a path that hits nothing within 60 steps keeps ticksToImpact at
     * Integer.MAX_VALUE and so never triggers a rescue.
     */
    private static final int MAX_PREDICTION_TICKS = 60;

    public record PredictionResult(
            boolean shouldRescue,
            FallInterceptKind interceptKind,
            BlockPos impactPos,
            BlockPos waterPlacementPos,
            double predictedFallDamage,
            boolean hitsLava,
            boolean intentionalLavaEntry,
            int ticksToImpact
    ) {
        /**
         * Neutral result with no positions and ticksToImpact at Integer.MAX_VALUE.
         */
        public static PredictionResult noRescue() {
            return new PredictionResult(false, FallInterceptKind.SAFE_GROUND, null, null, 0.0D, false, false, Integer.MAX_VALUE);
        }
    }

    private PlayerTrajectoryPredictor() {
    }

    public static PredictionResult predict(Player player, BallActivityMode mode) {
        if (player == null || !player.m_6084_() || player.m_5833_()) {
            return PredictionResult.noRescue();
        }

        // Immediate fire emergency: rescue right away with ticksToImpact 0.
        boolean immediateFireEmergency = player.m_20077_() || player.m_6060_();
        // Runs before the m_150110_().f_35935_ and m_21255_ checks below, so those states do not
        // suppress it. hitsLava is reported true for either of the two conditions.
        if (immediateFireEmergency && mode.allowsPlayerRescue()) {
            return new PredictionResult(
                    true,
                    player.m_20077_() ? FallInterceptKind.LAVA_SURFACE : FallInterceptKind.SAFE_GROUND,
                    player.m_20183_(),
                    null,
                    0.0D,
                    true,
                    false,
                    0
            );
        }

        if (player.m_150110_().f_35935_ || player.m_21255_()) {
            return PredictionResult.noRescue();
        }

        if (player.m_20096_() || player.m_6147_()) {
            return PredictionResult.noRescue();
        }

        Level level = player.m_9236_();
        Vec3 currentPos = player.m_20182_();
        Vec3 currentVel = player.m_20184_();
        // Starting from player.f_19789_ means the damage estimate adds the predicted drop to the
        // value already held there.
        float totalFallDistance = player.f_19789_;

        boolean hitsLava = false;
        FallInterceptKind interceptKind = FallInterceptKind.SAFE_GROUND;
        BlockPos impactPos = null;
        BlockPos waterPlacementPos = null;
        double predictedFallDamage = 0.0D;

        int ticksToImpact = Integer.MAX_VALUE;

        for (int step = 0; step < MAX_PREDICTION_TICKS; step++) {
            Vec3 nextPos = currentPos.m_82549_(currentVel);

            // ClipContext.Fluid.ANY makes fluid blocks count as hits, so water and lava surfaces
            // stop the ray just as solid blocks do.
            ClipContext context = new ClipContext(
                    currentPos,
                    nextPos,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.ANY,
                    player
            );

            BlockHitResult hit = level.m_45547_(context);
            if (hit.m_6662_() != HitResult.Type.MISS) {
                BlockPos hitPos = hit.m_82425_();
                // Uses step + 1 because the hit lies within that step's movement; a hit on the
                // first step gives 1.
                ticksToImpact = step + 1;

                BlockState hitState = level.m_8055_(hitPos);
                FluidState hitFluid = hitState.m_60819_();

                // Lava leaves predictedFallDamage at 0, because the trigger policy decides on the
                // lava flag alone.
                if (hitFluid.m_205070_(FluidTags.f_13132_)) {
                    hitsLava = true;
                    interceptKind = FallInterceptKind.LAVA_SURFACE;
                    impactPos = hitPos;
                    waterPlacementPos = null;
                } else if (hitFluid.m_205070_(FluidTags.f_13131_)) {
                    // Water sets damage to 0 and leaves waterPlacementPos null.
                    interceptKind = FallInterceptKind.WATER_SURFACE;
                    predictedFallDamage = 0.0D;
                    impactPos = hitPos;
                } else {
                    interceptKind = FallInterceptKind.SAFE_GROUND;
                    impactPos = hitPos;

                    // Prefers the block next to the hit face; when both m_60795_() and m_247087_()
                    // are false for that block, falls back to hitPos.m_7494_().
                    waterPlacementPos = hitPos.m_121945_(hit.m_82434_());
                    if (!level.m_8055_(waterPlacementPos).m_60795_() && !level.m_8055_(waterPlacementPos).m_247087_()) {
                        waterPlacementPos = hitPos.m_7494_();
                    }

                    // Adds only the vertical drop from the current position to the exact hit
                    // point. Example: 8.0 already accumulated plus a 2.2 drop gives 10.2, and
                    // ceil(10.2 − 3) = 8 damage; totals of 3 or less give 0.
                    double extraDist = Math.max(0.0D, currentPos.f_82480_ - hit.m_82450_().f_82480_);
                    float finalFallDist = totalFallDistance + (float) extraDist;

                    if (player.m_21023_(MobEffects.f_19591_)) {
                        predictedFallDamage = 0.0D;
                    } else {
                        predictedFallDamage = Math.max(0.0D, Math.ceil(finalFallDist - 3.0F));
                    }
                }
                break;
            }

            currentPos = nextPos;

            // Only downward velocity adds to the fall distance; rising steps add nothing.
            if (currentVel.f_82480_ < 0.0D) {
                totalFallDistance += (float) -currentVel.f_82480_;
            }

            // Example: from a vertical velocity of 0, the next is (0 − 0.08) × 0.98 = −0.0784,
            // which adds to the fall distance on the following step. Horizontal components shrink
            // by a factor of 0.91 each step.
            currentVel = new Vec3(currentVel.f_82479_ * 0.91D, (currentVel.f_82480_ - 0.08D) * 0.98D, currentVel.f_82481_ * 0.91D);

            // Going below m_141937_() ends the trace as VOID with no impact, so ticksToImpact
            // stays Integer.MAX_VALUE and no rescue follows.
            if (currentPos.f_82480_ < level.m_141937_()) {
                interceptKind = FallInterceptKind.VOID;
                break;
            }
        }

        boolean intentionalLavaEntry =
                LavaEntryIntentPolicy.isIntentionalLavaEntry(player.m_20096_(), player.m_6144_(), hitsLava);

        // Only rescue when impact is at most two ticks away and the danger threshold is reached.
        boolean imminentImpact = ticksToImpact <= 2;
        // Lava and ground cases alike need impact within two ticks; a hit on step 3 or later waits
        // for a later call to predict.
        boolean shouldRescue = imminentImpact && FallRescueTriggerPolicy.shouldRescue(
                mode,
                predictedFallDamage,
                player.m_21223_(),
                hitsLava,
                intentionalLavaEntry
        );

        return new PredictionResult(
                shouldRescue,
                interceptKind,
                impactPos,
                waterPlacementPos,
                predictedFallDamage,
                hitsLava,
                intentionalLavaEntry,
                ticksToImpact
        );
    }
}
