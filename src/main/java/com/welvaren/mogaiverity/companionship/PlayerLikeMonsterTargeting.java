/*
 * Adds VerityEntity-related goals to the mobs passed to installIfVanillaPlayerSeeking. Creepers
 * get a goal that makes them avoid VerityEntity. Other mobs whose f_21346_ set holds a plain
 * NearestAttackableTargetGoal aimed at Player.class get an extra goal that targets VerityEntity.
 * Both paths first scan for their own goal type and stop if it is present, so repeated calls on
 * the same mob never add a goal twice. The player goal is recognised by reflection over
 * NearestAttackableTargetGoal's Class-typed fields.
 */
package com.welvaren.mogaiverity.companionship;

import java.lang.reflect.Field;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;

import eldalia.verity.entity.custom.VerityEntity;

public final class PlayerLikeMonsterTargeting {
    private PlayerLikeMonsterTargeting() {
    }

    public static void installIfVanillaPlayerSeeking(Mob mob) {
        if (mob == null) {
            return;
        }
        // Creepers take only the avoid path and never receive the targeting goal.
        if (mob instanceof Creeper creeper) {
            installNightmareCreeperRepellent(creeper);
            return;
        }
        // Stops early if a VerityTargetGoal is already in f_21346_, which keeps repeated calls
        // from stacking goals.
        for (WrappedGoal wrapped : mob.f_21346_.m_148105_()) {
            Goal goal = wrapped.m_26015_();
            if (goal instanceof VerityTargetGoal) {
                return;
            }
        }
        for (WrappedGoal wrapped : mob.f_21346_.m_148105_()) {
            Goal goal = wrapped.m_26015_();
            // The exact-class comparison skips every subclass of NearestAttackableTargetGoal,
            // VerityTargetGoal included, and only goals whose Class field holds Player.class
            // qualify.
            if (goal.getClass() != NearestAttackableTargetGoal.class || !plainGoalTargetsPlayer(goal)) {
                continue;
            }
            // The new goal is added with the matched goal's m_26012_ value, and the original goal
            // stays in place; only the first qualifying goal is used.
            mob.f_21346_.m_25352_(wrapped.m_26012_(), new VerityTargetGoal(mob));
            return;
        }
    }

    private static void installNightmareCreeperRepellent(Creeper creeper) {
        for (WrappedGoal wrapped : creeper.f_21345_.m_148105_()) {
            if (wrapped.m_26015_() instanceof NightmareCreeperAvoidGoal) {
                return;
            }
        }
        // Goes into f_21345_, unlike the targeting goal, which goes into f_21346_.
        creeper.f_21345_.m_25352_(3, new NightmareCreeperAvoidGoal(creeper));
    }

    private static boolean plainGoalTargetsPlayer(Goal goal) {
        try {
            // Returns true as soon as any declared field of type Class holds Player.class on this
            // goal, whatever the field's name.
            for (Field field : NearestAttackableTargetGoal.class.getDeclaredFields()) {
                if (field.getType() != Class.class) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(goal);
                if (value == Player.class) {
                    return true;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Any reflection failure, including a RuntimeException from setAccessible, counts as
            // not targeting players.
            return false;
        }
        return false;
    }

    private static final class NightmareCreeperAvoidGoal extends AvoidEntityGoal<VerityEntity> {
        NightmareCreeperAvoidGoal(Creeper creeper) {
            // Flees from a VerityEntity within 6.0, using speed modifiers of 1.0 while walking and
            // 1.2 while sprinting.
            super(creeper, VerityEntity.class, 6.0F, 1.0D, 1.2D);
        }
    }

    private static final class VerityTargetGoal extends NearestAttackableTargetGoal<VerityEntity> {
        VerityTargetGoal(Mob mob) {
            // The true argument requires line of sight before a VerityEntity can be chosen as a
            // target.
            super(mob, VerityEntity.class, true);
        }
    }
}
