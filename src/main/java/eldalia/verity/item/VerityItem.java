/*
 * Turns this item into a live companion ball, either when it is used on a block or after a dropped
 * copy has rested for 20 consecutive ticks. Both paths read a server-wide shared state for the
 * owner and the colour. When a live ball is found, it is moved to the target spot, across levels
 * if needed, instead of a new one being spawned. While no ball is alive, a dropped owned item also
 * predicts its owner's fall and reacts by relocating itself, granting an effect or placing
 * temporary water. The rest counter and the rescue cooldown live in the item entity's persistent
 * data.
 */
package eldalia.verity.item;

import com.welvaren.mogaiverity.companionship.GlobalBallChunkLoader;
import com.welvaren.mogaiverity.companionship.GlobalBallManager;
import com.welvaren.mogaiverity.companionship.GlobalBallState;
import com.welvaren.mogaiverity.companionship.VerityCompanionController;
import com.welvaren.mogaiverity.companionship.VerityHelper;
import com.welvaren.mogaiverity.rescue.PlayerTrajectoryPredictor;
import com.welvaren.mogaiverity.rescue.RescueFootholdHelper;
import com.welvaren.mogaiverity.rescue.RescueWaterTracker;
import com.welvaren.mogaiverity.state.BallActivityMode;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import eldalia.verity.entity.ModEntities;
import eldalia.verity.entity.custom.VerityEntity;
import eldalia.verity.item.client.VerityItemRenderer;

public class VerityItem extends Item {
    /**
     * Key for the count of consecutive settled ticks. It is reset to 0 whenever the item is
     * airborne and after every rescue move.
     */
    private static final String GROUND_TICKS = "VerityGroundTicks";
    /**
     * Key for the level game time before which a dropped item may not rescue again. It is written
     * as the current time plus 40.
     */
    private static final String DROPPED_RESCUE_COOLDOWN_UNTIL = "VerityDroppedRescueCooldownUntil";

    public VerityItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // One renderer is built per extensions object and returned on every request, so the same
        // instance is reused.
        consumer.accept(new IClientItemExtensions() {
            private final BlockEntityWithoutLevelRenderer renderer = new VerityItemRenderer();

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return renderer;
            }
        });
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // When this level check is true, SUCCESS is returned without doing anything. Only a
        // ServerLevel goes on to the spawn or move logic.
        if (context.m_43725_().m_5776_()) {
            return InteractionResult.SUCCESS;
        }
        if (!(context.m_43725_() instanceof ServerLevel targetLevel)) {
            return InteractionResult.PASS;
        }
        ItemStack stack = context.m_43722_();
        Player player = context.m_43723_();
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        // x and z are centred by adding 0.5, while y keeps the integer block height. For example,
        // pos (10, 65, -3) gives (10.5, 65.0, -2.5).
        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_();
        double z = pos.m_123343_() + 0.5D;
        // The ball faces the player's yaw, or 0 when the context carries no player.
        float yaw = player != null ? player.m_146908_() : 0.0F;

        UUID stackOwner = VerityHelper.getStackOwner(stack);
        // Unowned stack: only the global owner may summon the tracked ball to this spot
        if (stackOwner == null) {
            // Without a server player there is no UUID to check against the global owner, so the
            // click is consumed with no effect.
            if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.CONSUME;

            GlobalBallState global = GlobalBallState.get(targetLevel.m_7654_());
            if (!global.isOwner(serverPlayer.m_20148_())) {
                return InteractionResult.CONSUME;
            }

            VerityEntity realBall = GlobalBallChunkLoader.getTrackedBall(targetLevel.m_7654_());
            if (realBall == null) {
                return InteractionResult.CONSUME;
            }

            // A ball in another level is transferred first. The returned entity replaces realBall,
            // and the action aborts if the result is not a VerityEntity.
            if (realBall.m_9236_() != targetLevel) {
                Entity moved = realBall.m_5489_(targetLevel);
                if (!(moved instanceof VerityEntity movedBall)) {
                    return InteractionResult.CONSUME;
                }
                realBall = movedBall;
            }

            realBall.m_6021_(x, y, z);
            realBall.m_146922_(yaw);
            realBall.m_20334_(0.0D, 0.0D, 0.0D);
            realBall.m_21573_().m_26573_();
            // The ball is re-registered with the chunk loader after the move. This branch never
            // shrinks the stack, unlike the owned paths below.
            GlobalBallChunkLoader.keepLoaded(realBall);
            return InteractionResult.CONSUME;
        }

        // A live ball already exists: move it here instead of spawning a second one
        VerityEntity existing = GlobalBallManager.findLiveBall(targetLevel.m_7654_());
        if (existing != null) {
            // Same transfer handling as the unowned branch. The stack is shrunk only after the
            // move succeeds.
            if (existing.m_9236_() != targetLevel) {
                Entity movedBall = existing.m_5489_(targetLevel);
                if (!(movedBall instanceof VerityEntity transferredBall)) {
                    return InteractionResult.CONSUME;
                }
                existing = transferredBall;
            }
            existing.m_6021_(x, y, z);
            existing.m_146922_(yaw);
            existing.m_21573_().m_26573_();
            stack.m_41774_(1);
            return InteractionResult.CONSUME;
        }


        GlobalBallState global = GlobalBallState.get(targetLevel.m_7654_());
        // The owner is recorded from this stack only if none exists yet. The stack is then
        // retagged with the global owner, so a stack carrying another UUID ends up under the
        // recorded owner.
        global.initializeOwnerIfAbsent(stackOwner);

        if (global.owner() != null) {
            VerityHelper.setStackOwner(stack, global.owner());
        }

        // The colour is refreshed from the global state before the stack data is copied into the
        // new ball, so the ball gets the current hue and dye.
        VerityHelper.applyStackColor(stack, global.hue(), global.dyeRgb());

        VerityEntity ball = ModEntities.VERITY_ENTITY.get().m_20615_(targetLevel);

        if (ball == null) return InteractionResult.FAIL;

        VerityHelper.applyStackDataToVerity(stack, ball, player);
        ball.m_7678_(x, y, z, yaw, 0.0F);

        // The stack is consumed and the controller state saved only when adding the entity
        // succeeds. On failure the stack is kept, but CONSUME is still returned.
        if (targetLevel.m_7967_(ball)) {
            VerityCompanionController.get(ball).saveToPersistentData();
            stack.m_41774_(1);
        }

        return InteractionResult.CONSUME;
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        if (entity.m_9236_().m_5776_()) {
            return false;
        }
        UUID ownerId = VerityHelper.getStackOwner(stack);
        // Unowned dropped items get neither the rescue nor the conversion.
        if (ownerId == null) {
            return false;
        }

        ServerLevel level = (ServerLevel) entity.m_9236_();
        GlobalBallState global = GlobalBallState.get(level.m_7654_());
        global.initializeOwnerIfAbsent(ownerId);
        // A stack whose owner differs from the recorded global owner is retagged, and the rescue
        // below targets the global owner.
        if (global.owner() != null && !global.owner().equals(ownerId)) {
            ownerId = global.owner();
            VerityHelper.setStackOwner(stack, ownerId);
        }
        VerityHelper.applyStackColor(stack, global.hue(), global.dyeRgb());

        // Rescue runs before the settled check, so an airborne item can still react. A rescue also
        // resets the rest counter.
        tickDroppedBallRescue(stack, entity, level, ownerId);

        // The dropped item turns into the ball after resting for 20 ticks
        boolean settled = entity.m_20096_() || entity.m_20072_() || entity.m_20077_();
        if (!settled) {
            entity.getPersistentData().m_128405_(GROUND_TICKS, 0);
            return false;
        }

        // Example: settled ticks 1 to 19 return false, and on the 20th the counter reaches 20 and
        // conversion proceeds. If spawning fails, the counter keeps rising and conversion is
        // retried on each later tick.
        int ticksOnGround = entity.getPersistentData().m_128451_(GROUND_TICKS) + 1;
        entity.getPersistentData().m_128405_(GROUND_TICKS, ticksOnGround);
        if (ticksOnGround < 20) {
            return false;
        }

        VerityEntity existing = GlobalBallManager.findLiveBall(level.m_7654_());
        if (existing != null) {
            // Stack data is copied into the existing ball with no player, before any level
            // transfer.
            VerityHelper.applyStackDataToVerity(stack, existing, null);
            if (existing.m_9236_() != level) {
                Entity movedBall = existing.m_5489_(level);
                if (movedBall instanceof VerityEntity transferredBall) {
                    existing = transferredBall;
                }
            }
            existing.m_6021_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
            existing.m_146922_(entity.m_146908_());
            existing.m_21573_().m_26573_();
            VerityCompanionController.get(existing).saveToPersistentData();
            // The item entity is removed once the ball has taken its place. Returning true reports
            // the update as handled.
            entity.m_146870_();
            return true;
        }

        VerityEntity ball = ModEntities.VERITY_ENTITY.get().m_20615_(level);

        if (ball == null) return false;

        VerityHelper.applyStackDataToVerity(stack, ball, null);
        ball.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), 0.0F);

        if (level.m_7967_(ball)) {
            VerityCompanionController.get(ball).saveToPersistentData();
            entity.m_146870_();
            return true;
        }

        return false;
    }

    // While no ball is alive, the dropped item itself moves to catch a falling owner
    private static void tickDroppedBallRescue(ItemStack stack, ItemEntity entity, ServerLevel level, UUID ownerId) {
        // The dropped item only acts as a rescuer while no ball is alive.
        if (GlobalBallManager.findLiveBall(level.m_7654_()) != null) {
            return;
        }

        ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerId);
        // The owner must be online, in this same level, and pass the third check.
        if (owner == null || owner.m_9236_() != level || !owner.m_6084_()) {
            return;
        }

        long now = level.m_46467_();
        // Example: a rescue at time 1000 stores 1040. Ticks 1001 to 1039 skip, and at 1040 the
        // comparison is no longer greater, so a rescue may run.
        if (entity.getPersistentData().m_128454_(DROPPED_RESCUE_COOLDOWN_UNTIL) > now) {
            return;
        }

        PlayerTrajectoryPredictor.PredictionResult result =
                PlayerTrajectoryPredictor.predict(owner, BallActivityMode.LOCAL_FOLLOW);
        if (!result.shouldRescue()) {
            return;
        }

        // Falls back to the owner's current block when the prediction gives no impact position.
        BlockPos impactPos = result.impactPos() != null ? result.impactPos() : owner.m_20183_();
        BlockPos safeFootholdPos = RescueFootholdHelper.findSafeFoothold(level, impactPos, 5);
        if (safeFootholdPos != null) {
            // The item is placed at the foothold's block centre, 0.15 above its base, found within
            // a search radius of 5. Otherwise it goes 0.25 above the owner.
            entity.m_6034_(safeFootholdPos.m_123341_() + 0.5D, safeFootholdPos.m_123342_() + 0.15D, safeFootholdPos.m_123343_() + 0.5D);
        } else {
            entity.m_6034_(owner.m_20185_(), owner.m_20186_() + 0.25D, owner.m_20189_());
        }
        entity.m_20334_(0.0D, 0.0D, 0.0D);

        // The fire path applies when the prediction hits lava or either owner check is true. It
        // grants the effect for 200 ticks at amplifier 0 and plays a sound at the owner.
        boolean fireRescue = result.hitsLava() || owner.m_20077_() || owner.m_6060_();
        if (fireRescue) {
            owner.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 200, 0, false, true, true));
            level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 0.8F, 1.4F);
        } else {
            BlockPos waterPos = result.waterPlacementPos();
            if (waterPos != null) {
                // When this dimension flag is set, only a sound plays and no water is placed.
                if (level.m_6042_().f_63857_()) {
                    level.m_5594_(null, waterPos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.5F, 2.6F);
                } else if (level.m_46739_(waterPos)) {
                    BlockState existing = level.m_8055_(waterPos);
                    // Water is placed, with update flag 3, only if the target state passes one of
                    // these two checks. Its removal is scheduled so the block does not stay.
                    if (existing.m_60795_() || existing.m_247087_()) {
                        level.m_7731_(waterPos, Blocks.f_49990_.m_49966_(), 3);
                        level.m_5594_(null, waterPos, SoundEvents.f_11778_, SoundSource.BLOCKS, 1.0F, 1.0F);
                        RescueWaterTracker.scheduleWaterRemoval(level, waterPos);
                    }
                }
            }
        }

        // The 40-tick cooldown prevents a rescue every tick. Resetting the rest counter stops the
        // moved item from converting before it has rested 20 ticks at its new spot.
        entity.getPersistentData().m_128356_(DROPPED_RESCUE_COOLDOWN_UNTIL, now + 40L);
        entity.getPersistentData().m_128405_(GROUND_TICKS, 0);
        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_144243_, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

}
