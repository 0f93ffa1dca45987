package com.welvaren.mogaiverity.companionship;

import com.welvaren.mogaiverity.dialogue.ActionType;
import com.welvaren.mogaiverity.dialogue.DialogueCue;
import com.welvaren.mogaiverity.home.HomeLightingPolicy;
import com.welvaren.mogaiverity.home.PlayerHomePolicy;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import eldalia.verity.entity.custom.VerityEntity;

public class VerityCompanionController {

    private final VerityEntity verity;
    private FollowTier currentFollowTier = FollowTier.LEVEL_TWO;
    private final VerityInventory inventory;

    private BlockPos imitationTarget = null;
    private ObservedPlayerAction imitationAction = ObservedPlayerAction.NONE;
    private int imitationActionTicks = 0;

    private BlockPos watchTarget = null;
    private boolean watchApproaches = false;

    private ItemEntity pickupTarget = null;
    private Villager tradeTarget = null;
    private BlockPos farmTarget = null;
    private IdleAttentionPerformancePolicy.Phase idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.INACTIVE;
    private long idleAttentionTicks = 0L;
    private BlockPos idleAttentionFrontTarget = null;

    private BlockPos wanderTarget = null;
    private LivingEntity maidIdleLookTarget = null;
    private int maidIdleLookTicks = 0;
    private int maidIdlePauseTicks = 0;
    private int maidIdleOrbitTicks = 0;
    private boolean sleepStandbyActive = false;
    private boolean nightBedStandbyActive = false;

    private BlockPos homeTorchTarget = null;
    private long nextHomeLightingTick = 0L;

    private BlockPos storageTarget = null;
    private int pickupGiftInspectTicks = 0;

    private ActionType smallAction = null;
    private BlockPos smallActionTarget = null;
    private int smallActionTicks = 0;
    private int smallActionMovesRemaining = 0;
    private int smallActionPauseTicks = 0;

    private boolean tickSleepingOwnerBedStandby(Player owner, ServerLevel level) {
        ServerPlayer serverOwner = owner instanceof ServerPlayer sp ? sp : null;
        BlockPos bedPos = serverOwner == null ? null : serverOwner.m_8961_();
        boolean sleepingAtOwnBed = serverOwner != null
                && owner.m_5803_()
                && HomeLightingPolicy.isActualPlayerRespawnBed(serverOwner, level, bedPos);

        if (!sleepingAtOwnBed) {
            if (sleepStandbyActive) {
                sleepStandbyActive = false;
                homeTorchTarget = null;
                verity.setGazeLocked(false);
                verity.m_21573_().m_26573_();
                syncNativeFollowOwner();
            }
            return false;
        }

        sleepStandbyActive = true;
        homeTorchTarget = null;
        BlockPos foot = bedPos;
        BlockState bedState = level.m_8055_(bedPos);
        Direction facing = Direction.NORTH;
        if (bedState.m_60734_() instanceof BedBlock && bedState.m_61138_(BedBlock.f_54117_)) {
            facing = bedState.m_61143_(BedBlock.f_54117_);
            if (bedState.m_61138_(BedBlock.f_49440_)
                    && bedState.m_61143_(BedBlock.f_49440_) == BedPart.HEAD) {
                foot = bedPos.m_121945_(facing.m_122424_());
            }
        }

        // Rest spot just past the foot end of the bed.
        Vec3 outward = Vec3.m_82528_(facing.m_122424_().m_122436_()).m_82490_(0.32D);
        Vec3 rest = Vec3.m_82539_(foot).m_82520_(outward.f_82479_, 0.57D, outward.f_82481_);
        verity.setOwnerUUID(null);
        if (verity.m_20238_(rest) > 0.20D) {
            verity.setGazeLocked(false);
            moveVerityTo(rest.f_82479_, rest.f_82480_, rest.f_82481_, 0.55D);
            verity.m_21563_().m_24950_(rest.f_82479_, rest.f_82480_, rest.f_82481_, 8.0F, 8.0F);
        } else {
            verity.m_21573_().m_26573_();
            verity.m_20256_(Vec3.f_82478_);
            verity.setGazeLocked(true);
        }
        return true;
    }

    private boolean tickAwakeNightBedStandby(Player owner, ServerLevel level) {
        if (!(owner instanceof ServerPlayer serverOwner)) return false;
        BlockPos bedPos = serverOwner.m_8961_();
        boolean shouldStandby = !owner.m_5803_()
                && HomeLightingPolicy.isActualPlayerRespawnBed(serverOwner, level, bedPos)
                && PlayerHomePolicy.isNight(level.m_46468_())
                && owner.m_20238_(Vec3.m_82512_(bedPos)) <= 256.0D;
        if (!shouldStandby) {
            if (nightBedStandbyActive) {
                nightBedStandbyActive = false;
                verity.setGazeLocked(false);
                verity.m_21573_().m_26573_();
                syncNativeFollowOwner();
            }
            return false;
        }

        nightBedStandbyActive = true;
        BlockPos foot = bedPos;
        BlockState bedState = level.m_8055_(bedPos);
        Direction facing = Direction.NORTH;
        if (bedState.m_60734_() instanceof BedBlock && bedState.m_61138_(BedBlock.f_54117_)) {
            facing = bedState.m_61143_(BedBlock.f_54117_);
            if (bedState.m_61138_(BedBlock.f_49440_)
                    && bedState.m_61143_(BedBlock.f_49440_) == BedPart.HEAD) {
                foot = bedPos.m_121945_(facing.m_122424_());
            }
        }

        Vec3 outward = Vec3.m_82528_(facing.m_122424_().m_122436_()).m_82490_(0.32D);
        Vec3 rest = Vec3.m_82539_(foot).m_82520_(outward.f_82479_, 0.57D, outward.f_82481_);
        verity.setOwnerUUID(null);
        if (verity.m_20238_(rest) > 0.20D) {
            verity.setGazeLocked(false);
            moveVerityTo(rest.f_82479_, rest.f_82480_, rest.f_82481_, 0.62D);
            verity.m_21563_().m_24960_(owner, 8.0F, 8.0F);
        } else {
            verity.m_21573_().m_26573_();
            verity.m_20256_(Vec3.f_82478_);
            verity.setGazeLocked(true);
            verity.m_21563_().m_24960_(owner, 8.0F, 8.0F);
        }
        return true;
    }

    private boolean tickHomeBedAndLighting(Player owner, ServerLevel level) {
        if (!(owner instanceof ServerPlayer serverOwner)) return false;

        BlockPos bedPos = serverOwner.m_8961_();
        if (!HomeLightingPolicy.isActualPlayerRespawnBed(serverOwner, level, bedPos)) {
            homeTorchTarget = null;
            return false;
        }

        if (!PlayerHomePolicy.isNight(level.m_46468_())) {
            homeTorchTarget = null;
            return false;
        }

        if (owner.m_20238_(Vec3.m_82512_(bedPos)) > 256.0D) {
            homeTorchTarget = null;
            return false;
        }

        int torchSlot = findTorchSlot();
        if (torchSlot < 0) {
            homeTorchTarget = null;
            return false;
        }

        long now = level.m_46467_();
        if (homeTorchTarget != null) {
            if (!HomeLightingPolicy.isLegalFloorTorch(level, homeTorchTarget)) {
                homeTorchTarget = null;
                nextHomeLightingTick = now + 10L;
                return true;
            }

            verity.m_21563_().m_24950_(homeTorchTarget.m_123341_() + 0.5D,
                    homeTorchTarget.m_123342_() + 0.5D,
                    homeTorchTarget.m_123343_() + 0.5D,
                    8.0F, 8.0F);
            if (verity.m_20238_(Vec3.m_82512_(homeTorchTarget)) > 4.0D) {
                moveVerityTo(homeTorchTarget.m_123341_() + 0.5D, homeTorchTarget.m_123342_(), homeTorchTarget.m_123343_() + 0.5D, 1.05D);
                return true;
            }

            ItemStack torches = inventory.m_8020_(torchSlot);
            if (!torches.m_41619_() && level.m_7731_(homeTorchTarget, Blocks.f_50081_.m_49966_(), 3)) {
                torches.m_41774_(1);
                if (torches.m_41619_()) inventory.m_6836_(torchSlot, ItemStack.f_41583_);
                else inventory.m_6596_();
                level.m_220407_(GameEvent.f_157797_, homeTorchTarget,
                        GameEvent.Context.m_223719_(verity, Blocks.f_50081_.m_49966_()));
                level.m_5594_(null, homeTorchTarget, SoundEvents.f_12635_, SoundSource.BLOCKS,
                        0.8F, 1.0F);
                saveToPersistentData();
            }
            homeTorchTarget = null;
            nextHomeLightingTick = now + 10L;
            return true;
        }

        if (now < nextHomeLightingTick) return false;

        List<BlockPos> darkCells = HomeLightingPolicy.collectDarkSpawnCells(level, bedPos);
        if (darkCells.isEmpty()) {
            nextHomeLightingTick = now + 100L;
            return false;
        }

        homeTorchTarget = HomeLightingPolicy.chooseBestTorchPosition(level, bedPos, darkCells);
        nextHomeLightingTick = now + 10L;
        return homeTorchTarget != null;
    }

    private int findTorchSlot() {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_150930_(Items.f_42000_)) return i;
        }
        return -1;
    }

    /** Starts one of the short, self-contained actions. */
    private void startSmallAction(com.welvaren.mogaiverity.dialogue.ActionType type) {
        if (type == null) return;
        // Drop every other running task so the short action starts from a clean state.
        imitationTarget = null;
        imitationAction = ObservedPlayerAction.NONE;
        imitationActionTicks = 0;
        pickupTarget = null;
        tradeTarget = null;
        farmTarget = null;
        watchTarget = null;
        watchApproaches = false;
        idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.INACTIVE;
        idleAttentionTicks = 0L;
        idleAttentionFrontTarget = null;
        wanderTarget = null;
        maidIdleLookTarget = null;
        maidIdleLookTicks = 0;
        maidIdlePauseTicks = 0;
        maidIdleOrbitTicks = 0;
        homeTorchTarget = null;
        storageTarget = null;
        pickupGiftInspectTicks = 0;
        clearDisplayedTool();
        verity.m_21573_().m_26573_();

        smallAction = type;
        smallActionTarget = null;
        smallActionTicks = 80;
        smallActionMovesRemaining = 0;
        smallActionPauseTicks = 0;
        switch (type) {
            case JUMP_ONCE -> {
                if (verity.m_20096_()) verity.m_21569_().m_24901_();
                smallActionTicks = 8;
            }
            case STEP_FORWARD, MOVE_ASIDE -> smallActionTicks = 60;
            case EMOTE_HAPPY -> {
                verity.setTemporaryVariant("happy", 60);
                smallActionTicks = 1;
            }
            case ROLL_AROUND -> smallActionMovesRemaining = 2;
            default -> {
                clearSmallAction();
                return;
            }
        }
        sendOwnerDialogue(com.welvaren.mogaiverity.dialogue.DialogueCue.SMALL_ACTION_CONFIRM);
    }

    private boolean tickSmallAction(Player owner, ServerLevel level) {
        if (smallAction == null) return false;

        smallActionTicks--;
        if (smallActionTicks <= 0) {
            finishSmallAction();
            return false;
        }

        if (smallAction == com.welvaren.mogaiverity.dialogue.ActionType.JUMP_ONCE) {
            if (smallActionTicks <= 2) finishSmallAction();
            return true;
        }

        if (smallAction == com.welvaren.mogaiverity.dialogue.ActionType.EMOTE_HAPPY) {
            finishSmallAction();
            return true;
        }

        if (smallActionPauseTicks > 0) {
            smallActionPauseTicks--;
            verity.m_21573_().m_26573_();
            return true;
        }

        if (smallActionTarget == null) {
            smallActionTarget = switch (smallAction) {
                case STEP_FORWARD -> findDirectionalMiniTarget(level, owner, horizontalLook(verity.m_20154_()), 3);
                case MOVE_ASIDE -> findAsideMiniTarget(level, owner);
                case ROLL_AROUND -> findRandomMiniTarget(level, owner, 2);
                default -> null;
            };
            if (smallActionTarget == null) {
                finishSmallAction();
                return false;
            }
        }

        Vec3 target = Vec3.m_82539_(smallActionTarget);
        if (verity.m_20238_(target) <= 0.90D) {
            verity.m_21573_().m_26573_();
            smallActionTarget = null;
            if (smallAction == com.welvaren.mogaiverity.dialogue.ActionType.ROLL_AROUND) {
                smallActionMovesRemaining--;
                if (smallActionMovesRemaining > 0) {
                    smallActionPauseTicks = 6;
                    return true;
                }
            }
            finishSmallAction();
            return false;
        }

        moveVerityTo(target.f_82479_, target.f_82480_, target.f_82481_, 1.0D);
        verity.m_21563_().m_24950_(target.f_82479_, target.f_82480_ + 0.4D, target.f_82481_, 8.0F, 8.0F);
        return true;
    }

    private Vec3 horizontalLook(Vec3 look) {
        if (look == null) return new Vec3(0.0D, 0.0D, 1.0D);
        Vec3 flat = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        return flat.m_82556_() < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : flat.m_82541_();
    }

    private BlockPos findAsideMiniTarget(ServerLevel level, Player owner) {
        Vec3 ref = horizontalLook(owner != null ? owner.m_20154_() : verity.m_20154_());
        Vec3 side = new Vec3(-ref.f_82481_, 0.0D, ref.f_82479_);
        if (verity.m_217043_().m_188499_()) side = side.m_82490_(-1.0D);
        BlockPos target = findDirectionalMiniTarget(level, owner, side, 2);
        if (target != null) return target;
        return findDirectionalMiniTarget(level, owner, side.m_82490_(-1.0D), 2);
    }

    private BlockPos findDirectionalMiniTarget(ServerLevel level, Player owner, Vec3 direction, int distance) {
        Vec3 dir = horizontalLook(direction);
        BlockPos origin = verity.m_20183_();
        for (int d = Math.max(1, distance); d >= 1; d--) {
            int dx = (int) Math.round(dir.f_82479_ * d);
            int dz = (int) Math.round(dir.f_82481_ * d);
            if (dx == 0 && dz == 0) {
                if (Math.abs(dir.f_82479_) >= Math.abs(dir.f_82481_)) dx = dir.f_82479_ >= 0 ? 1 : -1;
                else dz = dir.f_82481_ >= 0 ? 1 : -1;
            }
            for (int dy = 1; dy >= -1; dy--) {
                BlockPos candidate = origin.m_7918_(dx, dy, dz);
                if (isSafeMiniTarget(level, owner, candidate)) return candidate.m_7949_();
            }
        }
        return null;
    }

    private BlockPos findRandomMiniTarget(ServerLevel level, Player owner, int radius) {
        BlockPos origin = verity.m_20183_();
        for (int attempt = 0; attempt < 16; attempt++) {
            int dx = verity.m_217043_().m_188503_(radius * 2 + 1) - radius;
            int dz = verity.m_217043_().m_188503_(radius * 2 + 1) - radius;
            if (dx == 0 && dz == 0) continue;
            for (int dy = 1; dy >= -1; dy--) {
                BlockPos candidate = origin.m_7918_(dx, dy, dz);
                if (isSafeMiniTarget(level, owner, candidate)) return candidate.m_7949_();
            }
        }
        return null;
    }

    private boolean isSafeMiniTarget(ServerLevel level, Player owner, BlockPos candidate) {
        if (!isValidWaterEscapeTarget(level, candidate)) return false;
        if (owner == null) return true;
        double allowed = Math.max(4.0D, FollowActivityRangePolicy.activityRadius(currentFollowTier));
        return owner.m_20238_(Vec3.m_82539_(candidate)) <= allowed * allowed;
    }

    private void finishSmallAction() {
        verity.m_21573_().m_26573_();
        clearSmallAction();
        syncNativeFollowOwner();
    }

    private void clearSmallAction() {
        smallAction = null;
        smallActionTarget = null;
        smallActionTicks = 0;
        smallActionMovesRemaining = 0;
        smallActionPauseTicks = 0;
    }
}
