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
        public static PredictionResult noRescue() {
            return new PredictionResult(false, FallInterceptKind.SAFE_GROUND, null, null, 0.0D, false, false, Integer.MAX_VALUE);
        }
    }

    private PlayerTrajectoryPredictor() {
    }

    public static PredictionResult predict(Player player, BallActivityMode mode) {
        if (player == null || !player.isAlive() || player.isSpectator()) {
            return PredictionResult.noRescue();
        }

        // Immediate fire emergency: rescue right away with ticksToImpact 0.
        boolean immediateFireEmergency = player.isInLava() || player.isOnFire();
        if (immediateFireEmergency && mode.allowsPlayerRescue()) {
            return new PredictionResult(
                    true,
                    player.isInLava() ? FallInterceptKind.LAVA_SURFACE : FallInterceptKind.SAFE_GROUND,
                    player.blockPosition(),
                    null,
                    0.0D,
                    true,
                    false,
                    0
            );
        }

        if (player.getAbilities().flying || player.isFallFlying()) {
            return PredictionResult.noRescue();
        }

        if (player.onGround() || player.onClimbable()) {
            return PredictionResult.noRescue();
        }

        Level level = player.level();
        Vec3 currentPos = player.position();
        Vec3 currentVel = player.getDeltaMovement();
        float totalFallDistance = player.fallDistance;

        boolean hitsLava = false;
        FallInterceptKind interceptKind = FallInterceptKind.SAFE_GROUND;
        BlockPos impactPos = null;
        BlockPos waterPlacementPos = null;
        double predictedFallDamage = 0.0D;

        int ticksToImpact = Integer.MAX_VALUE;

        for (int step = 0; step < MAX_PREDICTION_TICKS; step++) {
            Vec3 nextPos = currentPos.add(currentVel);

            ClipContext context = new ClipContext(
                    currentPos,
                    nextPos,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.ANY,
                    player
            );

            BlockHitResult hit = level.clip(context);
            if (hit.getType() != HitResult.Type.MISS) {
                BlockPos hitPos = hit.getBlockPos();
                ticksToImpact = step + 1;

                BlockState hitState = level.getBlockState(hitPos);
                FluidState hitFluid = hitState.getFluidState();

                if (hitFluid.is(FluidTags.LAVA)) {
                    hitsLava = true;
                    interceptKind = FallInterceptKind.LAVA_SURFACE;
                    impactPos = hitPos;
                    waterPlacementPos = null;
                } else if (hitFluid.is(FluidTags.WATER)) {
                    interceptKind = FallInterceptKind.WATER_SURFACE;
                    predictedFallDamage = 0.0D;
                    impactPos = hitPos;
                } else {
                    interceptKind = FallInterceptKind.SAFE_GROUND;
                    impactPos = hitPos;

                    waterPlacementPos = hitPos.relative(hit.getDirection());
                    if (!level.getBlockState(waterPlacementPos).isAir() && !level.getBlockState(waterPlacementPos).canBeReplaced()) {
                        waterPlacementPos = hitPos.above();
                    }

                    double extraDist = Math.max(0.0D, currentPos.y - hit.getLocation().y);
                    float finalFallDist = totalFallDistance + (float) extraDist;

                    if (player.hasEffect(MobEffects.SLOW_FALLING)) {
                        predictedFallDamage = 0.0D;
                    } else {
                        predictedFallDamage = Math.max(0.0D, Math.ceil(finalFallDist - 3.0F));
                    }
                }
                break;
            }

            currentPos = nextPos;

            if (currentVel.y < 0.0D) {
                totalFallDistance += (float) -currentVel.y;
            }

            currentVel = new Vec3(currentVel.x * 0.91D, (currentVel.y - 0.08D) * 0.98D, currentVel.z * 0.91D);

            if (currentPos.y < level.getMinBuildHeight()) {
                interceptKind = FallInterceptKind.VOID;
                break;
            }
        }

        boolean intentionalLavaEntry =
                LavaEntryIntentPolicy.isIntentionalLavaEntry(player.onGround(), player.isShiftKeyDown(), hitsLava);

        // Only rescue when impact is at most two ticks away and the danger threshold is reached.
        boolean imminentImpact = ticksToImpact <= 2;
        boolean shouldRescue = imminentImpact && FallRescueTriggerPolicy.shouldRescue(
                mode,
                predictedFallDamage,
                player.getHealth(),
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
