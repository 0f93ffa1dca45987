/*
 * Keeps one shared companion ball alive across player login, logout, death and respawn, and lets a
 * ball held in a player's hand deploy itself to rescue that player. Login reconciles the
 * server-wide GlobalBallState with any live ball or ball items and spawns a first ball only when
 * none has existed before. Death folds every ball the player owns into a single pending stack
 * stored in the player's "PlayerPersisted" data. The pending stack survives the clone on respawn
 * and is handed back by tryReturnPendingBall, which also retries every ten ticks. Logout settles
 * an unreturned stack into the global snapshot and releases balls owned by other players.
 */
package com.welvaren.mogaiverity.companionship;

import com.welvaren.mogaiverity.dialogue.DialogueCue;
import com.welvaren.mogaiverity.rescue.PlayerTrajectoryPredictor;
import com.welvaren.mogaiverity.rescue.RescueFootholdHelper;
import com.welvaren.mogaiverity.rescue.RescueWaterTracker;
import com.welvaren.mogaiverity.state.BallActivityMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import eldalia.verity.entity.custom.VerityEntity;

/**
 * Static Forge event handlers only; the private constructor keeps the class from being
 * instantiated, and all state lives in GlobalBallState, player persistent data and the ball
 * entity's controller.
 */
@Mod.EventBusSubscriber(modid = "mogaiverity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerBallLifecycleHandler {

    private PlayerBallLifecycleHandler() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_() || !(player instanceof ServerPlayer serverPlayer)) return;

        MinecraftServer server = serverPlayer.m_20194_();
        if (server == null) return;

        GlobalBallState global = GlobalBallState.get(server);

        MainBallSnapshotStore.load(serverPlayer);

        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_("PlayerPersisted");

        // The first-spawn flag marks the global state as created before the live-ball check below,
        // so in that case the live ball's hue and dye are not copied into the global state.
        boolean firstSpawnFlag = persisted.m_128471_(FirstSpawnPolicy.FIRST_SPAWN_KEY);
        if (firstSpawnFlag) {
            global.markCreated();
        }
        // A live ball seeds the global colours only the first time, so later logins never
        // overwrite colours the global state already holds.
        VerityEntity live = GlobalBallManager.findLiveBall(server);
        if (live != null) {
            if (!global.everCreated()) {
                global.setHue(live.getHue());
                if (live.hasDyeTint()) global.setDyeRgb(live.getDyeRgb());
            }
            global.initializeOwnerIfAbsent(VerityHelper.getOwnerUuid(live));
            global.markCreated();
        }

        GlobalBallManager.ensureOnlineOwner(serverPlayer);
        GlobalBallManager.reconcilePlayerBallItems(serverPlayer);

        // Each of these four sources counts as proof that a ball already exists, so a second first
        // ball is never spawned while one survives as an entity, a loaded item or a saved
        // snapshot.
        boolean globalAlreadyHasBall = global.everCreated()
                || GlobalBallManager.findLiveBall(server) != null
                || GlobalBallManager.hasAnyRealBallItemLoaded(server)
                || global.hasSnapshot();

        if (!globalAlreadyHasBall) {
            // Another online owner is preferred, and the joining player is used only when
            // chooseOnlineOwner finds nobody; the chosen player both owns and receives the new
            // ball.
            ServerPlayer fallbackOwner = GlobalBallManager.chooseOnlineOwner(server, null);
            if (fallbackOwner == null) fallbackOwner = serverPlayer;

            global.claimOwner(fallbackOwner);

            spawnFirstBallNearPlayer(fallbackOwner);
            // Marked created even when spawnFirstBallNearPlayer could not create an entity, so
            // this branch runs at most once per global state.
            global.markCreated();
        }
    }

    private static void spawnFirstBallNearPlayer(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos playerPos = player.m_20183_();

        BlockPos targetSpawnPos = null;
        RandomSource randomsource = player.m_217043_();

        // Each axis gets the 17 offsets from -8 to 8, shuffled with seeds taken from the player's
        // random source, so the up to 289 columns are tried in a random order instead of always
        // from one corner.
        var xOffsets = IntStream.rangeClosed(-8, 8).boxed().collect(Collectors.toList());
        Collections.shuffle(xOffsets, new Random(randomsource.m_188505_()));
        var zOffsets = IntStream.rangeClosed(-8, 8).boxed().collect(Collectors.toList());
        Collections.shuffle(zOffsets, new Random(randomsource.m_188505_()));

        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int dx : xOffsets) {
            for (int dz : zOffsets) {
                mutable.m_122178_(playerPos.m_123341_() + dx, 0, playerPos.m_123343_() + dz);
                // Only the heightmap surface of each column is tested, so caves and overhangs
                // under the surface are never chosen.
                BlockPos pos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, mutable);

                if (level.m_46859_(pos) || level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                    // Spots whose m_123331_ value against the player's position is 4 or less are
                    // skipped, so the ball does not appear right on top of the player.
                    if (pos.m_123331_(playerPos) > 4) {
                        if (isIdealSpawnSpot(level, pos)) {
                            targetSpawnPos = pos.m_7949_();
                            // This break leaves only the inner loop; the check after it leaves the
                            // outer loop on the same hit.
                            break;
                        }
                    }
                }
            }
            if (targetSpawnPos != null) break;
        }

        double spawnX;
        double spawnY;
        double spawnZ;

        if (targetSpawnPos != null) {
            spawnX = targetSpawnPos.m_123341_() + 0.5;
            spawnY = targetSpawnPos.m_123342_();
            spawnZ = targetSpawnPos.m_123343_() + 0.5;
        } else {
            spawnX = player.m_20185_() + 0.5;
            spawnY = FirstSpawnPolicy.clampAboveVoid(player.m_20186_(), level.m_141937_());
            spawnZ = player.m_20189_() + 0.5;
            BlockPos clampedPos = BlockPos.m_274561_(spawnX, spawnY, spawnZ);
            // Step up out of fluid when there is air directly above
            if (!level.m_8055_(clampedPos).m_60819_().m_76178_()) {
                BlockPos above = clampedPos.m_7494_();
                if (level.m_8055_(above).m_60795_()) {
                    spawnY = above.m_123342_();
                }
            }
        }

        EntityType<VerityEntity> realType = VerityHelper.getVerityEntityType();
        // If the entity type is unavailable or creation returns null, nothing is spawned and no
        // error is raised.
        VerityEntity ball = realType != null ? realType.m_20615_(level) : null;

        if (ball != null) {
            GlobalBallState global = GlobalBallState.get(player.m_20194_());

            global.initializeOwnerIfAbsent(player.m_20148_());
            // initializeOwnerIfAbsent runs first so owner() normally holds an id; the player's
            // UUID is used only if it is still null.
            UUID ownerId = global.owner();

            VerityHelper.setOwnerUuid(ball, ownerId != null ? ownerId : player.m_20148_());
            ball.setHue(global.hue());
            // A negative dyeRgb in the global state means no tint, so any tint is cleared rather
            // than left at the entity's default.
            if (global.dyeRgb() >= 0) ball.setDyeRgb(global.dyeRgb());
            else ball.clearDyeTint();
            ball.m_6593_(Component.m_237113_("Nightmare"));

            VerityCompanionController controller = VerityCompanionController.get(ball);
            controller.setFollowTier(global.mode());
            controller.setStopped(global.stopped());
            controller.getAffection().set(AffectionState.DEFAULT);
            // Controller state is taken from the global mode and stop flag and saved to the
            // entity's persistent data before the entity is added to the level.
            controller.saveToPersistentData();

            ball.m_7678_(spawnX, spawnY, spawnZ, player.m_146908_(), 0.0f);
            level.m_7967_(ball);
        }
    }

    /**
     * Checks the block under the spot with FirstSpawnPolicy's ground rules, then the body block
     * and the block above it for space and fluid; the first failed ground check returns false
     * without reading the other two blocks.
     */
    private static boolean isIdealSpawnSpot(Level level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        BlockState belowState = level.m_8055_(below);

        boolean groundSafe = FirstSpawnPolicy.isSafeSupportingGround(
                belowState.m_280555_(),
                belowState.m_60819_().m_205070_(FluidTags.f_13132_),
                belowState.m_60713_(Blocks.f_50083_)
                        || belowState.m_60713_(Blocks.f_50084_),
                belowState.m_60713_(Blocks.f_50450_),
                belowState.m_60713_(Blocks.f_50128_));
        if (!groundSafe) return false;

        BlockState bodyState = level.m_8055_(pos);
        BlockState headState = level.m_8055_(pos.m_7494_());

        return FirstSpawnPolicy.isSafeSpawningSpace(
                bodyState.m_280555_(),
                headState.m_280555_(),
                !bodyState.m_60819_().m_76178_(),
                !headState.m_60819_().m_76178_()
        );
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at the END phase, only on the server and only while m_6084_ holds for
        // the player.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_() || !player.m_6084_()) return;

        checkHeldBallRescue(player);

        // The pending-return retry runs on every tick count divisible by ten, for example 0, 10
        // and 20, so a full inventory is checked twice a second instead of every tick.
        if (player.f_19797_ % 10 == 0) {
            tryReturnPendingBall(player);
        }
    }

    /**
     * A held ball counts only if the stack belongs to this player; HeldBallPolicy picks which
     * hand, if any, is active, and the rescue fires only when that policy agrees with the
     * trajectory prediction made in LOCAL_FOLLOW mode.
     */
    private static void checkHeldBallRescue(Player player) {
        ItemStack mainStack = player.m_21205_();
        ItemStack offStack = player.m_21206_();
        boolean mainIsBall = !mainStack.m_41619_() && VerityHelper.isVerityItem(mainStack)
                && DeathReturnPolicy.isBallOwnedByPlayer(getStackOwner(mainStack), player.m_20148_());
        boolean offIsBall = !offStack.m_41619_() && VerityHelper.isVerityItem(offStack)
                && DeathReturnPolicy.isBallOwnedByPlayer(getStackOwner(offStack), player.m_20148_());
        HeldBallPolicy.HandSlot slot = HeldBallPolicy.resolveHandSlot(mainIsBall, offIsBall);

        if (!HeldBallPolicy.isHandActive(slot)) return;

        InteractionHand hand = slot == HeldBallPolicy.HandSlot.MAIN_HAND ?
                InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;

        PlayerTrajectoryPredictor.PredictionResult result =
                PlayerTrajectoryPredictor.predict(player, BallActivityMode.LOCAL_FOLLOW);
        boolean effectiveRescue = HeldBallPolicy.shouldTriggerHeldRescue(slot, result.shouldRescue());
        if (effectiveRescue) {
            triggerHeldBallRescue(player, hand, result);
        }
    }

    /**
     * Turns one held ball item into a ball entity near the danger. Every branch that does not
     * spawn the entity gives the split item back to the same hand, so the item is never lost.
     */
    private static void triggerHeldBallRescue(Player player, InteractionHand hand, PlayerTrajectoryPredictor.PredictionResult result) {
        ItemStack held = player.m_21120_(hand);
        if (held.m_41619_() || !VerityHelper.isVerityItem(held)) return;

        // Exactly one item is split off; the hand is reset explicitly when that empties it, so
        // later checks see a plain empty slot.
        ItemStack ballStack = held.m_41620_(1);
        if (player.m_21120_(hand).m_41619_()) {
            player.m_21008_(hand, ItemStack.f_41583_);
        }

        ServerLevel serverLevel = (ServerLevel) player.m_9236_();

        EntityType<VerityEntity> realType = VerityHelper.getVerityEntityType();
        VerityEntity ball = realType != null ? realType.m_20615_(serverLevel) : null;

        if (ball == null) {
            ItemStack current = player.m_21120_(hand);
            if (current.m_41619_()) {
                player.m_21008_(hand, ballStack);
            } else {
                // Another ball may already sit in the hand, so the count is grown back instead of
                // overwriting that stack.
                current.m_41769_(ballStack.m_41613_());
            }
            return;
        }

        VerityHelper.applyStackDataToVerity(ballStack, ball, player);

        VerityCompanionController controller = VerityCompanionController.get(ball);
        // A fire rescue comes from a predicted lava hit or from either player state check, and it
        // always deploys; a fall rescue deploys only when the controller has a water bucket.
        boolean fireRescue = result.hitsLava() || player.m_20077_() || player.m_6060_();

        if (fireRescue || controller.hasWaterBucket()) {
            BlockPos impactPos = result.impactPos() != null ? result.impactPos() : player.m_20183_();
            // Searches up to 5 around the predicted impact, or around the player when there is no
            // impact position, and uses the player's own spot when no foothold is found.
            BlockPos foothold = RescueFootholdHelper.findSafeFoothold(serverLevel, impactPos, 5);
            if (foothold != null) {
                ball.m_7678_(foothold.m_123341_() + 0.5, foothold.m_123342_(), foothold.m_123343_() + 0.5, player.m_146908_(), 0.0f);
            } else {
                ball.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0f);
            }

            if (fireRescue) {
                // Applies the effect for 200 ticks at amplifier 0 and plays a sound at the player.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 200, 0, false, true, true));
                serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11937_, SoundSource.PLAYERS, 0.8f, 1.4f);
            } else {
                BlockPos waterPos = result.waterPlacementPos();
                if (waterPos != null) {
                    // Water cannot be placed in ultra-warm dimensions; only play the sound there
                    if (serverLevel.m_6042_().f_63857_()) {
                        serverLevel.m_5594_(null, waterPos, SoundEvents.f_11937_,
                                SoundSource.BLOCKS, 0.5f, 2.6f);
                    } else if (serverLevel.m_46739_(waterPos)) {
                        BlockState existing = serverLevel.m_8055_(waterPos);
                        // Water is placed only into air or a block passing m_247087_, with update
                        // flag 3, and RescueWaterTracker is told to remove it later so rescues
                        // leave no permanent water.
                        if (existing.m_60795_() || existing.m_247087_()) {
                            serverLevel.m_7731_(waterPos, Blocks.f_49990_.m_49966_(), 3);
                            serverLevel.m_5594_(null, waterPos, SoundEvents.f_11778_,
                                    SoundSource.BLOCKS, 1.0f, 1.0f);
                            RescueWaterTracker.scheduleWaterRemoval(serverLevel, waterPos);
                        }
                    }
                }
            }
        } else {
            // The controller created for this entity by get is removed because the entity is never
            // added to the level in this branch.
            VerityCompanionController.remove(ball);

            ItemStack current = player.m_21120_(hand);
            if (current.m_41619_()) {
                player.m_21008_(hand, ballStack);
            } else {
                current.m_41769_(ballStack.m_41613_());
            }
            return;
        }

        serverLevel.m_7967_(ball);
        serverLevel.m_6263_(null, ball.m_20185_(), ball.m_20186_(), ball.m_20189_(),
                SoundEvents.f_144243_, SoundSource.NEUTRAL, 1.0f, 1.0f);

        DialogueCue cue = (fireRescue)
                ? DialogueCue.LAVA_RESCUE
                : DialogueCue.FALL_RESCUE;
        controller.sendDialogue(player, cue);

        // The incident gate is taken with the current game time, presumably so the same incident
        // does not set off another rescue at once.
        controller.getIncidentGate().tryAcquire(serverLevel.m_46467_(), true);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Gathers every ball the player owns, both from inventory slots and the live entity, and
        // keeps only the best-scoring one as the pending death return.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID ownerId = player.m_20148_();

        List<ItemStack> collectedStacks = new ArrayList<>();

        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && VerityHelper.isVerityItem(stack)
                    && DeathReturnPolicy.isBallOwnedByPlayer(VerityHelper.getStackOwner(stack), ownerId)) {
                collectedStacks.add(stack.m_41777_());
                // The slot is cleared after copying, so the ball cannot also be dropped by the
                // death.
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
        }

        boolean wasLost = false;
        VerityEntity verity = GlobalBallManager.findLiveBall(player.m_20194_());
        if (verity != null && ownerId.equals(VerityHelper.getOwnerUuid(verity))) {
            VerityCompanionController controller = VerityCompanionController.get(verity);
            // A ball in distress when its owner dies is marked so the return message can differ
            // later.
            if (controller.isDistressActive()) wasLost = true;
            collectedStacks.add(VerityHelper.createStackFromVerity(verity));
            // The live ball is turned into an item stack, its chunk loading released, its
            // controller dropped and the entity removed, so only the stack remains.
            GlobalBallChunkLoader.release(verity);
            VerityCompanionController.remove(verity);
            verity.m_146870_();
        }

        if (collectedStacks.isEmpty()) return;

        // Any other collected stacks are discarded, so duplicate balls shrink to one after death.
        ItemStack bestBall = selectBestBall(collectedStacks);

        if (wasLost) {
            CompoundTag tag = bestBall.m_41784_();
            tag.m_128379_("WasLostWhenDied", true);
        }

        GlobalBallState.get(player.m_20194_()).beginDeathReturn(ownerId);

        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_("PlayerPersisted");
        persisted.m_128365_(DeathReturnPolicy.PENDING_DEATH_RETURN_TAG, bestBall.serializeNBT());
        // Written back under the same key so the change is kept whether or not m_128469_ returned
        // the stored compound.
        data.m_128365_("PlayerPersisted", persisted);
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;

        UUID ownerId = player.m_20148_();
        Iterator<ItemEntity> iterator = event.getDrops().iterator();

        while (iterator.hasNext()) {
            ItemEntity drop = iterator.next();
            ItemStack stack = drop.m_32055_();
            if (!stack.m_41619_() && VerityHelper.isVerityItem(stack)
                    && DeathReturnPolicy.isBallOwnedByPlayer(VerityHelper.getStackOwner(stack), ownerId)) {
                iterator.remove();
                CompoundTag data = player.getPersistentData();
                CompoundTag persisted = data.m_128469_("PlayerPersisted");
                if (!persisted.m_128441_(DeathReturnPolicy.PENDING_DEATH_RETURN_TAG)) {
                    persisted.m_128365_(DeathReturnPolicy.PENDING_DEATH_RETURN_TAG, stack.m_41777_().serializeNBT());
                    data.m_128365_("PlayerPersisted", persisted);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer carrier)) return;
        if (carrier.m_9236_().m_5776_()) return;

        CompoundTag root = carrier.getPersistentData();
        CompoundTag persisted = root.m_128469_("PlayerPersisted");

        // An unreturned pending ball is moved into the global snapshot when it decodes to a ball
        // item, and the pending and notified flags are cleared in every case.
        if (persisted.m_128425_(DeathReturnPolicy.PENDING_DEATH_RETURN_TAG, 10)) {
            ItemStack pending = ItemStack.m_41712_(persisted.m_128469_(DeathReturnPolicy.PENDING_DEATH_RETURN_TAG));
            if (!pending.m_41619_() && VerityHelper.isVerityItem(pending) && carrier.m_20194_() != null) {
                GlobalBallState state = GlobalBallState.get(carrier.m_20194_());
                state.setSnapshot(pending);
                state.endDeathReturn(carrier.m_20148_());
            }
            persisted.m_128473_(DeathReturnPolicy.PENDING_DEATH_RETURN_TAG);
            persisted.m_128473_("MogaiPendingNotified");
            root.m_128365_("PlayerPersisted", persisted);
        }

        GlobalBallManager.handleOwnerLogout(carrier);
        // Balls owned by other players are taken out of both the inventory and the m_36327_
        // container, so they stay in the world after this carrier leaves.
        releaseForeignOwnedBalls(carrier, carrier.m_150109_());
        releaseForeignOwnedBalls(carrier, carrier.m_36327_());
    }

    private static void releaseForeignOwnedBalls(ServerPlayer carrier, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_() || !VerityHelper.isVerityItem(stack)) continue;
            UUID ownerId = VerityHelper.getStackOwner(stack);
            // Stacks with no owner, or owned by the carrier, stay in place.
            if (ownerId == null || ownerId.equals(carrier.m_20148_())) continue;
            ItemStack released = stack.m_41777_();
            container.m_6836_(i, ItemStack.f_41583_);
            // m_6596_ is called after each cleared slot.
            container.m_6596_();
            restoreForeignBallAtLogout(carrier, released, ownerId);
        }
    }

    /**
     * Places a ball owned by another player at the carrier's position. If the server is null or
     * the owner already has a ball, nothing is placed and the released copy is not used further.
     */
    private static void restoreForeignBallAtLogout(ServerPlayer carrier, ItemStack stack, UUID ownerId) {
        MinecraftServer server = carrier.m_20194_();
        if (server == null || VerityHelper.findOwnedBall(server, ownerId) != null) return;

        ServerLevel level = carrier.m_284548_();
        EntityType<VerityEntity> type = VerityHelper.getVerityEntityType();
        VerityEntity ball = type != null ? type.m_20615_(level) : null;
        if (ball == null) {
            ItemEntity fallback = new ItemEntity(level, carrier.m_20185_(), carrier.m_20186_(), carrier.m_20189_(), stack);
            // When no entity can be created, the stack is dropped as an item entity at the carrier
            // instead, with m_149678_ applied to it.
            fallback.m_149678_();
            level.m_7967_(fallback);
            return;
        }

        // The snapshot is saved from the stack before spawning, and a null player is passed
        // because the carrier is not the owner.
        MainBallSnapshotStore.saveFromStack(server, stack);
        VerityHelper.applyStackDataToVerity(stack, ball, null);
        ball.m_7678_(carrier.m_20185_(), carrier.m_20186_(), carrier.m_20189_(), carrier.m_146908_(), 0);
        if (level.m_7967_(ball)) {
            // Controller data is saved only when the level accepts the entity; otherwise the same
            // stack is dropped as an item.
            VerityCompanionController.get(ball).saveToPersistentData();
        } else {
            ItemEntity fallback = new ItemEntity(level, carrier.m_20185_(), carrier.m_20186_(), carrier.m_20189_(), stack);
            fallback.m_149678_();
            level.m_7967_(fallback);
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only death clones copy data; a copy of the old "PlayerPersisted" compound is merged into
        // the new one, which carries the pending ball over to the respawned player.
        if (!event.isWasDeath()) return;
        Player original = event.getOriginal();
        Player newPlayer = event.getEntity();

        CompoundTag oldPersisted = original.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag newPersisted = newPlayer.getPersistentData().m_128469_("PlayerPersisted");
        newPersisted.m_128391_(oldPersisted.m_6426_());
        newPlayer.getPersistentData().m_128365_("PlayerPersisted", newPersisted);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        tryReturnPendingBall(player);
    }

    /**
     * Returns the pending death ball once it can go back into the inventory. The pending entry is
     * cleared and the death return ended when the stored stack decodes empty, when the player
     * already owns a ball, and after a successful insert; with a full inventory it stays pending
     * for the next tick retry.
     */
    public static void tryReturnPendingBall(Player player) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_("PlayerPersisted");
        if (!persisted.m_128441_(DeathReturnPolicy.PENDING_DEATH_RETURN_TAG)) return;

        ItemStack pendingBall = ItemStack.m_41712_(persisted.m_128469_(DeathReturnPolicy.PENDING_DEATH_RETURN_TAG));
        if (pendingBall.m_41619_()) {
            persisted.m_128473_(DeathReturnPolicy.PENDING_DEATH_RETURN_TAG);
            persisted.m_128473_("MogaiPendingNotified");
            data.m_128365_("PlayerPersisted", persisted);
            if (player.m_20194_() != null) {
                GlobalBallState.get(player.m_20194_()).endDeathReturn(player.m_20148_());
            }
            return;
        }

        boolean alreadyHasBall = false;
        // Stops at the first owned ball, since any one is enough for DeathReturnPolicy to choose
        // deduplication.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack slotStack = player.m_150109_().m_8020_(i);
            if (!slotStack.m_41619_() && VerityHelper.isVerityItem(slotStack)
                    && DeathReturnPolicy.isBallOwnedByPlayer(VerityHelper.getStackOwner(slotStack), player.m_20148_())) {
                alreadyHasBall = true;
                break;
            }
        }

        int freeSlot = player.m_150109_().m_36062_();
        DeathReturnPolicy.ReturnAction action = DeathReturnPolicy.determineReturnAction(alreadyHasBall, freeSlot);
        switch (action) {
            case DEDUPLICATE: {
                persisted.m_128473_(DeathReturnPolicy.PENDING_DEATH_RETURN_TAG);
                persisted.m_128473_("MogaiPendingNotified");
                data.m_128365_("PlayerPersisted", persisted);
                if (player.m_20194_() != null) {
                    GlobalBallState.get(player.m_20194_()).endDeathReturn(player.m_20148_());
                }
                break;
            }
            case INSERT_INVENTORY: {
                // The lost-on-death flag is read and stripped before insertion, so the returned
                // item does not keep it and the distressed greeting is shown only once.
                boolean wasLost = pendingBall.m_41782_() && pendingBall.m_41783_().m_128471_("WasLostWhenDied");
                if (wasLost) {
                    pendingBall.m_41783_().m_128473_("WasLostWhenDied");
                    player.m_213846_(Component.m_237113_("§d[Nightmare] 我还以为再也见不到你了！"));
                } else {
                    player.m_213846_(Component.m_237113_("§a[Nightmare] 我回来啦！"));
                }
                player.m_150109_().m_36054_(pendingBall);
                persisted.m_128473_(DeathReturnPolicy.PENDING_DEATH_RETURN_TAG);
                persisted.m_128473_("MogaiPendingNotified");
                data.m_128365_("PlayerPersisted", persisted);
                if (player.m_20194_() != null) {
                    GlobalBallState.get(player.m_20194_()).endDeathReturn(player.m_20148_());
                }
                break;
            }
            case RETAIN_PENDING: {
                // Notify only once while the inventory stays full
                if (!persisted.m_128471_("MogaiPendingNotified")) {
                    player.m_213846_(Component.m_237113_("§d[Nightmare] 你的背包好挤呀，等你腾出位置我再进去！"));
                    persisted.m_128379_("MogaiPendingNotified", true);
                    data.m_128365_("PlayerPersisted", persisted);
                }
                break;
            }
        }
    }

    /**
     * Scores each stack and keeps the highest; the comparison is strict, so ties keep the earlier
     * stack, and inventory stacks are ahead of the live ball's stack in the list.
     */
    private static ItemStack selectBestBall(List<ItemStack> stacks) {
        if (stacks.isEmpty()) return ItemStack.f_41583_;
        ItemStack best = stacks.get(0);
        int bestScore = scoreStack(best);
        for (int i = 1; i < stacks.size(); i++) {
            ItemStack candidate = stacks.get(i);
            int score = scoreStack(candidate);
            if (score > bestScore) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Affection counts as points, an "Inventory" key adds 500 at each of two places, and m_41788_
     * adds 100; for example Affection 30 with an EntityTag inventory and m_41788_ true scores 30 +
     * 500 + 100 = 630.
     */
    private static int scoreStack(ItemStack stack) {
        int score = 0;
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            if (tag.m_128441_("Affection")) score += tag.m_128451_("Affection");
            if (tag.m_128425_("EntityTag", 10)) {
                CompoundTag entityTag = tag.m_128469_("EntityTag");
                if (entityTag.m_128441_("Inventory")) score += 500;
            }
            if (tag.m_128441_("Inventory")) score += 500;
        }
        if (stack.m_41788_()) score += 100;
        return score;
    }

    /**
     * Thin delegate to VerityHelper so the held-ball checks read the owner the same way as the
     * other handlers.
     */
    private static UUID getStackOwner(ItemStack stack) {
        return VerityHelper.getStackOwner(stack);
    }
}
