/*
 * Runs one companion entity's server-side behaviour every tick and holds all of its state per
 * entity: follow tier, stop and force flags, affection, backpack, semantic home, and the target
 * and timer of each activity. A static weak map gives out one controller per entity. The
 * constructor loads saved state from the entity's persistent data, and changes worth keeping are
 * written back there. tick handles rescue first, then the lost-owner distress machine and gaze
 * feedback, then tickRuntimeActivities, which tries behaviours in a fixed priority order and stops
 * at the first that returns true. Activities detach the entity's own owner-following with
 * setOwnerUUID(null) while they run and restore it through syncNativeFollowOwner when they end.
 */
package com.welvaren.mogaiverity.companionship;

import com.welvaren.mogaiverity.dialogue.ActionType;
import com.welvaren.mogaiverity.dialogue.DialogueCue;
import com.welvaren.mogaiverity.dialogue.PlaceholderDialogueCatalog;
import com.welvaren.mogaiverity.home.HomeLightingPolicy;
import com.welvaren.mogaiverity.home.PlayerHomePolicy;
import com.welvaren.mogaiverity.inventory.menu.VerityInventoryMenu;
import com.welvaren.mogaiverity.manual.PlayerModeManager;
import com.welvaren.mogaiverity.rescue.FallRescueIncidentGate;
import com.welvaren.mogaiverity.rescue.LowHealthRescuePolicy;
import com.welvaren.mogaiverity.rescue.PlayerTrajectoryPredictor;
import com.welvaren.mogaiverity.rescue.RescueFootholdHelper;
import com.welvaren.mogaiverity.rescue.RescueWaterTracker;
import com.welvaren.mogaiverity.state.BallActivityMode;
import com.welvaren.mogaiverity.storage.StoragePolicy;
import com.welvaren.mogaiverity.storage.ToolPreservationPolicy;
import com.welvaren.mogaiverity.village.VillageHeroTradePolicy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.PlantType;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.InvWrapper;
import eldalia.verity.entity.ModEntities;
import eldalia.verity.entity.custom.VerityEntity;

public class VerityCompanionController {
    // 映射 VerityEntity 实例到 Controller 实例，使用弱引用键以免实体被长期持有
    private static final Map<VerityEntity, VerityCompanionController> CONTROLLERS =
            new WeakHashMap<>();

    private final VerityEntity verity;
    private final AffectionState affection = new AffectionState();

    /**
     * Starts at LEVEL_TWO and is replaced by the saved name when loadFromPersistentData finds a
     * valid one. Almost every activity reads it through FollowActivityRangePolicy.activityRadius,
     * so changing the tier also changes how far from the owner each task may reach.
     */
    private FollowTier currentFollowTier = FollowTier.LEVEL_TWO;

    /* ─── Follow state ─────────────────────────────────────────────────── */
    // 置 true 时：小球原地待命，不追随主人
    private boolean isStopped = false;
    // 置 true 时：小球无视跟随等级和活动半径，直接走近主人
    private boolean forceFollowToPlayer = false;
    // 置 true 时：与跟随相同，小球走近主人，到达后自动复位
    private boolean forceRecall = false;

    /**
     * Written by SET_HOME and read by RETURN_HOME and tickSemanticReturnHome. The home is only
     * walked to when the stored dimension string equals the current level's dimension id, so a
     * position without a matching dimension is never used.
     */
    private BlockPos semanticHomePos = null;
    private String semanticHomeDimension = null;

    /**
     * forceReturnHome stays set until the entity gets within the arrival distance or the home
     * becomes invalid. forceStorageOnce lets the next tickStorage search skip its cooldown, roll
     * interval and probability roll, and it is cleared whenever that storage attempt ends either
     * way.
     */
    private boolean forceReturnHome = false;
    private boolean forceStorageOnce = false;

    /* ─── Verity's backpack ────────────────────────────────────────────── */
    // 背包
    private final VerityInventory inventory;
    /**
     * Told the owner's ground, fire and prediction state on every tick that has an owner.
     * tryAcquire on it must succeed before a fall or fire rescue may teleport the entity, which
     * keeps one incident from being rescued again and again.
     */
    private final FallRescueIncidentGate incidentGate = FallRescueIncidentGate.defaults();
    private final FurnaceObservationTracker furnaceObservationTracker = new FurnaceObservationTracker();

    /**
     * gazeRecord is only stored and returned through its accessors in this class.
     * continuousGazeTicks is recomputed each tick by GazeFeedbackPolicy and reset to zero whenever
     * gaze feedback is suppressed.
     */
    private PlayerObservationRecord gazeRecord = null;
    private int continuousGazeTicks = 0;

    /**
     * Lost-owner distress state. Any phase other than IDLE counts as active distress, which makes
     * isStopped() report true and detaches native following. distressRound counts calls from 1
     * upward, and consecutiveOver36Ticks counts the IDLE ticks spent far away with no path back.
     */
    private LostHelpPolicy.DistressPhase distressPhase = LostHelpPolicy.DistressPhase.IDLE;
    private int distressRound = 1;
    private int distressRoundTicksElapsed = 0;
    private long consecutiveOver36Ticks = 0L;
    private boolean pendingLostInWater = false;

    /**
     * lastNegativeAffectionTick paces the FAILED-phase affection decay. companionNearbyTicks and
     * sessionCompanionGains drive the capped affection gain for staying near the owner, and
     * neither is saved, so the cap resets with each new controller.
     */
    private long lastNegativeAffectionTick = 0L;
    private long companionNearbyTicks = 0L;
    private int sessionCompanionGains = 0;
    /**
     * Starting both cooldown stamps one full cooldown in the past lets the first positive and the
     * first negative affinity pass even at game time zero.
     */
    private long lastPositiveSemanticTick = -AffectionPolicy.SEMANTIC_COOLDOWN_TICKS;
    private long lastNegativeSemanticTick = -AffectionPolicy.SEMANTIC_COOLDOWN_TICKS;

    /**
     * Most recent observation of any kind, cleared when a NONE or null action is recorded. Unlike
     * the imitation fields it is also set for ore watching.
     */
    private PlayerObservationRecord lastObservation = null;

    /* ─── Imitation state ──────────────────────────────────────────────── */
    private PlayerObservationRecord pendingImitationObservation = null;
    /**
     * Imitation runs in three stages. pendingImitationObservation waits for a decision,
     * imitationJobObservation keeps an accepted job that can be retried, and imitationTarget is
     * the block being worked on now. Timestamps of -1 mean "no scheduled attempt". A failed target
     * is kept out of searches until imitationFailedTargetUntilTick.
     */
    private PlayerObservationRecord imitationJobObservation = null;
    private long lastImitationCheckTick = -1L;
    private long nextImitationAttemptTick = -1L;
    private long imitationCooldownUntilTick = 0L;
    private String lastImitationResult = "never";
    private BlockPos imitationTarget = null;
    private ObservedPlayerAction imitationAction = ObservedPlayerAction.NONE;
    private int imitationActionTicks = 0;
    private int imitationTravelTicks = 0;
    private BlockPos imitationFailedTarget = null;
    private long imitationFailedTargetUntilTick = -1L;
    /**
     * Ticks spent on a block before the break. The crack stage shown rises by one each tick, so
     * ten ticks end at stage 9.
     */
    private static final int IMITATION_ACTION_TICKS = 10;

    /* ─── High-value watch state ───────────────────────────────────────── */
    /** Ore block currently being watched; null if not watching. */
    private BlockPos watchTarget = null;
    /**
     * watchApproaches makes the entity close in on the owner while watching.
     * preferredWatchDistance comes from affection when a new ore is picked. lastOwnerPosition and
     * stationaryTicks tell moving from standing still, which idle attention needs.
     */
    private boolean watchApproaches = false;
    private double preferredWatchDistance = 4.5;
    private Vec3 lastOwnerPosition = null;
    private int stationaryTicks = 0;

    /**
     * Scan stamps start at -100 so the first scan after spawning fires at once, since each scan
     * needs 10 or 20 ticks since the last one.
     */
    private ItemEntity pickupTarget = null;
    private long lastPickupScanTick = -100L;

    private Villager tradeTarget = null;
    private long lastTradeScanTick = -100L;
    private long nextTradeAllowedTick = 0L;

    /**
     * piglinBarterTarget and its flags cover one active trade. The pendingPiglinBarter fields
     * remember a piglin whose dropped items may be barter output, for up to 600 ticks, so those
     * items can still be collected after the trade or a flee is over.
     */
    private Piglin piglinBarterTarget = null;
    private long lastPiglinBarterScanTick = -100L;
    private long nextPiglinBarterAllowedTick = 0L;
    private long piglinBarterWaitUntilTick = 0L;
    private boolean piglinBarterGoldThrown = false;
    private boolean piglinBarterResponseSeen = false;
    private UUID pendingPiglinBarterSourceId = null;
    private BlockPos pendingPiglinBarterSourcePos = null;
    private long pendingPiglinBarterUntilTick = 0L;
    private boolean pendingPiglinBarterSawResponse = false;
    private long lastPiglinEscapeGoldThrowTick = -100L;
    /**
     * Persistent-data flag put on items recognised as barter output. Once set,
     * isPendingPiglinBarterDrop accepts the item without checking the remembered piglin or its
     * time window.
     */
    private static final String PIGLIN_BARTER_DROP_TAG = "MogaiPiglinBarterDrop";

    private long nextVillagerFireRescueTick = 0L;

    /**
     * farmTravelTicks counts ticks spent walking to farmTarget, with a 200-tick limit.
     * farmNeedsSeeds is refreshed at most every 20 ticks by refreshFarmSeedNeed and makes storage
     * runs fetch seeds.
     */
    private BlockPos farmTarget = null;
    private long lastFarmScanTick = -100L;
    private long nextFarmWorkTick = 0L;
    private int farmTravelTicks = 0;
    private boolean farmNeedsSeeds = false;
    private long lastFarmSeedNeedScanTick = -100L;
    /**
     * Harvest spots whose drops may still lie around, kept in insertion order. Re-adding a spot
     * moves it to the end, and once the set grows past MAX_PENDING_FARM_PICKUP_SITES the oldest
     * entries are dropped.
     */
    private final LinkedHashSet<BlockPos> pendingFarmPickupSites = new LinkedHashSet<>();
    private static final int MAX_PENDING_FARM_PICKUP_SITES = 64;
    private static final String FARM_DROP_TAG = "MogaiFarmDrop";
    private static final String WORK_DROP_TAG = "MogaiWorkDrop";
    /**
     * Holds a game time before which an item thrown out to make room must not be picked up again,
     * so the entity does not grab back what it just ejected.
     */
    private static final String FARM_EJECTED_UNTIL_TAG = "MogaiFarmEjectedUntil";
    private static final String PICKUP_RETRY_AFTER_TAG = "MogaiPickupRetryAfter";
    private static final String FARM_FLEE_DETOUR_RETRY_AFTER_TAG = "MogaiFarmFleeDetourRetryAfter";
    /**
     * After a non-farm pickup moves anything, general pickups pause for this many ticks. Farm
     * drops ignore the pause.
     */
    private static final long PICKUP_KIND_COOLDOWN_TICKS = 40L;
    private long nextPickupKindTick = 0L;
    // 背包内容每次变化时递增，用于让被阻止的拾取重新尝试
    private long inventoryChangeEpoch = 0L;
    /**
     * Item UUID to the inventoryChangeEpoch value at which a farm drop would not fit. The entry
     * counts only while the epoch is unchanged, and the inventory callback clears the whole map,
     * so any change to the backpack makes blocked drops eligible again.
     */
    private final Map<UUID, Long> farmPickupBlockedAtInventoryEpoch = new HashMap<>();

    // 空闲关注状态；主人移动时重置。
    private boolean idleAttentionAttempted = false;
    /**
     * Idle attention runs INACTIVE, then APPROACH_FRONT, then the phases from phaseAfterArrival.
     * idleAttentionAttempted allows one chance roll per stretch of owner stillness. Direction,
     * figure-eight shape and phase offset are chosen at random once per performance.
     */
    private IdleAttentionPerformancePolicy.Phase idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.INACTIVE;
    private long idleAttentionTicks = 0L;
    private BlockPos idleAttentionFrontTarget = null;
    private boolean idleAttentionFigureEight = false;
    private int idleAttentionDirection = 1;
    private double idleAttentionPhaseOffset = 0.0;

    // 空闲散步状态；主人移动时重置。
    private BlockPos wanderTarget = null;
    /**
     * maidIdleLookTarget and its ticks keep a short stare at a nearby creature. maidIdleOrbitTicks
     * runs a loop around the owner using the idleStroll fields. freeRoamTargetTicks limits how
     * long one wander target is chased.
     */
    private LivingEntity maidIdleLookTarget = null;
    private int maidIdleLookTicks = 0;
    private int maidIdlePauseTicks = 0;
    private int maidIdleOrbitTicks = 0;
    private int freeRoamTargetTicks = 0;
    private long lastWanderPickTick = -100L;
    private double idleStrollPhase = 0.0;
    private int idleStrollStep = 0;
    private boolean idleStrollFigureEight = false;
    private int idleStrollDirection = 1;

    /**
     * Makes the gaze turn fire once per continuous look. It is cleared as soon as the owner looks
     * away.
     */
    private boolean gazeTriggeredForCurrentLook = false;
    /** While positive, Verity looks back at the owner instead of the watched block. */
    private int gazeReturnTicksRemaining = 0;

    /**
     * Remember whether a bed standby is running, so the exit branch can release the gaze lock and
     * restore following exactly once. homeTorchTarget holds a torch spot, and nextHomeLightingTick
     * paces scans for dark cells.
     */
    private boolean sleepStandbyActive = false;
    private boolean nightBedStandbyActive = false;
    private BlockPos homeTorchTarget = null;
    private long nextHomeLightingTick = 0L;

    /**
     * lastStorageRollTick starts 600 ticks in the past so the first automatic roll is not held
     * back by the roll interval. storageContainerOpen tracks whether the container's open state
     * was set, so it can always be closed again.
     */
    private BlockPos storageTarget = null;
    private long lastStorageRollTick = -600L;
    private long storageCooldownUntil = 0L;
    private int storageInteractionTicks = 0;
    private boolean storageContainerOpen = false;
    private boolean storageFetchSeeds = false;
    private boolean storagePriorityActive = false;
    private boolean storageDepositEverything = false;

    /**
     * pickupGiftInspectTicks counts down the look at an owner gift before collecting it.
     * ownerBumpReactionTicks is a 20-tick window after an owner push that other code reads through
     * wasRecentlyBumpedByOwner.
     */
    private int pickupGiftInspectTicks = 0;
    private int ownerBumpReactionTicks = 0;

    /* ─── Damage flee state ────────────────────────────────────────────── */
    // 受伤逃跑剩余 tick；大于 0 时边逃边拾取想要的掉落物。
    private int damageFleeTicks = 0;
    /**
     * While damageKnockbackGraceTicks is positive the entity holds still during the flee.
     * damageFleeAttacker is looked up again every tick by UUID. damageFleeWasOwnerHit decides
     * whether the flee ends in sulking.
     */
    private int damageKnockbackGraceTicks = 0;
    private Vec3 damageFleeTarget = null;
    private UUID damageFleeAttacker = null;
    private boolean damageFleeWasOwnerHit = false;

    /**
     * Sulking has two stages: ownerSulkTicks of turning away, then up to ownerSulkReturnTicks of
     * slowly walking back.
     */
    private int ownerSulkTicks = 0;
    private int ownerSulkReturnTicks = 0;

    // --- Low-Health Guardian Rescue ---
    private boolean lowHealthRescueArmed = true;
    /**
     * Armed means one chance roll is allowed on the current health dip. Pending means the roll
     * succeeded and a potion throw is on its way. The mediation fields hold the other player and
     * an 80-tick countdown.
     */
    private boolean lowHealthRescuePending = false;
    private long lowHealthRescueCooldownUntil = 0;
    private UUID playerFightMediationTarget = null;
    private int playerFightMediationTicks = 0;

    /**
     * smallAction is the active short command. smallActionTicks is its overall time limit, and the
     * moves and pause counters are used only by ROLL_AROUND.
     */
    private ActionType smallAction = null;
    private BlockPos smallActionTarget = null;
    private int smallActionTicks = 0;
    private int smallActionMovesRemaining = 0;
    private int smallActionPauseTicks = 0;

    /**
     * Keys of containers the owner opened, built by storageMemoryKey, kept with the oldest first
     * and capped at 64. They are saved as a string list under this tag.
     */
    private static final String OWNER_STORAGE_MEMORY_TAG = "MogaiOwnerStorageMemory";
    private static final int MAX_OWNER_STORAGE_MEMORY = 64;
    private final LinkedHashSet<String> ownerStorageMemory = new LinkedHashSet<>();

    /**
     * Builds the inventory before loading, because loadFromPersistentData deserialises into it.
     * The last step copies the stored owner onto the entity's native follow owner, unless the
     * entity is stopped or in distress.
     */
    public VerityCompanionController(VerityEntity verity) {
        this.verity = verity;
        // Each inventory change bumps the epoch and forgets every farm pickup block, so drops that
        // did not fit are tried again. It also saves at once, but only when m_5776_ on the level
        // is false.
        this.inventory = new VerityInventory(VerityInventoryMenu.BALL_SLOTS, () -> {
            inventoryChangeEpoch++; farmPickupBlockedAtInventoryEpoch.clear();
            if (!this.verity.m_9236_().m_5776_()) {
                saveToPersistentData();
            }
        });
        loadFromPersistentData();
        syncNativeFollowOwner();
    }

    /**
     * Synchronized with remove because a WeakHashMap is not safe for concurrent use.
     * computeIfAbsent means the constructor, and so the load from persistent data, runs only the
     * first time an entity is seen.
     */
    public static synchronized VerityCompanionController get(VerityEntity verity) {
        return CONTROLLERS.computeIfAbsent(verity, VerityCompanionController::new);
    }

    public static synchronized void remove(VerityEntity verity) {
        CONTROLLERS.remove(verity);
    }

    /**
     * Pushes from anyone but the stored owner are ignored. A null owner UUID means no push ever
     * counts.
     */
    public void onPushedByOwner(Player player) {
        if (player == null) {
            return;
        }
        UUID owner = getOwnerUuid();
        if (owner != null && owner.equals(player.m_20148_())) {
            ownerBumpReactionTicks = 20;
        }
    }

    public boolean wasRecentlyBumpedByOwner() {
        return ownerBumpReactionTicks > 0;
    }

    /**
     * Ignores a missing attacker and self-damage. Any hit ends the current task and cancels the
     * bump reaction and any sulk. The rest depends on the attacker's type.
     */
    public void onHurtByAttacker(Entity attacker) {
        if (attacker == null || attacker == verity) {
            return;
        }
        // Being hit by a piglin opens the barter-drop window for it, so items it drops in the next
        // 600 ticks count as loot worth picking up while fleeing.
        if (attacker instanceof Piglin piglin
                && verity.m_9236_() instanceof ServerLevel level) {
            rememberPiglinBarterSource(piglin, level.m_46467_());
        }
        clearRuntimeTargets();
        ownerBumpReactionTicks = 0;

        UUID owner = getOwnerUuid();
        damageFleeWasOwnerHit = owner != null && owner.equals(attacker.m_20148_());
        // Zombie hits start no damage flee here, and all flee fields are cleared. Other attackers
        // start a 60-tick flee whose first 5 ticks are a standstill grace, with the attacker kept
        // by UUID.
        if (attacker instanceof Zombie) {
            damageFleeTicks = 0;
            damageKnockbackGraceTicks = 0;
            damageFleeTarget = null;
            damageFleeAttacker = null;
        } else {
            damageFleeTicks = 60;
            damageKnockbackGraceTicks = 5;
            damageFleeTarget = null;
            damageFleeAttacker = attacker.m_20148_();
        }

        // A hostile hit forces the shared GlobalBallState and this controller back to LEVEL_TWO
        // and not stopped, and writes both to persistent data. A stopped or far-roaming entity
        // therefore returns to local following when attacked.
        if (attacker instanceof Monster && verity.m_20194_() != null) {
            GlobalBallState state = GlobalBallState.get(verity.m_20194_());
            state.setMode(FollowTier.LEVEL_TWO);
            state.setStopped(false);
            currentFollowTier = FollowTier.LEVEL_TWO;
            isStopped = false;
            verity.getPersistentData().m_128359_("FollowTier", currentFollowTier.name());
            verity.getPersistentData().m_128379_("IsStopped", false);
        }

        ownerSulkTicks = 0;
        ownerSulkReturnTicks = 0;
    }

    /**
     * Only container types allowed by StoragePolicy are remembered. Removing and re-adding moves
     * an existing key to the newest end, and the loop evicts from the oldest end. Example: with 64
     * keys stored, a new one makes 65, and the first-inserted key is dropped.
     */
    public void rememberOwnerStorage(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return;
        }
        if (!StoragePolicy.isAllowedContainerType(level.m_8055_(pos))) {
            return;
        }

        String key = storageMemoryKey(level, pos);
        ownerStorageMemory.remove(key);
        ownerStorageMemory.add(key);

        while (ownerStorageMemory.size() > MAX_OWNER_STORAGE_MEMORY) {
            String oldest = ownerStorageMemory.iterator().next();
            ownerStorageMemory.remove(oldest);
        }
        saveToPersistentData();
    }

    /**
     * The key is the dimension id, a bar and the packed long of the position. findNearbyStorage
     * rebuilds the same prefix and parses the part after it back with BlockPos.m_122022_.
     */
    private String storageMemoryKey(ServerLevel level, BlockPos pos) {
        return level.m_46472_().m_135782_() + "|" + pos.m_121878_();
    }

    private boolean isRememberedOwnerStorage(ServerLevel level, BlockPos pos) {
        return ownerStorageMemory.contains(storageMemoryKey(level, pos));
    }


    public VerityEntity getVerity() {
        return verity;
    }

    /**
     * Each value is read only if its tag exists, so missing tags keep the field defaults. The
     * storage memory is always cleared first, so a reload never merges with entries already in
     * memory.
     */
    public void loadFromPersistentData() {
        CompoundTag persistent = verity.getPersistentData();
        if (persistent.m_128441_("Affection")) {
            affection.set(persistent.m_128451_("Affection"));
        }
        if (persistent.m_128441_("FollowTier")) {
            // A saved tier name that is not a FollowTier constant throws, and the exception is
            // dropped, leaving the current tier unchanged.
            try {
                currentFollowTier = FollowTier.valueOf(persistent.m_128461_("FollowTier"));
            } catch (Exception ignored) {
            }
        }
        if (persistent.m_128441_("IsStopped")) {
            isStopped = persistent.m_128471_("IsStopped");
        }
        if (persistent.m_128441_("SemanticHomePos")) {
            semanticHomePos = BlockPos.m_122022_(persistent.m_128454_("SemanticHomePos"));
            if (persistent.m_128441_("SemanticHomeDimension")) {
                semanticHomeDimension = persistent.m_128461_("SemanticHomeDimension");
            }
        }
        // 10 is the NBT compound type id, 9 the list type and 8 the string type. A tag stored with
        // a different type is skipped instead of being read.
        if (persistent.m_128425_("Inventory", 10)) {
            inventory.deserializeNBT(persistent.m_128469_("Inventory"));
        }
        ownerStorageMemory.clear();
        if (persistent.m_128425_(OWNER_STORAGE_MEMORY_TAG, 9)) {
            ListTag list = persistent.m_128437_(OWNER_STORAGE_MEMORY_TAG, 8);
            // Reading stops at MAX_OWNER_STORAGE_MEMORY, so a longer saved list keeps only its
            // first 64 keys, which are the oldest ones.
            for (int i = 0; i < list.size() && ownerStorageMemory.size() < MAX_OWNER_STORAGE_MEMORY; i++) {
                ownerStorageMemory.add(list.m_128778_(i));
            }
        }
    }

    /**
     * Writes every persistent field on each call. The home tags are written only when a home
     * exists, and storage memory goes out as a fresh string list. MainBallSnapshotStore then takes
     * its own snapshot from the entity.
     */
    public void saveToPersistentData() {
        CompoundTag persistent = verity.getPersistentData();
        persistent.m_128405_("Affection", affection.value());
        persistent.m_128359_("FollowTier", currentFollowTier.name());
        persistent.m_128379_("IsStopped", isStopped);
        if (semanticHomePos != null) {
            persistent.m_128356_("SemanticHomePos", semanticHomePos.m_121878_());
            if (semanticHomeDimension != null) {
                persistent.m_128359_("SemanticHomeDimension", semanticHomeDimension);
            }
        }
        persistent.m_128365_("Inventory", inventory.serializeNBT());
        ListTag remembered = new ListTag();
        for (String key : ownerStorageMemory) {
            remembered.add(StringTag.m_129297_(key));
        }
        persistent.m_128365_(OWNER_STORAGE_MEMORY_TAG, remembered);
        MainBallSnapshotStore.saveFromEntity(verity);
    }

    public UUID getOwnerUuid() {
        return VerityHelper.getOwnerUuid(verity);
    }

    public void setOwnerUuid(UUID uuid) {
        VerityHelper.setOwnerUuid(verity, uuid);
    }

    public FollowTier getFollowTier() {
        return currentFollowTier;
    }

    public void setFollowTier(FollowTier followTier) {
        this.currentFollowTier = followTier;
        verity.getPersistentData().m_128359_("FollowTier", followTier.name());
    }

    public AffectionState getAffection() {
        return affection;
    }

    /**
     * Reports stopped while distress is active even if the manual flag is off. isManualStoppedRaw
     * returns the manual flag alone.
     */
    public boolean isStopped() {
        return isStopped || isDistressActive();
    }

    /**
     * Returns false unless verity.m_20072_() is true. With no owner in the level, shore seeking is
     * always allowed. Forced recall or follow and nearing the activity boundary block it.
     * LEVEL_TWO allows it at any distance, and the other tiers only within 3 or 6 blocks of the
     * owner.
     */
    public boolean allowShoreSeeking() {
        if (!verity.m_20072_()) {
            return false;
        }
        if (!(verity.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        UUID ownerId = getOwnerUuid();
        Player owner = ownerId != null ? level.m_46003_(ownerId) : null;
        if (owner == null) {
            return true;
        }
        double distance = verity.m_20270_(owner);
        if (forceRecall || forceFollowToPlayer) {
            return false;
        }
        if (FollowActivityRangePolicy.isApproachingOrExceedingBoundary(currentFollowTier, distance)) {
            return false;
        }
        if (currentFollowTier == FollowTier.LEVEL_TWO) {
            return true;
        }
        // Example: on LEVEL_ONE at 4 blocks from the owner, 4 > 3 so the result is false. On
        // TRAVEL at 5 blocks, 5 ≤ 6 so the result is true.
        double desired = currentFollowTier == FollowTier.LEVEL_ONE ? 3.0D : 6.0D;
        return distance <= desired;
    }

    public boolean isManualStoppedRaw() {
        return isStopped;
    }

    /**
     * Persists the flag and then resyncs native following, which detaches the owner when stopping.
     * Stopping also halts the current navigation so the entity stays where it is.
     */
    public void setStopped(boolean stopped) {
        this.isStopped = stopped;
        verity.getPersistentData().m_128379_("IsStopped", stopped);
        syncNativeFollowOwner();
        if (stopped) {
            verity.m_21573_().m_26573_();
        }
    }

    /**
     * Also copies the owner UUID into OWNER_TAG when that tag is missing. The native owner is set
     * to null while stopped or in distress and to the stored owner otherwise. With no stored owner
     * and no stop, the native owner is left as it is.
     */
    private void syncNativeFollowOwner() {
        UUID owner = VerityHelper.getOwnerUuid(verity);
        if (owner != null && !verity.getPersistentData().m_128403_(VerityHelper.OWNER_TAG)) {
            verity.getPersistentData().m_128362_(VerityHelper.OWNER_TAG, owner);
        }
        if (isStopped || isDistressActive()) {
            verity.setOwnerUUID(null);
        } else if (owner != null) {
            verity.setOwnerUUID(owner);
        }
    }

    /**
     * One-shot read: returns true once and clears the flag, so only one caller acts on a given
     * request.
     */
    public boolean consumeForceFollow() {
        if (forceFollowToPlayer) {
            forceFollowToPlayer = false;
            return true;
        }
        return false;
    }

    public void setForceFollow(boolean force) {
        this.forceFollowToPlayer = force;
    }

    public boolean consumeForceRecall() {
        if (forceRecall) {
            forceRecall = false;
            return true;
        }
        return false;
    }

    public BlockPos getSemanticHomePos() {
        return semanticHomePos;
    }

    public String getSemanticHomeDimension() {
        return semanticHomeDimension;
    }

    public void setSemanticHomePos(BlockPos semanticHomePos) {
        setSemanticHome(verity.m_9236_().m_46472_().m_135782_().toString(), semanticHomePos);
    }

    /**
     * The dimension is the given id, except when a position is given without one; then the current
     * level's dimension is used. Example: setSemanticHome(null, pos) stores the current dimension,
     * and setSemanticHome(null, null) stores null. Persistent data is only written for a non-null
     * position.
     */
    public void setSemanticHome(String dimensionId, BlockPos pos) {
        this.semanticHomePos = pos;
        this.semanticHomeDimension = pos == null || dimensionId != null
                ? dimensionId
                : verity.m_9236_().m_46472_().m_135782_().toString();
        if (pos != null) {
            verity.getPersistentData().m_128356_("SemanticHomePos", pos.m_121878_());
            if (semanticHomeDimension != null) {
                verity.getPersistentData().m_128359_("SemanticHomeDimension", semanticHomeDimension);
            }
        }
    }

    public VerityInventory getInventory() {
        return inventory;
    }

    public boolean hasWaterBucket() {
        return findWaterBucketSlot() >= 0;
    }

    public boolean hasHealingSplashPotion() {
        return findHealingSplashPotionSlot() >= 0;
    }

    public void beginPlayerFightMediation(Player otherPlayer) {
        if (otherPlayer == null || !otherPlayer.m_6084_()) {
            return;
        }
        playerFightMediationTarget = otherPlayer.m_20148_();
        playerFightMediationTicks = 80;
    }

    /**
     * Returns the first slot holding Items.f_42447_, or -1. The fall rescue only checks that such
     * a slot exists and does not take the item out.
     */
    private int findWaterBucketSlot() {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_150930_(Items.f_42447_)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A slot matches only if it holds Items.f_42736_ and its potion effects include
     * MobEffects.f_19601_. The first match is returned, or -1.
     */
    private int findHealingSplashPotionSlot() {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_150930_(Items.f_42736_)
                    && PotionUtils.m_43547_(stack).stream()
                            .anyMatch(effect -> effect.m_19544_() == MobEffects.f_19601_)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks states in roughly the order tick gives them priority, so the line describes what wins
     * right now. Idle attention has a line here but no branch in conversationActivityReason, which
     * falls through to the stopped or follow reason.
     */
    public String conversationActivitySummary() {
        if (damageFleeTicks > 0) {
            return "我在躲开刚才打我的东西。";
        }
        if (ownerSulkTicks > 0) {
            return "我在生闷气。";
        }
        if (ownerSulkReturnTicks > 0) {
            return "我在慢慢回来。";
        }
        if (lowHealthRescuePending) {
            return "我在准备给你治疗。";
        }
        if (verity.isWaterStruggling()) {
            return "我在找岸。水里不好。";
        }
        if (isDistressActive()) {
            return "我在找你。";
        }
        if (watchTarget != null) {
            return "我在看那个矿。";
        }
        if (imitationTarget != null) {
            return "我在学你干活。";
        }
        if (tradeTarget != null) {
            return "我在跟村民买东西。";
        }
        if (farmTarget != null) {
            return "我在收菜。";
        }
        if (storageTarget != null) {
            return "我在存东西。";
        }
        if (homeTorchTarget != null) {
            return "我在床边插火把。";
        }
        if (idleAttentionPhase != IdleAttentionPerformancePolicy.Phase.INACTIVE) {
            return "我在看你。";
        }
        if (isStopped) {
            return "我在这里等着。";
        }
        return currentFollowTier == FollowTier.LEVEL_ONE ? "我在贴着你走。" : "我在附近跟着你。";
    }

    /**
     * Follows the same order as conversationActivitySummary, so the reason matches the summary for
     * each active state.
     */
    public String conversationActivityReason() {
        if (damageFleeTicks > 0) return "因为刚才有人打我。";
        if (ownerSulkTicks > 0) return "因为主人刚才打我了。";
        if (ownerSulkReturnTicks > 0) return "因为我气消了一点。";
        if (lowHealthRescuePending) return "因为你血不多了。";
        if (verity.isWaterStruggling()) return "因为我不喜欢水。";
        if (isDistressActive()) return "因为我找不到你。";
        if (watchTarget != null) return "因为那个矿很少见。";
        if (imitationTarget != null) return "因为我看见你刚才这么做。";
        if (tradeTarget != null) return "因为村民愿意卖。";
        if (farmTarget != null) return "因为菜熟了。";
        if (storageTarget != null) return "因为包里有东西。";
        if (homeTorchTarget != null) return "因为这里太黑会刷怪。";
        if (isStopped) return "因为你让我停着。";
        return "因为我要跟着你。";
    }

    public void sendConversationLine(Player player, String line) {
        if (player == null || line == null || line.isBlank()) return;
        player.m_213846_(Component.m_237113_("[Nightmare] " + line));
        // Talking time grows with line length: 12 plus two per character, kept between 20 and 80.
        // Example: a 10-character line gives 32 ticks, a 40-character line gives 92 and is capped
        // at 80, and a 2-character line gives 16 and is raised to 20.
        this.verity.startTalking(Math.max(20, Math.min(80, 12 + line.length() * 2)));
    }

    public FallRescueIncidentGate getIncidentGate() {
        return this.incidentGate;
    }

    public PlayerObservationRecord getGazeRecord() {
        return this.gazeRecord;
    }

    public void setGazeRecord(PlayerObservationRecord record) {
        this.gazeRecord = record;
    }

    public int getContinuousGazeTicks() {
        return this.continuousGazeTicks;
    }

    public boolean isPendingLostInWater() {
        return this.pendingLostInWater;
    }

    /**
     * Every phase except IDLE counts, including FAILED, so a failed distress keeps the entity
     * stopped and detached until resolveDistress runs.
     */
    public boolean isDistressActive() {
        return this.distressPhase != LostHelpPolicy.DistressPhase.IDLE;
    }

    public LostHelpPolicy.DistressPhase getDistressPhase() {
        return this.distressPhase;
    }

    public void setDistressPhase(LostHelpPolicy.DistressPhase phase) {
        this.distressPhase = phase;
    }

    public int getDistressRound() {
        return this.distressRound;
    }

    /**
     * Resets all distress counters, including any deferral while in water, and shows the happy
     * look. The final sync gives native following back if the entity is not manually stopped.
     */
    public void resolveDistress() {
        this.distressPhase = LostHelpPolicy.DistressPhase.IDLE;
        this.distressRound = 1;
        this.distressRoundTicksElapsed = 0;
        this.consecutiveOver36Ticks = 0L;
        this.pendingLostInWater = false;
        this.verity.setVariant("happy");
        this.syncNativeFollowOwner();
    }

    /**
     * Every command starts a 20-tick talk animation and ends in one save. The follow-style
     * commands share the pattern: clear tasks, unstop, set force flags, end any distress, confirm
     * to the owner.
     */
    public void handleSemanticCommand(ActionType action) {
        this.verity.startTalking(20);
        switch (action) {
            case FOLLOW: {
                this.clearRuntimeTargets();
                this.setStopped(false);
                this.forceRecall = false;
                this.forceFollowToPlayer = true;
                this.resolveDistress();
                this.sendOwnerDialogue(DialogueCue.ACCEPT);
                break;
            }
            case FOLLOW_TIER_ONE: {
                this.clearRuntimeTargets();
                this.setStopped(false);
                this.forceRecall = false;
                this.forceFollowToPlayer = true;
                this.currentFollowTier = FollowTier.LEVEL_ONE;
                this.resolveDistress();
                this.sendOwnerDialogue(DialogueCue.FOLLOW_CLOSE);
                break;
            }
            case FOLLOW_TIER_TWO: {
                this.clearRuntimeTargets();
                this.setStopped(false);
                this.forceRecall = false;
                this.forceFollowToPlayer = true;
                this.currentFollowTier = FollowTier.LEVEL_TWO;
                this.resolveDistress();
                this.sendOwnerDialogue(DialogueCue.FOLLOW_LOCAL);
                break;
            }
            // Setting both force flags makes tickRuntimeActivities walk the entity back to the
            // owner at speed 1.25. The flags are cleared once it is within 2.75 blocks.
            case TELEPORT_TO_PLAYER: {
                this.clearRuntimeTargets();
                this.setStopped(false);
                this.forceRecall = true;
                this.forceFollowToPlayer = true;
                this.resolveDistress();
                this.sendOwnerDialogue(DialogueCue.TELEPORT_TO_PLAYER);
                break;
            }
            // Sends the entity's block coordinates and dimension id to the owner as plain chat.
            // Nothing happens when the owner is not in this level.
            case LOCATE_SELF: {
                UUID ownerId = this.getOwnerUuid();
                if (ownerId != null && this.verity.m_9236_() instanceof ServerLevel level) {
                    Player owner = level.m_46003_(ownerId);
                    if (owner != null) {
                        BlockPos pos = this.verity.m_20183_();
                        owner.m_213846_(Component.m_237113_("[OC球] 我在 " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + "（" + level.m_46472_().m_135782_() + "）"));
                    }
                }
                break;
            }
            // Only arms a one-time storage run. tickStorage must still find a container with room,
            // and the run ends on its own when nothing is depositable.
            case STORE_ITEMS: {
                this.clearRuntimeTargets();
                this.setStopped(false);
                this.forceStorageOnce = true;
                this.sendOwnerDialogue(DialogueCue.STORE);
                break;
            }
            // The home becomes the owner's current block and dimension, not the entity's. The stop
            // flag is cleared even when no owner is found.
            case SET_HOME: {
                this.setStopped(false);
                UUID ownerId = this.getOwnerUuid();
                if (ownerId != null && this.verity.m_9236_() instanceof ServerLevel level) {
                    Player owner = level.m_46003_(ownerId);
                    if (owner != null) {
                        this.setSemanticHome(level.m_46472_().m_135782_().toString(), owner.m_20183_());
                        this.sendDialogue(owner, DialogueCue.HOME_SET);
                    }
                }
                break;
            }
            // Tasks are cleared and the entity unstopped before the dimension check, so a home in
            // another dimension still cancels current work, but the entity does not walk.
            case RETURN_HOME: {
                if (this.semanticHomePos == null) break;
                this.clearRuntimeTargets();
                this.setStopped(false);
                if (!this.verity.m_9236_().m_46472_().m_135782_().toString().equals(this.semanticHomeDimension)) {
                    UUID ownerId = this.getOwnerUuid();
                    Player owner = ownerId != null && this.verity.m_9236_() instanceof ServerLevel level ? level.m_46003_(ownerId) : null;
                    if (owner == null) break;
                    owner.m_213846_(Component.m_237113_("[OC球] 家不在这个维度。"));
                    break;
                }
                this.forceReturnHome = true;
                this.sendOwnerDialogue(DialogueCue.RETURN_HOME);
                break;
            }
            case STOP_FOLLOW: {
                this.clearRuntimeTargets();
                this.setStopped(true);
                this.forceFollowToPlayer = false;
                this.forceRecall = false;
                this.sendOwnerDialogue(DialogueCue.STOP_CONFIRM);
                break;
            }
            // All five gestures share startSmallAction, which drops other tasks and sets each
            // gesture's own duration.
            case JUMP_ONCE: 
            case STEP_FORWARD: 
            case MOVE_ASIDE: 
            case EMOTE_HAPPY: 
            case ROLL_AROUND: {
                this.startSmallAction(action);
                break;
            }
            // The promise and refusal only apply in the distress phases LostHelpPolicy allows.
            // Otherwise the command does nothing apart from the talk animation and the save.
            case PROMISE_RETURN: {
                if (!LostHelpPolicy.canAcceptPromise(this.distressPhase)) break;
                this.receivePromise();
                break;
            }
            case REFUSE_RETURN: {
                if (!LostHelpPolicy.canEnterFailureOnRefusal(this.distressPhase)) break;
                this.enterFailureLine();
            }
        }
        this.saveToPersistentData();
    }

    /**
     * Positive and negative affinity have separate cooldowns, so praise does not block a scolding
     * right after it. Example: with a cooldown of 100 ticks, a positive affinity at tick 50 after
     * one at tick 0 is ignored, while a negative one at tick 50 still applies.
     */
    public void applyAffinity(SemanticAffinity affinity) {
        if (affinity == null || affinity == SemanticAffinity.NEUTRAL) {
            return;
        }
        long now = this.verity.m_9236_().m_46467_();
        if (affinity == SemanticAffinity.POSITIVE) {
            if (now - this.lastPositiveSemanticTick < AffectionPolicy.SEMANTIC_COOLDOWN_TICKS) {
                return;
            }
            this.lastPositiveSemanticTick = now;
            this.affection.adjust(AffectionPolicy.semanticDelta(affinity));
            this.verity.setVariant("happy");
        } else {
            if (now - this.lastNegativeSemanticTick < AffectionPolicy.SEMANTIC_COOLDOWN_TICKS) {
                return;
            }
            this.lastNegativeSemanticTick = now;
            this.affection.adjust(AffectionPolicy.semanticDelta(affinity));
            this.verity.setTemporaryVariant("hurt", 60);
        }
        this.saveToPersistentData();
    }

    /**
     * Ore-watch observations are kept as the last observation but never queued for imitation.
     * Other actions are queued only if the tier allows them, the cooldown has passed, and no
     * decision, job or target is already in progress, so later observations do not replace the one
     * being handled.
     */
    public void recordObservation(ObservedPlayerAction action, BlockPos pos, BlockState state, long serverTick) {
        if (action == null || action == ObservedPlayerAction.NONE) {
            this.lastObservation = null;
            return;
        }
        PlayerObservationRecord observation = new PlayerObservationRecord(action, pos.m_7949_(), state, 1.0, serverTick);
        this.lastObservation = observation;
        if (action == ObservedPlayerAction.WATCH_HIGH_VALUE_ORE) {
            return;
        }
        if (ImitationPolicy.canImitate(this.currentFollowTier, action) && serverTick >= this.imitationCooldownUntilTick && this.pendingImitationObservation == null && this.imitationJobObservation == null && this.imitationTarget == null) {
            this.pendingImitationObservation = observation;
            this.nextImitationAttemptTick = serverTick;
        }
    }

    public PlayerObservationRecord getLastObservation() {
        return this.lastObservation;
    }

    /**
     * A cooldown stamp of zero means no imitation decision has been made yet, and -1 is returned
     * for it.
     */
    public long getNextImitationCheckTick() {
        return this.imitationCooldownUntilTick > 0L ? this.imitationCooldownUntilTick : -1L;
    }

    public String getLastImitationResult() {
        return this.lastImitationResult;
    }

    public boolean isWatchApproaching() {
        return this.watchApproaches;
    }

    public double getPreferredWatchDistance() {
        return this.preferredWatchDistance;
    }

    /**
     * Ends every task that has a target, closes any open container and hides the held tool. Damage
     * flee, sulking, distress, force flags and the remembered piglin and farm drop sites are left
     * untouched.
     */
    private void clearRuntimeTargets() {
        this.imitationTarget = null;
        this.imitationAction = ObservedPlayerAction.NONE;
        this.imitationActionTicks = 0;
        this.imitationTravelTicks = 0;
        this.pickupTarget = null;
        this.tradeTarget = null;
        this.piglinBarterTarget = null;
        this.piglinBarterGoldThrown = false;
        this.piglinBarterResponseSeen = false;
        this.piglinBarterWaitUntilTick = 0L;
        this.farmTarget = null;
        this.farmTravelTicks = 0;
        this.watchTarget = null;
        this.watchApproaches = false;
        this.idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.INACTIVE;
        this.idleAttentionTicks = 0L;
        this.idleAttentionFrontTarget = null;
        this.wanderTarget = null;
        this.maidIdleLookTarget = null;
        this.maidIdleLookTicks = 0;
        this.maidIdlePauseTicks = 0;
        this.maidIdleOrbitTicks = 0;
        this.homeTorchTarget = null;
        this.resetStorageInteraction(true);
        this.storageFetchSeeds = false;
        this.storagePriorityActive = false;
        this.storageDepositEverything = false;
        this.pickupGiftInspectTicks = 0;
        this.clearSmallAction();
        this.clearDisplayedTool();
    }

    /**
     * A fresh Random is used on each call to pick a line for the cue. An empty line or a missing
     * player sends nothing and starts no talk animation.
     */
    public void sendDialogue(Player player, DialogueCue cue) {
        String line = PlaceholderDialogueCatalog.random(cue, new Random());
        if (line.isEmpty() || player == null) {
            return;
        }
        player.m_213846_(Component.m_237113_("[Nightmare] " + line));
        this.verity.startTalking(20);
    }

    private void sendOwnerDialogue(DialogueCue cue) {
        UUID ownerId = this.getOwnerUuid();
        if (ownerId != null && this.verity.m_9236_() instanceof ServerLevel level) {
            Player owner = level.m_46003_(ownerId);
            if (owner != null) {
                this.sendDialogue(owner, cue);
            }
        }
    }

    /**
     * Moves distress to awaiting the owner's return and restarts the round timer. The round count
     * stays as it was.
     */
    public void receivePromise() {
        this.distressPhase = LostHelpPolicy.DistressPhase.AWAITING_RETURN;
        this.distressRoundTicksElapsed = 0;
        this.verity.setVariant("happy");
        this.sendOwnerDialogue(DialogueCue.PROMISE_CONFIRM);
    }

    /**
     * Charges one affection at once and stamps the time, so the FAILED phase waits a full 2400
     * ticks before its next decay.
     */
    public void enterFailureLine() {
        this.distressPhase = LostHelpPolicy.DistressPhase.FAILED;
        this.distressRoundTicksElapsed = 0;
        this.lastNegativeAffectionTick = this.verity.m_9236_().m_46467_();
        this.affection.adjust(-1);
        this.verity.setVariant("hurt");
        this.sendOwnerDialogue(DialogueCue.DISTRESS_FAILED);
        this.saveToPersistentData();
    }

    /**
     * Always restarts at round one and halts navigation. The sync then detaches native following,
     * since distress is now active.
     */
    public void activateDistress() {
        this.distressPhase = LostHelpPolicy.DistressPhase.AWAITING_RESPONSE;
        this.distressRound = 1;
        this.distressRoundTicksElapsed = 0;
        this.verity.m_21573_().m_26573_();
        this.verity.setVariant("hurt");
        this.syncNativeFollowOwner();
        this.sendOwnerDialogue(DialogueCue.DISTRESS_CALL);
    }

    /**
     * Example: if LostHelpPolicy.MAX_DISTRESS_ROUNDS is 3, the fourth call moves to FAILED instead
     * of calling again. Earlier calls return to awaiting a response, even from awaiting the
     * owner's return.
     */
    public void advanceDistressRound() {
        ++this.distressRound;
        this.distressRoundTicksElapsed = 0;
        if (this.distressRound > LostHelpPolicy.MAX_DISTRESS_ROUNDS) {
            this.enterFailureLine();
        } else {
            this.distressPhase = LostHelpPolicy.DistressPhase.AWAITING_RESPONSE;
            this.verity.setVariant("hurt");
            this.sendOwnerDialogue(DialogueCue.DISTRESS_CALL);
        }
    }

    /**
     * Runs only for server levels. The owner is looked up by UUID in this level only, so an owner
     * in another dimension counts as absent. Each of the three exits saves when f_19797_ is a
     * multiple of 100, so the periodic save happens whichever branch returns.
     */
    public void tick(VerityEntity verity) {
        if (verity.m_9236_().m_5776_()) return;
        if (!(verity.m_9236_() instanceof ServerLevel level)) return;
        GlobalBallChunkLoader.keepLoaded(verity);
        UUID ownerId = this.getOwnerUuid();
        Player owner = ownerId != null ? level.m_46003_(ownerId) : null;
        if (this.ownerBumpReactionTicks > 0) {
            --this.ownerBumpReactionTicks;
        }
        this.clearStaleShowcaseIfMissing();
        this.tickNonDamagingBodyShove(level);

        // Companionship affection accumulation
        if (owner != null && !this.isStopped && !this.isDistressActive() && verity.m_20270_(owner) <= 32.0) {
            // Companion time counts only while the entity is following, not in distress and within
            // 32 blocks. Each full step turns into one affection gain up to the session cap, and
            // the remainder carries over. Example: with a step of 1200 ticks, 1201 ticks give one
            // gain and leave 1.
            ++this.companionNearbyTicks;
            if (this.companionNearbyTicks >= AffectionPolicy.COMPANIONSHIP_STEP_TICKS && this.sessionCompanionGains < AffectionPolicy.MAX_COMPANIONSHIP_GAIN_PER_SESSION) {
                this.companionNearbyTicks -= AffectionPolicy.COMPANIONSHIP_STEP_TICKS;
                this.affection.adjust(AffectionPolicy.companionshipDelta(true));
                ++this.sessionCompanionGains;
                this.saveToPersistentData();
            }
        }
        if (owner != null) {
            // The prediction is computed and fed to the incident gate before the rescue attempt,
            // so the gate sees the owner's state on every tick even when no rescue happens.
            PlayerTrajectoryPredictor.PredictionResult rescuePrediction = PlayerTrajectoryPredictor.predict(owner, this.rescueMode());
            this.incidentGate.observe(level.m_46467_(), owner.m_20096_(), owner.m_20077_() || owner.m_6060_(), rescuePrediction.shouldRescue());
            this.furnaceObservationTracker.tick(verity, this);
            // A successful rescue ends the tick early, skipping distress, gaze and all activities
            // for that tick.
            if (this.tryEntityRescue(owner, level, rescuePrediction)) {
                if (verity.f_19797_ % 100 == 0) {
                    this.saveToPersistentData();
                }
                return;
            }
        }
        // Distress and gaze update before activities, so a distress started here already makes
        // isStopped() true for the activity pass in the same tick.
        this.updateDistressStateMachine(owner);
        this.tickGazeFeedback(owner);
        if (this.tickRuntimeActivities(owner, level)) {
            if (verity.f_19797_ % 100 == 0) {
                this.saveToPersistentData();
            }
            return;
        }
        if (verity.f_19797_ % 100 == 0) {
            this.saveToPersistentData();
        }
    }

    /**
     * Clears the displayed item as soon as no carried stack matches it by ItemStack.m_150942_, for
     * example after a deposit or a trade used the last one.
     */
    private void clearStaleShowcaseIfMissing() {
        ItemStack shown = this.verity.getShowcaseItem();
        if (shown.m_41619_()) {
            return;
        }
        for (int slot = 0; slot < this.inventory.m_6643_(); ++slot) {
            ItemStack carried = this.inventory.m_8020_(slot);
            if (!carried.m_41619_() && ItemStack.m_150942_(carried, shown)) {
                return;
            }
        }
        this.verity.setShowcaseItem(ItemStack.f_41583_, 0);
    }

    /**
     * Pushes monsters out of the way without damage. Nothing happens below a squared speed of
     * 0.003. Creepers are skipped.
     */
    private void tickNonDamagingBodyShove(ServerLevel level) {
        Vec3 velocity = this.verity.m_20184_();
        if (velocity.m_165925_() < 0.003) {
            return;
        }
        // Searches a box 0.28 larger than the entity's own. Each monster is pushed away from the
        // entity's centre at 0.14 sideways and 0.02 up.
        for (Monster monster : level.m_45976_(Monster.class, this.verity.m_20191_().m_82400_(0.28))) {
            if (!monster.m_6084_() || monster.m_213877_() || monster instanceof Creeper) {
                continue;
            }
            double dx = monster.m_20185_() - this.verity.m_20185_();
            double dz = monster.m_20189_() - this.verity.m_20189_();
            double len = Math.sqrt(dx * dx + dz * dz);
            // When a monster stands almost exactly on the centre there is no direction to push it,
            // so the entity's own velocity gives the direction. If that is also near zero, the
            // monster is skipped.
            if (len < 0.001) {
                dx = velocity.f_82479_;
                dz = velocity.f_82481_;
                len = Math.sqrt(dx * dx + dz * dz);
            }
            if (len < 0.001) {
                continue;
            }
            monster.m_5997_(dx / len * 0.14, 0.02, dz / len * 0.14);
        }
    }

    /**
     * 凝视反馈三段式：
     * 1. 进入凝视：累计 ticks，达到阈值才转向 owner。
     * 2. 凝视锁定：转身完成后保持短时间，维持碰撞盒朝向。
     * 3. 恢复行为：视线离开或超过上限后恢复原分层跟随行为。
     */
    private void tickGazeFeedback(Player owner) {
        // Feedback is switched off with no owner, during distress or in either fluid check.
        // Everything resets, so a look interrupted by water starts counting again from zero.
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

        // Looking away re-arms the trigger. While looking, the 30-tick turn starts once the policy
        // threshold is met, and only once for that look.
        if (!looking) {
            gazeTriggeredForCurrentLook = false;
        } else if (!gazeTriggeredForCurrentLook
                && GazeFeedbackPolicy.shouldTurnTowardsPlayer(continuousGazeTicks, false)) {
            gazeTriggeredForCurrentLook = true;
            gazeReturnTicksRemaining = 30;
        }

        // During the lock, sideways motion is zeroed while vertical motion is kept, and navigation
        // stops, so the entity turns in place.
        if (gazeReturnTicksRemaining > 0) {
            gazeReturnTicksRemaining--;
            verity.setGazeLocked(true);
            verity.m_21573_().m_26573_();
            Vec3 gazeMotion = verity.m_20184_();
            verity.m_20334_(0.0D, gazeMotion.f_82480_, 0.0D);

            double dx = owner.m_20185_() - verity.m_20185_();
            double dz = owner.m_20189_() - verity.m_20189_();
            if (dx * dx + dz * dz > 1.0E-6D) {
                // The angle of the offset to the owner in degrees, minus 90, gives the target yaw.
                // The wrapped difference is applied at most 8 degrees per tick. Example: owner
                // straight along +z gives 90 − 90 = 0. Turning from 90 to 0 takes 12 ticks: eleven
                // steps of 8, then 2.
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

    /**
     * Maps the follow tier to the BallActivityMode the trajectory predictor works with. The switch
     * is exhaustive, so a new tier must be added here.
     */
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
        // A fire rescue happens when the prediction hits lava or the owner is already in the fire
        // or lava state. Any other rescue is a fall rescue and needs a water-bucket slot, which is
        // not used up.
        if (owner == null || result == null || !result.shouldRescue()) {
            return false;
        }
        boolean fireRescue = result.hitsLava() || owner.m_20077_() || owner.m_6060_();
        if (!fireRescue && !hasWaterBucket()) {
            return false;
        }
        long now = level.m_46467_();
        // The gate is asked last, after the cheap checks, so failed preconditions do not take up a
        // rescue slot.
        if (!incidentGate.tryAcquire(now, true)) {
            return false;
        }

        clearRuntimeTargets();
        verity.m_21573_().m_26573_();

        // The entity teleports to a safe foothold found within 5 of the predicted impact, or the
        // owner's block if there is no prediction. Without a foothold it lands one block above the
        // impact point, block-centred.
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

        // A fire rescue gives the owner MobEffects.f_19607_ for 200 ticks at amplifier 0, plus a
        // sound. No block is changed.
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
                // When the dimension-type flag f_63857_ is set, only a sound plays and no water is
                // placed. Otherwise water is placed only in a loaded position whose block is empty
                // or replaceable, and RescueWaterTracker is told to remove it later.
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
        // Returning true makes tick skip the rest of this tick, with the entity already
        // teleported.
        return true;
    }

    /**
     * At most one burning-villager rescue per 100 ticks. The search covers villagers 6 beyond the
     * entity's box, and the nearest burning one is chosen.
     */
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

        // Beyond 3 blocks the entity walks toward the villager and returns true, so this rescue
        // outranks all lower activities until it reaches it.
        if (verity.m_20280_(burning) > 9.0D) {
            moveVerityTo(burning, 0.85D);
            verity.m_21563_().m_24960_(burning, 6.0F, 6.0F);
            return true;
        }

        verity.m_21573_().m_26573_();
        BlockPos feet = burning.m_20183_();
        // Water is placed at the villager's feet only without the f_63857_ flag, in a loaded
        // position whose block is empty, replaceable or holds fluid. Any other case extinguishes
        // the villager directly with a sound.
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

        // Extinguishes in every branch, so a placed water block is only for show and removal. The
        // happy look and the 100-tick cooldown follow.
        burning.m_20095_();
        verity.setTemporaryVariant("happy", 24);
        nextVillagerFireRescueTick = now + 100L;
        return true;
    }

    /**
     * Ends as soon as either player is gone or dead. Otherwise the entity keeps a spot between the
     * two players, facing the other one, for 80 ticks.
     */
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
        // The spot is 1.5 blocks from the owner toward the other player. If both stand on the same
        // point, the owner's own position is used. The entity stops once within 1 block.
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
        // On the last tick the target is cleared and native following restored. The tick still
        // returns true, so lower activities start on the next tick.
        if (playerFightMediationTicks <= 0) {
            playerFightMediationTarget = null;
            syncNativeFollowOwner();
        }
        return true;
    }

    /**
     * A missing, dead or zero-max-health owner cancels any pending throw. The zero check also
     * keeps the health fraction from dividing by zero.
     */
    private boolean tickLowHealthRescue(Player owner, ServerLevel level) {
        if (owner == null || !owner.m_6084_() || owner.m_21233_() <= 0.0F) {
            lowHealthRescuePending = false;
            return false;
        }

        double healthFraction = (double) owner.m_21223_() / owner.m_21233_();
        long now = level.m_46467_();
        // Recovering above the policy's rearm level re-arms the rescue and cancels any pending
        // throw, so a new dip can be rolled again.
        if (LowHealthRescuePolicy.shouldRearm(healthFraction)) {
            lowHealthRescueArmed = true;
            lowHealthRescuePending = false;
            return false;
        }

        // While pending, a missing potion cancels and re-arms. Beyond 3 blocks the entity walks
        // over. Otherwise a new splash potion of Potions.f_43623_ is spawned 1 block above the
        // owner, moving down at 0.35, and one item is removed from the potion slot.
        if (lowHealthRescuePending) {
            int potionSlot = findHealingSplashPotionSlot();
            if (potionSlot < 0) {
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
            inventory.m_7407_(potionSlot, 1);
            lowHealthRescuePending = false;
            lowHealthRescueCooldownUntil = now + LowHealthRescuePolicy.SUCCESS_COOLDOWN_TICKS;
            verity.setTemporaryVariant("happy", 30);
            return true;
        }

        // Armed is cleared before the roll, so one dip gets exactly one chance. Example: if the
        // chance at the current affection is 0.4 and the roll fails, no rescue follows until
        // health passes the rearm level again.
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
        // Returns null without a threat. Items only count if they are wanted flee loot, can fit at
        // least partly, are not in their ejection cooldown, and lie within the owner's activity
        // radius, at least 5.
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
            // Lower scores win. Distance to the entity weighs fully, and distance from the threat
            // only subtracts 3 percent. Example: an item 3 blocks away and 1 from the threat
            // scores 9 − 0.03 = 8.97, beating one 4 blocks away and 6 from the threat at 16 − 1.08
            // = 14.92.
            double score = verity.m_20280_(item) - itemThreatDist * 0.03D;
            if (score < bestScore) { best = item; bestScore = score; }
        }
        if (best == null) return null;
        best.getPersistentData().m_128356_(FARM_FLEE_DETOUR_RETRY_AFTER_TAG, level.m_46467_() + 20L);
        return best.m_20182_();
    }

    public Vec3 findTradeProduceFleeDetour(Entity threat, double scanRadius) {
        return findObsessiveLootFleeDetour(threat, scanRadius);
    }

    /**
     * Without an owner the flee is cancelled entirely. Each tick uses up one flee tick, and the
     * first ticks are spent frozen in grace.
     */
    private boolean tickDamageFlee(Player owner, ServerLevel level) {
        if (owner == null || damageFleeTicks <= 0) { damageFleeTicks = 0; damageKnockbackGraceTicks = 0; damageFleeTarget = null; damageFleeAttacker = null; return false; }
        damageFleeTicks--;
        if (damageKnockbackGraceTicks > 0) {
            damageKnockbackGraceTicks--;
            verity.m_21573_().m_26573_();
            verity.setTemporaryVariant("hurt", 12);
            return true;
        }
        // The threat is the attacker while it can be found by UUID, otherwise the owner's
        // position. Fleeing from a piglin also throws gold to it, at most every 30 ticks.
        Entity attacker = damageFleeAttacker == null ? null : level.m_8791_(damageFleeAttacker);
        Vec3 threat = attacker != null ? attacker.m_20182_() : owner.m_20182_();
        if (attacker instanceof Piglin piglin) throwGoldWhileFleeing(piglin, level);
        double activityRadius = FollowActivityRangePolicy.activityRadius(currentFollowTier);
        if (activityRadius <= 0.0D) {
            activityRadius = 5.0D;
        }
        // A new target is chosen when there is none, when it is within about 1.1 blocks, every 12
        // ticks, or when it has drifted outside the owner's radius. Example: from 60 flee ticks
        // the timed repicks fall at 48, 36, 24, 12 and 0.
        boolean needNew = damageFleeTarget == null || verity.m_20238_(damageFleeTarget) < 1.25D || damageFleeTicks % 12 == 0
                || owner.m_20182_().m_82557_(damageFleeTarget) > activityRadius * activityRadius;
        if (needNew) {
            // Loot comes first. Then up to ten away-from-threat positions are tried, each of which
            // must lie within the owner's radius and farther from the threat than the entity now
            // is. Then up to ten plain random positions. If all fail, the entity stands still.
            damageFleeTarget = findObsessiveLootFleeDetour(attacker, 9.0D);
            for (int attempt = 0; damageFleeTarget == null && attempt < 10; attempt++) {
                Vec3 candidate = LandRandomPos.m_148521_(verity, 8, 4, threat);
                if (candidate != null && owner.m_20182_().m_82557_(candidate) <= activityRadius * activityRadius
                        && candidate.m_82557_(threat) > verity.m_20182_().m_82557_(threat)) {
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
        // When the flee runs out, an owner hit starts a 100-tick sulk with native following
        // detached. Any other attacker just restores following.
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

    /**
     * Without an owner both sulk stages are cancelled.
     */
    private boolean tickOwnerSulk(Player owner) {
        if (owner == null) { ownerSulkTicks = 0; ownerSulkReturnTicks = 0; return false; }
        if (ownerSulkTicks > 0) {
            ownerSulkTicks--;
            verity.setOwnerUUID(null);
            verity.m_21573_().m_26573_();
            verity.setTemporaryVariant("hurt", 12);
            Vec3 away = verity.m_20182_().m_82546_(owner.m_20182_());
            // The facing is the flat direction from the owner to the entity, or +x when both stand
            // on the same spot. The entity looks at a point 3 blocks further that way. When the
            // sulk ends, the 100-tick return stage begins.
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
            // The entity walks back slowly at 0.55 until within 3 blocks on LEVEL_ONE or 5 on
            // other tiers. Arriving early ends the stage and restores following.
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

    /**
     * The request is dropped if the home, its dimension or the current dimension no longer match.
     * Arrival is within 2 blocks of the position built from semanticHomePos, and it clears the
     * request.
     */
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

    /**
     * Applies only while the owner is a ServerPlayer sleeping in a bed HomeLightingPolicy accepts
     * as their respawn bed. When that stops, the one-time exit releases the lock and restores
     * following.
     */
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
        // When bedPos is the head part, the foot is one block back along the facing. Without a bed
        // state, facing stays NORTH and bedPos counts as the foot.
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
        // The rest spot lies 0.32 beyond the foot end, against the facing, raised 0.57. Example: a
        // bed facing north with its foot at (0,64,0) gives a rest offset of +0.32 in z from the
        // Vec3 built from the foot.
        Vec3 rest = Vec3.m_82539_(foot).m_82520_(outward.f_82479_, 0.57D, outward.f_82481_);
        verity.setOwnerUUID(null);
        // Within a squared distance of 0.20 of the spot, the entity stops, zeroes its motion and
        // locks its gaze. Otherwise it walks there slowly.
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
        // Same rest spot as the sleeping standby, used when the owner is awake at night within
        // PlayerHomePolicy's home radius of their respawn bed. The entity faces the owner instead
        // of the spot and walks a bit faster, at 0.62.
        boolean shouldStandby = !owner.m_5803_()
                && HomeLightingPolicy.isActualPlayerRespawnBed(serverOwner, level, bedPos)
                && PlayerHomePolicy.isNight(level.m_46468_())
                && owner.m_20238_(Vec3.m_82512_(bedPos)) <= PlayerHomePolicy.DEFAULT_HOME_RADIUS_SQR;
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

    /**
     * Lights dark spawn cells near the owner's respawn bed at night while the owner is home and a
     * slot holds Items.f_42000_. Any failed condition drops the current torch spot.
     */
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

        if (owner.m_20238_(Vec3.m_82512_(bedPos)) > PlayerHomePolicy.DEFAULT_HOME_RADIUS_SQR) {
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
            // A spot that stopped being legal is dropped and scans wait RESCAN_DELAY_TICKS.
            // Returning true still uses up this tick.
            if (!HomeLightingPolicy.isLegalFloorTorch(level, homeTorchTarget)) {
                homeTorchTarget = null;
                nextHomeLightingTick = now + HomeLightingPolicy.RESCAN_DELAY_TICKS;
                return true;
            }

            verity.m_21563_().m_24950_(homeTorchTarget.m_123341_() + 0.5D,
                    homeTorchTarget.m_123342_() + 0.5D,
                    homeTorchTarget.m_123343_() + 0.5D,
                    8.0F, 8.0F);
            // The entity must come within 2 blocks of the spot. Then it places the block once,
            // uses up one item from the slot and emits a game event and a sound.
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
            // The spot is cleared after one attempt, whether the placement worked or not, and the
            // next scan waits the rescan delay.
            homeTorchTarget = null;
            nextHomeLightingTick = now + HomeLightingPolicy.RESCAN_DELAY_TICKS;
            return true;
        }

        if (now < nextHomeLightingTick) return false;

        // With no dark cells the next scan waits 100 ticks. Otherwise a spot is picked and the
        // result is true only when the policy found one.
        List<BlockPos> darkCells = HomeLightingPolicy.collectDarkSpawnCells(level, bedPos);
        if (darkCells.isEmpty()) {
            nextHomeLightingTick = now + 100L;
            return false;
        }

        homeTorchTarget = HomeLightingPolicy.chooseBestTorchPosition(level, bedPos, darkCells);
        nextHomeLightingTick = now + HomeLightingPolicy.RESCAN_DELAY_TICKS;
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
    private void startSmallAction(ActionType type) {
        // Returns at once for null. The clearing below differs from clearRuntimeTargets: the
        // storage target is nulled without closing a container, and piglin and imitation travel
        // state are kept.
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

        // Defaults: 80 ticks overall and no moves. JUMP_ONCE jumps only when m_20096_ is true and
        // lasts 8 ticks. EMOTE_HAPPY lasts 1 tick. ROLL_AROUND makes two moves. Other action types
        // are cleared with no confirmation line.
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
        sendOwnerDialogue(DialogueCue.SMALL_ACTION_CONFIRM);
    }

    /**
     * The counter drops before any other check, so EMOTE_HAPPY's single tick ends on its first
     * tick. A jump ends once 2 or fewer ticks remain.
     */
    private boolean tickSmallAction(Player owner, ServerLevel level) {
        if (smallAction == null) return false;

        smallActionTicks--;
        if (smallActionTicks <= 0) {
            finishSmallAction();
            return false;
        }

        if (smallAction == ActionType.JUMP_ONCE) {
            if (smallActionTicks <= 2) finishSmallAction();
            return true;
        }

        if (smallAction == ActionType.EMOTE_HAPPY) {
            finishSmallAction();
            return true;
        }

        if (smallActionPauseTicks > 0) {
            smallActionPauseTicks--;
            verity.m_21573_().m_26573_();
            return true;
        }

        // Targets are chosen lazily: 3 blocks ahead, 2 to the side, or a random spot within 2. No
        // valid spot ends the action, and the tick returns false so lower activities can run.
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
        // Arrival is within a squared distance of 0.90. ROLL_AROUND then pauses 6 ticks and picks
        // a new target until its moves are used up. Other movers finish on arrival.
        if (verity.m_20238_(target) <= 0.90D) {
            verity.m_21573_().m_26573_();
            smallActionTarget = null;
            if (smallAction == ActionType.ROLL_AROUND) {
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

    /**
     * Flattens a look vector to a horizontal unit vector. A null or near-vertical look gives +z,
     * so callers always get a usable direction.
     */
    private Vec3 horizontalLook(Vec3 look) {
        if (look == null) return new Vec3(0.0D, 0.0D, 1.0D);
        Vec3 flat = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        return flat.m_82556_() < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : flat.m_82541_();
    }

    private BlockPos findAsideMiniTarget(ServerLevel level, Player owner) {
        Vec3 ref = horizontalLook(owner != null ? owner.m_20154_() : verity.m_20154_());
        // The perpendicular comes from rotating the owner's flat look by a quarter turn. A random
        // flip picks the left or right side, and if that side has no valid spot the other side is
        // tried.
        Vec3 side = new Vec3(-ref.f_82481_, 0.0D, ref.f_82479_);
        if (verity.m_217043_().m_188499_()) side = side.m_82490_(-1.0D);
        BlockPos target = findDirectionalMiniTarget(level, owner, side, 2);
        if (target != null) return target;
        return findDirectionalMiniTarget(level, owner, side.m_82490_(-1.0D), 2);
    }

    private BlockPos findDirectionalMiniTarget(ServerLevel level, Player owner, Vec3 direction, int distance) {
        Vec3 dir = horizontalLook(direction);
        BlockPos origin = verity.m_20183_();
        // Tries the full distance first, then shorter ones down to 1. For each it tries one block
        // up, level, then one down. When rounding gives a zero offset, one step along the larger
        // component is used.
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

    /**
     * Up to 16 random offsets within the square radius, skipping the centre. Each tries three
     * heights like the directional search. Returns null when all fail.
     */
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

    /**
     * A mini target must be standable by isValidWaterEscapeTarget and, with an owner, within the
     * owner's activity radius, at least 4.
     */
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

    // ================== 正常运行时状态调度 ==================
    private boolean tickRuntimeActivities(Player owner, ServerLevel level) {
        // Returns false without an owner. PlayerModeManager gets the owner's controls first, so
        // flags it changes apply in this same tick.
        if (owner == null) return false;
        PlayerModeManager.applyOwnerControls(owner, this);
        if (tickSleepingOwnerBedStandby(owner, level)) return true;

        // The water flag is set before the threat checks, but it only blocks activities further
        // down, after the follow and boundary checks.
        boolean waterStrugglePending = verity.m_20069_() || verity.m_204029_(FluidTags.f_13131_);
        verity.setWaterStruggling(waterStrugglePending);

        // 拾取主人在伸手范围内丢出的物品。
        pickupOwnerTossWithinPlayerReach(level, owner);
        // Wanted loot touching the entity is grabbed during zombie avoidance or damage flee,
        // before those states end the tick.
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
        Vec3 ownerPos = owner.m_20182_();
        // The owner counts as moving above a squared step of 0.0025 since the last tick. Example:
        // 0.05 blocks in one tick is exactly 0.0025 and counts as still.
        boolean ownerMoving = lastOwnerPosition != null && ownerPos.m_82557_(lastOwnerPosition) > 0.0025;
        lastOwnerPosition = ownerPos;
        // On LEVEL_ONE and TRAVEL, owner movement drops every task and re-allows idle attention.
        // On LEVEL_TWO movement is ignored here, and stationaryTicks keeps rising, up to 20000.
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

        // Near or past the activity boundary everything is dropped and the entity walks back at
        // 1.2. This comes before any task, so no activity can pull it out of range.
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

    /**
     * Triggers only while the owner is using an item for which m_41614_ is true. The entity walks
     * closer between 4 and 8 blocks and stays put at other distances, locking its gaze on the
     * owner.
     */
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

    /**
     * Bartering is off on TRAVEL and when the activity radius is zero, and any trade in progress
     * is dropped.
     */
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
            // The trade is dropped when the piglin is gone, m_34667_ is false, or the piglin
            // leaves the owner's radius.
            if (!piglin.m_6084_() || piglin.m_213877_() || !piglin.m_34667_() || owner.m_20280_(piglin) > allowed * allowed) {
                clearPiglinBarterState();
                syncNativeFollowOwner();
                return false;
            }

            verity.setOwnerUUID(null);
            verity.m_21563_().m_24960_(piglin, 8.0f, 8.0f);
            // Before the throw, the piglin's acceptance is checked again so no gold is wasted. The
            // entity comes within 3 blocks and throws one item of Items.f_42417_ to 1 block above
            // the piglin, then waits up to 220 ticks.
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

            // Counts as a response any item within 8 of the piglin for which m_19749_ returns that
            // piglin. The first response tags every such item and shortens the wait to 60 ticks
            // from then.
            List<ItemEntity> responses = level.m_6443_(ItemEntity.class, piglin.m_20191_().m_82400_(8.0D),
                    drop -> drop.m_6084_() && !drop.m_213877_() && !drop.m_32055_().m_41619_()
                            && drop.m_19749_() == piglin);
            if (!responses.isEmpty() && !piglinBarterResponseSeen) {
                piglinBarterResponseSeen = true;
                // 标记猪灵丢出的交换产物。
                pendingPiglinBarterSawResponse = true;
                for (ItemEntity response : responses) response.getPersistentData().m_128379_(PIGLIN_BARTER_DROP_TAG, true);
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
            // A response that fits the backpack is handed to tickPickup, whose result stands for
            // this tick. Items that do not fit are left and the wait runs out.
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

        // A new trade needs gold, no post-trade cooldown, and 20 ticks since the last scan. The
        // piglin must accept gold and stand within the owner's radius. The search reaches at most
        // 8.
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
        // Reads the two memory types the shown check names. A piglin holding either one is treated
        // as not accepting gold right now.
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
        // Tests on a copy so the real backpack and its change callback are untouched. Example: 64
        // incoming where only 10 fit leaves a remainder of 54, and 54 < 64 gives true.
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

    /**
     * Trading pauses 100 ticks after each success, and no target is kept during that time.
     */
    private boolean tickVillageTrade(Player owner, ServerLevel level) {
        // Traveling 时不做村民交易。
        if (currentFollowTier == FollowTier.TRAVEL) { tradeTarget = null; return false; }
        long now = level.m_46467_();
        if (now < nextTradeAllowedTick) { tradeTarget = null; return false; }

        if (tradeTarget != null) {
            // 已有目标：走过去交易一次，然后清除目标。
            double allowed = Math.max(6.0D, FollowActivityRangePolicy.activityRadius(currentFollowTier));
            // The first affordable offer is looked up again each tick, so a trade that becomes
            // unaffordable on the way cancels the target. The owner radius here is at least 6.
            MerchantOffer offer = findFirstAffordableTrade(tradeTarget);
            if (!tradeTarget.m_6084_() || tradeTarget.m_213877_() || tradeTarget.m_35306_() || owner.m_20280_(tradeTarget) > allowed * allowed || offer == null) {
                tradeTarget = null; syncNativeFollowOwner(); return false;
            }
            // 交易期间暂不跟随主人
            verity.setOwnerUUID(null);
            verity.m_21563_().m_24960_(tradeTarget, 8f, 8f);
            // Trades from within 2.5 blocks. One trade is made, then the target is always cleared,
            // and following restored. The result reports whether the trade went through.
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
        // Goes through the offers in order and returns the first one that is not used up according
        // to m_45380_ and that simulateTrade accepts.
        if (villager == null || villager.m_35306_()) return null;
        for (MerchantOffer offer : villager.m_6616_()) {
            if (offer == null || offer.m_45380_() || simulateTrade(offer) == null) continue;
            return offer;
        }
        return null;
    }

    /** 在背包副本中扣除 Hero of the Village 折扣后的材料，产物也能放下时返回更新后的副本，否则返回 null。 */
    private SimpleContainer simulateTrade(MerchantOffer offer) {
        // Both costs are taken from a copy, the first after VillageHeroTradePolicy's adjustment.
        // The result must fit fully into the remaining space, and a partial fit counts as a
        // failure. The returned copy is the backpack after the trade.
        SimpleContainer trial = new SimpleContainer(inventory.m_6643_());
        for (int i = 0; i < inventory.m_6643_(); i++) trial.m_6836_(i, inventory.m_8020_(i).m_41777_());
        if (!consumeTradeCost(trial, VillageHeroTradePolicy.heroCostA(offer, 0))) return null;
        if (!consumeTradeCost(trial, offer.m_45364_())) return null;
        ItemStack result = offer.m_45370_();
        if (result.m_41619_()) return null;
        ItemStack remainder = trial.m_19173_(result.m_41777_());
        return remainder.m_41619_() ? trial : null;
    }

    /**
     * Takes the cost from matching stacks in slot order. Example: 5 needed with 3 in one slot and
     * 4 in a later one takes 3, then 2, and returns true. An empty or null cost is free.
     */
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
        // The backpack is set from the simulated copy before the villager is told about the trade,
        // so goods and result change hands without adding items one by one.
        if (offer == null || offer.m_45380_()) return false;
        SimpleContainer trial = simulateTrade(offer);
        if (trial == null) return false;
        for (int i = 0; i < inventory.m_6643_(); i++) inventory.m_6836_(i, trial.m_8020_(i).m_41777_());

        FakePlayer spherePlayer = BallPlayerIdentity.forBall(verity);
        villager.m_7189_(spherePlayer);
        try {
            // The finally block clears the trading player even if the villager throws, so the
            // villager is never left bound to the fake player. The fake player's
            // m_8960_().m_135991_() call is skipped when forBall returns null.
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

    /**
     * Farming needs the mob-griefing rule to pass for this entity and a positive activity radius.
     * Otherwise the target is dropped.
     */
    private boolean tickFarmWork(Player owner, ServerLevel level) {
        // 受 mobGriefing 规则控制。
        if (!ForgeEventFactory.getMobGriefingEvent(level, verity)) { farmTarget = null; return false; }
        double allowed = FollowActivityRangePolicy.activityRadius(currentFollowTier);
        if (allowed <= 0.0D) { farmTarget = null; return false; }
        long now = level.m_46467_();

        if (farmTarget != null) {
            // A target that is no longer valid, or that lies outside the owner's radius, is
            // dropped and following restored.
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

            // The crop state is read before the work because performFarmWork changes the block.
            // After a harvest, a seed, an empty block and farmland below keep the same target, so
            // the next tick replants it.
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

            // After planting or other work the next job waits 8 ticks. The next target comes from
            // the 3×3×3 around the entity first, then from the owner-centred search.
            nextFarmWorkTick = now + 8L;
            // 寻找下一个农田目标。
            farmTarget = findVanillaFarmlandAroundNightmare(level, owner, allowed);
            if (farmTarget == null) farmTarget = findFarmTargetInActivityRange(level, owner, allowed);
            farmTravelTicks = 0;
            if (farmTarget == null) syncNativeFollowOwner(); else verity.setOwnerUUID(null);
            return true;
        }

        // Idle scans run every 20 ticks. A failed scan also puts off work by 40 ticks.
        if (now < nextFarmWorkTick || now - lastFarmScanTick < 20L) return false;
        lastFarmScanTick = now;
        farmTarget = findVanillaFarmlandAroundNightmare(level, owner, allowed);
        if (farmTarget == null) farmTarget = findFarmTargetInActivityRange(level, owner, allowed);
        farmTravelTicks = 0;
        if (farmTarget != null) { verity.setOwnerUUID(null); return true; }
        nextFarmWorkTick = now + 40L;
        return false;
    }

    /**
     * Repaths on the first travel tick, every 20 ticks, or when the navigator reports m_26571_ or
     * m_26577_. Other ticks keep the current path.
     */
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

    /**
     * Collects every valid farm spot in the 3×3×3 around the entity that lies within the owner's
     * radius, and picks one at random, not the nearest.
     */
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

    /**
     * The search is centred on the owner: a disc of radius floor(range) and 4 blocks up and down.
     * The harvest pass runs first, and the planting pass only runs with seeds. The result is the
     * match nearest the entity.
     */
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
                    // The disc cut keeps only columns within the radius. Example: range 6.5 gives
                    // radius 6, so the column at (4,5) with 41 > 36 is skipped, while (4,4) with
                    // 32 is kept.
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

    /**
     * Harvest passes match only mature crops. Planting passes match only an empty block on
     * farmland while seeds are carried.
     */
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

    /**
     * Matches either pass, so a target stays valid when it changes from mature crop to empty
     * farmland within one job.
     */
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

    /**
     * Seeds are any stack in ItemTags.f_279581_, and the first match in any slot is enough.
     */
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
            // Drops are worked out before removal, with an empty tool. Each one spawns as a
            // separate item at the block centre, tagged as a farm drop with m_32010_(10). The site
            // is remembered so leftovers can be collected later.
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
                    itemEntity.getPersistentData().m_128379_(FARM_DROP_TAG, true);
                    itemEntity.m_32010_(10);
                    level.m_7967_(itemEntity);
                    rememberFarmPickupSite(pos);
                }
                // Collection runs right after the harvest so most drops go straight into the
                // backpack in the same tick.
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
            // Takes every untagged-blocked farm drop in a small box around the spot. A drop that
            // fits nothing is blocked until the backpack changes, a partial fit shrinks it and
            // blocks it, and a full fit removes the entity.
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
            // Shows what was taken for 1200 ticks, with the count set to the amount inserted and
            // at least 1.
            ItemStack show = toInsert.m_41777_();
            show.m_41764_(Math.max(1, inserted));
            verity.setShowcaseItem(show, 20 * 60);
        }

        // A site is forgotten only once no farm drops remain within 3 of it. Blocked drops still
        // count, so the site stays remembered.
        boolean stillHasDrops = !level.m_6443_(ItemEntity.class, new AABB(pos).m_82400_(3.0D),
                entity -> entity.m_6084_() && !entity.m_213877_() && !entity.m_32055_().m_41619_() && isFarmDrop(entity)).isEmpty();
        if (!stillHasDrops) {
            pendingFarmPickupSites.remove(pos);
        }
        saveToPersistentData();
    }

    /**
     * Plants from the first seed slot whose item gives a crop state: a BlockItem's default state,
     * or a CROP-type IPlantable's plant. A slot whose placement fails is skipped and the next one
     * tried.
     */
    private boolean plantVillagerSeed(ServerLevel level, BlockPos cropPos) {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_() || !stack.m_204117_(ItemTags.f_279581_)) {
                continue;
            }

            BlockState cropState = null;
            if (stack.m_41720_() instanceof BlockItem blockItem) {
                cropState = blockItem.m_40614_().m_49966_();
            } else if (stack.m_41720_() instanceof IPlantable plantable && plantable.getPlantType(level, cropPos) == PlantType.CROP) {
                cropState = plantable.getPlant(level, cropPos);
            }
            if (cropState == null || !level.m_7731_(cropPos, cropState, 3)) {
                continue;
            }
            level.m_220407_(GameEvent.f_157797_, cropPos, GameEvent.Context.m_223719_(verity, cropState));
            level.m_5594_(null, cropPos, SoundEvents.f_11839_, SoundSource.BLOCKS, 1.0F, 1.0F);
            // One seed is used per planting. An emptied slot is set to empty and a partial one
            // marked changed, and either way the change callback runs.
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

    /**
     * Spots are stored as immutable copies, so later changes to a mutable position passed in
     * cannot alter the set.
     */
    private void rememberFarmPickupSite(BlockPos pos) {
        if (pos == null) {
            return;
        }
        BlockPos site = pos.m_7949_();
        pendingFarmPickupSites.remove(site);
        pendingFarmPickupSites.add(site);
        while (pendingFarmPickupSites.size() > MAX_PENDING_FARM_PICKUP_SITES) {
            BlockPos oldest = pendingFarmPickupSites.iterator().next();
            pendingFarmPickupSites.remove(oldest);
        }
    }

    /**
     * Picks the remembered site nearest the entity among those within the owner's radius, at least
     * 5. Sites with no farm drops left are removed after the loop, not while iterating.
     */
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
            // When level.m_46805_(site) is false the drops are not checked, and the site still
            // competes with a null drop, so the entity walks toward it.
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
                // A site whose drops are all blocked is skipped this tick but kept, because a
                // backpack change can unblock them.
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
        // Close enough drops go to tickPickup at once. Otherwise the entity walks toward the site
        // at 0.78 and looks slightly above it.
        if (bestDrop != null && verity.m_20270_(bestDrop) <= PickupPolicy.SCAN_RADIUS) {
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

    /**
     * Takes wanted loot within 1.35 of the entity's box. Farm drops may push out other items to
     * make room; barter drops only use free space.
     */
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
                    // A non-farm item that only partly fit is left alone for 40 ticks by general
                    // pickup scans.
                    itemEntity.getPersistentData().m_128356_(PICKUP_RETRY_AFTER_TAG, level.m_46467_() + 40L);
                }
            }
            ItemStack show = toInsert.m_41777_();
            show.m_41764_(Math.max(1, inserted));
            verity.setShowcaseItem(show, 20 * 60);
        }
    }

    /**
     * Farm drops count unless blocked. Anything else counts only as barter output from the
     * remembered piglin.
     */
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
        // Taking the maximum means a new call can extend the 600-tick window but never shorten it.
        pendingPiglinBarterUntilTick = Math.max(pendingPiglinBarterUntilTick, gameTime + 600L);
    }

    private boolean isPendingPiglinBarterDrop(ItemEntity item, ServerLevel level) {
        if (item.getPersistentData().m_128471_(PIGLIN_BARTER_DROP_TAG)) {
            return true;
        }
        // After the window closes, or when no piglin is remembered, only items tagged earlier
        // still count.
        if (pendingPiglinBarterSourceId == null || level.m_46467_() > pendingPiglinBarterUntilTick) {
            return false;
        }
        Entity owner = item.m_19749_();
        // A matching item is tagged for good, marks that output was seen, and moves the search
        // centre to where the item lies.
        if (owner instanceof Piglin piglin && pendingPiglinBarterSourceId.equals(piglin.m_20148_())) {
            item.getPersistentData().m_128379_(PIGLIN_BARTER_DROP_TAG, true);
            pendingPiglinBarterSawResponse = true;
            pendingPiglinBarterSourcePos = item.m_20183_().m_7949_();
            return true;
        }
        return false;
    }

    /**
     * Gold goes to a fleeing-from piglin at most every 30 ticks, and not when the piglin holds the
     * f_26336_ memory. Each throw reopens the barter window.
     */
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
        // Candidates come from 16 around the entity and, when m_46805_ reports the source
        // position, 10 around it. The two boxes may overlap, so an item can be checked twice
        // without harm.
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
        // The nearest acceptable item within the owner's radius, at least 5, becomes the pickup
        // target, and the search centre follows it.
        if (best != null) {
            pendingPiglinBarterSourcePos = best.m_20183_().m_7949_();
            pickupTarget = best;
            pickupGiftInspectTicks = 0;
            verity.setOwnerUUID(null);
            return tickPickup(owner, level);
        }
        // Once output has been seen and nothing acceptable is left, the whole memory is dropped.
        if (pendingPiglinBarterSawResponse) {
            pendingPiglinBarterSourceId = null;
            pendingPiglinBarterSourcePos = null;
            pendingPiglinBarterUntilTick = 0;
            pendingPiglinBarterSawResponse = false;
            return false;
        }
        // Before any output appears, the entity walks toward the source while the window is open
        // and the source lies within the owner's radius. It stops within 2 blocks.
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

    /**
     * Stale entries are removed when checked, so the map only holds items blocked at the current
     * epoch.
     */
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
        return item != null && item.getPersistentData().m_128471_(FARM_DROP_TAG);
    }

    private boolean isWorkDrop(ItemEntity item) {
        return item != null && item.getPersistentData().m_128471_(WORK_DROP_TAG);
    }

    /**
     * Items with no tag read as 0 and are never in cooldown.
     */
    private boolean isFarmEjectedCoolingDown(ItemEntity item, long gameTime) {
        return item != null && item.getPersistentData().m_128454_(FARM_EJECTED_UNTIL_TAG) > gameTime;
    }

    // Inserts the stack, throwing out the least occupied slots to make room when the inventory is full.
    private ItemStack addDropWithEviction(ServerLevel level, ItemStack stack) {
        // Evicts only while something is left over, and at most one eviction per slot, so the loop
        // ends even if evicted items cannot make room.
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
            // Evicted stacks cannot be grabbed back for 200 ticks and are tossed with a small
            // random sideways push of up to 0.09 and 0.18 upward.
            thrown.getPersistentData().m_128356_(FARM_EJECTED_UNTIL_TAG, level.m_46467_() + 200L);
            thrown.m_20334_((verity.m_217043_().m_188500_() - 0.5D) * 0.18D, 0.18D,
                    (verity.m_217043_().m_188500_() - 0.5D) * 0.18D);
            level.m_7967_(thrown);
            remainder = inventory.m_19173_(remainder);
        }
        inventory.m_6596_();
        return remainder;
    }

    /**
     * Compares non-empty slots by count and max stack size through FarmInventoryEvictionPolicy,
     * starting from the first non-empty slot. Returns -1 for an empty backpack.
     */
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

    /**
     * A performance starts only after the policy accepts the owner's stillness, and only once per
     * still period. The chance then depends on affection.
     */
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
            // The front spot is 1.8 blocks along the owner's flat look, at the owner's height. A
            // near-vertical look falls back to +z.
            Vec3 front = owner.m_20182_().m_82549_(flatLook.m_82490_(1.8D));
            this.idleAttentionFrontTarget = BlockPos.m_274561_(front.f_82479_, owner.m_20186_(), front.f_82481_);
            this.idleAttentionFigureEight = verity.m_217043_().m_188499_();
            this.idleAttentionDirection = verity.m_217043_().m_188499_() ? 1 : -1;
            this.idleAttentionPhaseOffset = verity.m_217043_().m_188500_() * Math.PI * 2.0D;
            this.idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.APPROACH_FRONT;
            this.idleAttentionTicks = 0;
        }
        this.idleAttentionTicks++;
        // Every performance ends at PERFORMANCE_MAX_TICKS, whatever phase it is in.
        if (this.idleAttentionTicks >= IdleAttentionPerformancePolicy.PERFORMANCE_MAX_TICKS) {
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
            // The entity walks until within a squared distance of 1.4 of the front spot, then
            // switches to rolling in the same tick.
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
            // The angle moves 0.055 radians per tick, so one full loop takes about 114 ticks.
            // Example: at angle π/4 with radius 2.4 the circle gives offsets (1.70, 1.70), while
            // the figure-eight gives (1.70, 1.20) since its forward part is sin·cos·r.
            double angle = this.idleAttentionPhaseOffset + this.idleAttentionDirection * this.idleAttentionTicks * 0.055D;
            double radius = 2.4D;
            double rollX = Math.sin(angle) * radius;
            double rollZ = this.idleAttentionFigureEight
                    ? Math.sin(angle) * Math.cos(angle) * radius
                    : Math.cos(angle) * radius;
            Vec3 forward = horizontalLook(owner.m_20154_());
            Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
            Vec3 desired = owner.m_20182_().m_82549_(side.m_82490_(rollX)).m_82549_(forward.m_82490_(rollZ));
            BlockPos desiredFeet = BlockPos.m_274561_(desired.f_82479_, owner.m_20186_(), desired.f_82481_);
            BlockPos waterTarget = null;
            // Tries heights from one above the path point down to two below. Without a standable
            // spot the entity pauses instead of moving.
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

        // Any other phase from the policy ends the performance.
        this.idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.INACTIVE;
        this.idleAttentionFrontTarget = null;
        this.idleAttentionTicks = 0;
        return false;
    }

    /**
     * Runs every tick before threat handling, in a box 1 wider and 0.5 taller than the entity's
     * own. Only items tagged as a gift from this owner count.
     */
    private void pickupOwnerTossWithinPlayerReach(ServerLevel level, Player owner) {
        if (owner == null) return;
        AABB reachBox = verity.m_20191_().m_82377_(1.0D, 0.5D, 1.0D);
        List<ItemEntity> gifts = level.m_6443_(ItemEntity.class, reachBox,
                entity -> entity.m_6084_()
                        && !entity.m_213877_()
                        && !entity.m_32055_().m_41619_()
                        && !VerityHelper.isVerityItem(entity.m_32055_())
                        && isDirectOwnerGift(entity, owner)
                        && !isFarmEjectedCoolingDown(entity, level.m_46467_()));
        for (ItemEntity gift : gifts) {
            ItemStack oldStack = gift.m_32055_().m_41777_();
            // Gifts may push out other items. A partial gift is kept back from general scans for
            // 100 ticks.
            ItemStack remainder = addDropWithEviction(level, oldStack);
            int moved = Math.max(0, oldStack.m_41613_() - remainder.m_41613_());
            if (moved <= 0) continue;
            if (remainder.m_41619_()) {
                gift.m_146870_();
            } else {
                gift.m_32045_(remainder);
                CompoundTag data = gift.getPersistentData();
                data.m_128356_(PICKUP_RETRY_AFTER_TAG, level.m_46467_() + 100L);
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
        return data.m_128403_(VerityCompanionEvents.OWNER_GIFT_TAG) && owner.m_20148_().equals(data.m_128342_(VerityCompanionEvents.OWNER_GIFT_TAG));
    }

    /**
     * With a target, only farm drops, owner gifts and work drops skip the tier check. Every target
     * must still lie within the owner's radius, at least 5.
     */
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
            // Gift inspection lasts 20 ticks: at counts above 10 the entity looks at the item,
            // then for the last 10 at the owner, before moving to it.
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
            // The item is taken within a squared distance of 1.8. Gifts use eviction; other
            // targets use free space only.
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
                    data.m_128356_(PICKUP_RETRY_AFTER_TAG, level.m_46467_() + 100L);
                }
            }
            if (moved > 0) {
                // After anything other than a farm drop, general pickups pause for
                // PICKUP_KIND_COOLDOWN_TICKS.
                if (!targetIsFarmDrop) nextPickupKindTick = level.m_46467_() + PICKUP_KIND_COOLDOWN_TICKS;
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

        // Scans every 10 ticks. Farm drops are picked in any state. Other items need their retry
        // time passed and no general cooldown.
        long now = level.m_46467_();
        boolean generalPickupCoolingDown = now < nextPickupKindTick;
        if (now - lastPickupScanTick < 10) return false;
        lastPickupScanTick = now;
        double scanRad = PickupPolicy.SCAN_RADIUS;
        ItemEntity closestFarm = null, closestGift = null, closestWork = null, closestGeneral = null;
        double distFarm = Double.MAX_VALUE, distGift = Double.MAX_VALUE, distWork = Double.MAX_VALUE, distGeneral = Double.MAX_VALUE;
        double maxFollowDist = Math.max(5.0D, FollowActivityRangePolicy.activityRadius(currentFollowTier));

        for (ItemEntity item : level.m_45976_(ItemEntity.class, verity.m_20191_().m_82400_(scanRad))) {
            if (item.m_6084_() && !item.m_32055_().m_41619_() && !VerityHelper.isVerityItem(item.m_32055_())
                    && !isFarmEjectedCoolingDown(item, now)
                    && !(owner.m_20280_(item) > maxFollowDist * maxFollowDist)) {
                boolean isGift = isDirectOwnerGift(item, owner);
                double d = verity.m_20280_(item);
                if (isFarmDrop(item)) {
                    if (!isFarmPickupBlocked(item) && d < distFarm) { distFarm = d; closestFarm = item; }
                } else if (item.getPersistentData().m_128454_(PICKUP_RETRY_AFTER_TAG) <= now && !generalPickupCoolingDown) {
                    if (isGift) {
                        if (d < distGift) { distGift = d; closestGift = item; }
                    } else if (isWorkDrop(item)) {
                        if (d < distWork) { distWork = d; closestWork = item; }
                    } else if (PickupPolicy.canPickup(currentFollowTier, item.m_20270_(owner), true)) {
                        if (d < distGeneral) { distGeneral = d; closestGeneral = item; }
                    }
                }
            }
        }

        // The priority is gift, then farm drop, then work drop, then general item. During the
        // general cooldown only farm drops can be chosen.
        ItemEntity best = generalPickupCoolingDown ? closestFarm : closestGift != null ? closestGift : closestFarm != null ? closestFarm : closestWork != null ? closestWork : closestGeneral;
        if (best != null) {
            pickupTarget = best;
            pickupGiftInspectTicks = isDirectOwnerGift(best, owner) ? 20 : 0;
            verity.setOwnerUUID(null);
            return true;
        }
        return false;
    }

    /**
     * A backpack with no slots counts as full. Otherwise one empty slot makes it not full.
     */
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
                // Each slot adds its fill fraction, using the smaller of the item's and the
                // inventory's max stack size. Example: four slots holding 32 of a 64-stack and 1
                // of a 1-stack give (0.5 + 1.0) / 4 = 0.375.
                int slotCapacity = Math.max(1, Math.min(stack.m_41741_(), this.inventory.m_6893_()));
                used += Math.min(1.0, stack.m_41613_() / (double) slotCapacity);
            }
        }
        return Math.max(0.0, Math.min(1.0, used / this.inventory.m_6643_()));
    }

    /**
     * Only applies while not stopped and not on TRAVEL. The seed need is refreshed every tick
     * before the checks below.
     */
    private boolean tickPriorityStorage(Player owner, ServerLevel level) {
        if (owner == null || isStopped || currentFollowTier == FollowTier.TRAVEL) return false;
        boolean full = isBackpackCompletelyFull();
        boolean shouldFetchSeeds = refreshFarmSeedNeed(owner, level);

        // A priority run started earlier continues until tickStorage returns false, then all three
        // mode flags are cleared.
        if (storagePriorityActive) {
            if (tickStorage(owner, level)) return true;
            storagePriorityActive = false;
            storageFetchSeeds = false;
            storageDepositEverything = false;
        }

        // A full backpack starts a forced run that deposits everything except retained tool slots.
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

        // Seeds are fetched only when the backpack is not full.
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
        // Priority runs skip the policy's tier and stop check. Automatic runs still need
        // StoragePolicy.canPerformStorage.
        boolean urgent = storagePriorityActive && currentFollowTier != FollowTier.TRAVEL && !isStopped;
        if (!urgent && !StoragePolicy.canPerformStorage(currentFollowTier, isStopped)) {
            resetStorageInteraction(true);
            forceStorageOnce = false;
            return false;
        }
        IItemHandler ballInventory = new InvWrapper(inventory);

        // Fetching ends as soon as any seed is carried. Depositing ends when nothing can be
        // deposited.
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
            // Besides being accessible, the container must stay within 32 blocks of the owner. Its
            // handler must still fit the current mode, or the run ends.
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

            // Beyond 2.5 blocks the interaction timer is reset and the entity walks closer.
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
            // Opening happens once, through the fake player on chests and barrels. Then the entity
            // waits 40 ticks before any item moves.
            if (!storageContainerOpen) {
                setStorageContainerOpen(level, storageTarget, true);
                storageContainerOpen = true;
                storageInteractionTicks = 0;
            }

            storageInteractionTicks++;
            if (storageInteractionTicks < 40) return true;

            int moved = 0;
            int seeds = 0;
            // Deposit runs also fetch seeds when farming needs them and none are carried.
            if (storageFetchSeeds) {
                seeds = withdrawVillagerSeeds(containerInventory);
            } else {
                moved = depositToStorage(ballInventory, containerInventory, storageDepositEverything);
                if (farmNeedsSeeds && !hasVillagerPlantableSeed()) seeds = withdrawVillagerSeeds(containerInventory);
            }
            // The container is closed and every storage flag reset before the result is checked,
            // so a run ends cleanly whether or not items moved.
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
            // Only a deposit starts the cooldown. Fetching seeds alone saves but sets no cooldown.
            if (moved > 0) storageCooldownUntil = level.m_46467_() + StoragePolicy.AUTO_STORAGE_SUCCESS_COOLDOWN_TICKS;
            if (moved > 0 || seeds > 0) {
                this.saveToPersistentData();
                return true;
            }
            return false;
        } else {
            // Automatic runs need the cooldown to have passed and a roll interval since the last
            // roll. The chance rises with backpack fullness. A forced run skips all three.
            long now = level.m_46467_();
            if (!forceStorageOnce) {
                if (now < storageCooldownUntil) return false;
                if (now - lastStorageRollTick < StoragePolicy.AUTO_STORAGE_ROLL_INTERVAL_TICKS) return false;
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

    /**
     * An open container is closed before the flags reset, so no chest or barrel is left open when
     * a task is interrupted.
     */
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

    /**
     * Retained tool slots never count. Other stacks count if StoragePolicy allows them, or always
     * in deposit-everything mode.
     */
    private boolean hasDepositableItem(IItemHandler ballInventory, boolean includeProtectedProduce) {
        Set<Integer> retained = ToolPreservationPolicy.getRetainedSlots(ballInventory);
        for (int i = 0; i < ballInventory.getSlots(); i++) {
            if (retained.contains(i)) continue;
            ItemStack stack = ballInventory.getStackInSlot(i);
            if (!stack.m_41619_() && (includeProtectedProduce || StoragePolicy.isStorageEligible(stack))) return true;
        }
        return false;
    }

    /**
     * A dry-run insert with the last argument true. Any stack that would move at least one item
     * means there is room.
     */
    private boolean hasInsertableSpaceForDeposit(IItemHandler ball, IItemHandler container,
                                                 boolean includeProtectedProduce) {
        if (!includeProtectedProduce) {
            return StoragePolicy.hasInsertableSpace(ball, container);
        }

        Set<Integer> retained = ToolPreservationPolicy.getRetainedSlots(ball);
        for (int i = 0; i < ball.getSlots(); i++) {
            if (retained.contains(i)) continue;
            ItemStack stack = ball.getStackInSlot(i);
            if (stack.m_41619_()) continue;
            ItemStack remainder = ItemHandlerHelper.insertItemStacked(container, stack.m_41777_(), true);
            if (remainder.m_41613_() < stack.m_41613_()) return true;
        }
        return false;
    }

    private int depositToStorage(IItemHandler ball, IItemHandler container, boolean includeProtectedProduce) {
        if (!includeProtectedProduce) {
            return StoragePolicy.depositEligibleItems(ball, container);
        }

        Set<Integer> retained = ToolPreservationPolicy.getRetainedSlots(ball);
        int moved = 0;
        for (int i = 0; i < ball.getSlots(); i++) {
            if (retained.contains(i)) continue;
            ItemStack stack = ball.getStackInSlot(i);
            if (stack.m_41619_()) continue;

            // The real insert moves the stack. The slot is updated only if the ball handler is
            // modifiable. The return value adds up the items moved.
            ItemStack remainder = ItemHandlerHelper.insertItemStacked(container, stack, false);
            if (remainder.m_41613_() != stack.m_41613_()) {
                moved += stack.m_41613_() - remainder.m_41613_();
                if (ball instanceof IItemHandlerModifiable modifiable) {
                    modifiable.setStackInSlot(i, remainder);
                }
            }
        }
        return moved;
    }

    /**
     * In seed mode a container must hold seeds that fit the backpack. Otherwise it must have room
     * for something the mode deposits.
     */
    private boolean storageHandlerMatches(IItemHandler ball, IItemHandler container) {
        if (storageFetchSeeds) {
            return containerHasPlantableSeeds(container) && inventoryCanAcceptPlantableSeeds(container);
        }
        return hasInsertableSpaceForDeposit(ball, container, storageDepositEverything);
    }

    private boolean containerHasPlantableSeeds(IItemHandler container) {
        if (container == null) return false;
        for (int i = 0; i < container.getSlots(); i++) {
            ItemStack stack = container.getStackInSlot(i);
            if (!stack.m_41619_() && stack.m_204117_(ItemTags.f_279581_)) return true;
        }
        return false;
    }

    /**
     * Checks each seed stack in the container against a fresh copy of the backpack. One partial
     * fit is enough.
     */
    private boolean inventoryCanAcceptPlantableSeeds(IItemHandler container) {
        if (container == null) return false;
        for (int i = 0; i < container.getSlots(); i++) {
            ItemStack stack = container.getStackInSlot(i);
            if (stack.m_41619_() || !stack.m_204117_(ItemTags.f_279581_)) continue;
            SimpleContainer trial = new SimpleContainer(inventory.m_6643_());
            for (int slot = 0; slot < inventory.m_6643_(); slot++) {
                trial.m_6836_(slot, inventory.m_8020_(slot).m_41777_());
            }
            ItemStack remainder = trial.m_19173_(stack.m_41777_());
            if (remainder.m_41613_() < stack.m_41613_()) return true;
        }
        return false;
    }

    /**
     * Takes at most one seed stack per call. A dry-run extract gives the amount and a backpack
     * copy limits it to what fits. The extract is real, and anything that then does not fit goes
     * back into the container.
     */
    private int withdrawVillagerSeeds(IItemHandler container) {
        if (container == null) return 0;
        int moved = 0;
        for (int i = 0; i < container.getSlots(); i++) {
            ItemStack stack = container.getStackInSlot(i);
            if (stack.m_41619_() || !stack.m_204117_(ItemTags.f_279581_)) continue;
            ItemStack simulated = container.extractItem(i, stack.m_41613_(), true);
            if (simulated.m_41619_()) continue;
            SimpleContainer trial = new SimpleContainer(inventory.m_6643_());
            for (int slot = 0; slot < inventory.m_6643_(); slot++) {
                trial.m_6836_(slot, inventory.m_8020_(slot).m_41777_());
            }
            ItemStack trialRemainder = trial.m_19173_(simulated.m_41777_());
            // Example: 64 seeds in the container and room for 20 in the backpack give canTake 20,
            // so only 20 leave the container.
            int canTake = simulated.m_41613_() - trialRemainder.m_41613_();
            if (canTake <= 0) continue;
            ItemStack extracted = container.extractItem(i, canTake, false);
            if (extracted.m_41619_()) continue;
            ItemStack remainder = inventory.m_19173_(extracted.m_41777_());
            int accepted = extracted.m_41613_() - remainder.m_41613_();
            moved += Math.max(0, accepted);
            if (!remainder.m_41619_()) {
                ItemHandlerHelper.insertItemStacked(container, remainder, false);
            }
            if (moved > 0) break;
        }
        if (moved > 0) inventory.m_6596_();
        return moved;
    }

    /**
     * Carrying seeds or having no activity radius means no need. The search is repeated at most
     * every 20 ticks, and between searches the last answer is returned.
     */
    private boolean refreshFarmSeedNeed(Player owner, ServerLevel level) {
        if (hasVillagerPlantableSeed()) {
            farmNeedsSeeds = false;
            return false;
        }

        double allowed = FollowActivityRangePolicy.activityRadius(currentFollowTier);
        if (allowed <= 0.0D) {
            farmNeedsSeeds = false;
            return false;
        }

        long now = level.m_46467_();
        if (now - lastFarmSeedNeedScanTick < 20L) {
            return farmNeedsSeeds;
        }
        lastFarmSeedNeedScanTick = now;

        // If harvest or planting work already exists in range, no seeds are needed.
        if (findFarmTargetInActivityRange(level, owner, allowed) != null) {
            farmNeedsSeeds = false;
            return false;
        }

        farmNeedsSeeds = hasEmptyFarmlandInActivityRange(level, owner, allowed);
        return farmNeedsSeeds;
    }

    /**
     * Same owner-centred disc and height range as the farm search. True on the first empty block
     * above farmland.
     */
    private boolean hasEmptyFarmlandInActivityRange(ServerLevel level, Player owner, double allowed) {
        BlockPos center = owner.m_20183_();
        int radius = (int) Math.floor(allowed);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                for (int dy = -4; dy <= 4; dy++) {
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    if (!level.m_8055_(pos).m_60795_()) continue;
                    if (level.m_8055_(pos.m_7495_()).m_60734_() instanceof FarmBlock) return true;
                }
            }
        }
        return false;
    }

    private boolean hasStorageEligibleItem(IItemHandler ball) {
        return hasDepositableItem(ball, false);
    }

    /**
     * Remembered containers in the current dimension come first, nearest one that fits the mode.
     * Keys that do not parse as a long are skipped.
     */
    private BlockPos findNearbyStorage(ServerLevel level, Player owner, IItemHandler ball, boolean fetchSeeds,
                                       boolean includeProtectedProduce) {
        BlockPos origin = verity.m_20183_();
        String memoryPrefix = level.m_46472_().m_135782_() + "|";
        BlockPos rememberedBest = null;
        double rememberedBestDist = Double.MAX_VALUE;
        for (String key : ownerStorageMemory) {
            if (!key.startsWith(memoryPrefix)) continue;
            try {
                BlockPos pos = BlockPos.m_122022_(Long.parseLong(key.substring(memoryPrefix.length())));
                if (!level.m_46805_(pos) || owner.m_20238_(Vec3.m_82512_(pos)) > 1024.0D) continue;
                BlockState state = level.m_8055_(pos);
                BlockEntity be = level.m_7702_(pos);
                if (!StoragePolicy.isContainerAccessible(level, pos, state, be, owner)) continue;
                var handler = StoragePolicy.getContainerItemHandler(be);
                if (handler == null) continue;
                boolean useful = fetchSeeds
                        ? containerHasPlantableSeeds(handler) && inventoryCanAcceptPlantableSeeds(handler)
                        : hasInsertableSpaceForDeposit(ball, handler, includeProtectedProduce);
                if (!useful) continue;
                double d = verity.m_20238_(Vec3.m_82512_(pos));
                if (d < rememberedBestDist) {
                    rememberedBestDist = d;
                    rememberedBest = pos.m_7949_();
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (rememberedBest != null) return rememberedBest;

        List<BlockPos> remembered = new ArrayList<>();
        List<BlockPos> home = new ArrayList<>();
        List<BlockPos> other = new ArrayList<>();
        BlockPos respawnBed = null;
        // A respawn bed is only used when the owner's respawn dimension is this level and the
        // block there has BlockTags.f_13038_.
        if (owner instanceof ServerPlayer serverOwner && serverOwner.m_8963_().equals(level.m_46472_())) {
            BlockPos p = serverOwner.m_8961_();
            if (p != null && level.m_8055_(p).m_204336_(BlockTags.f_13038_)) respawnBed = p;
        }

        // Scans 25×7×25 around the entity, keeping only useful containers within 32 blocks of the
        // owner. Those within 16 blocks of the bed go in the home list.
        int r = 12;
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -3; dy <= 3; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    if (owner.m_20238_(Vec3.m_82512_(pos)) > 1024.0D) continue;
                    BlockState state = level.m_8055_(pos);
                    if (!StoragePolicy.isAllowedContainerType(state)) continue;
                    BlockEntity be = level.m_7702_(pos);
                    if (!StoragePolicy.isContainerAccessible(level, pos, state, be, owner)) continue;
                    var handler = StoragePolicy.getContainerItemHandler(be);
                    if (handler == null) continue;
                    boolean useful = fetchSeeds
                            ? containerHasPlantableSeeds(handler) && inventoryCanAcceptPlantableSeeds(handler)
                            : hasInsertableSpaceForDeposit(ball, handler, includeProtectedProduce);
                    if (!useful) continue;
                    BlockPos immutable = pos.m_7949_();
                    if (isRememberedOwnerStorage(level, immutable)) remembered.add(immutable);
                    else if (respawnBed != null && immutable.m_123331_(respawnBed) <= 256.0D) home.add(immutable);
                    else other.add(immutable);
                }
        // Remembered containers are picked at random, home ones by distance from the bed, and
        // others at random.
        if (!remembered.isEmpty()) return remembered.get(verity.m_217043_().m_188503_(remembered.size()));
        if (!home.isEmpty() && respawnBed != null) return weightedRandomHomeStorage(home, respawnBed);
        if (!other.isEmpty()) return other.get(verity.m_217043_().m_188503_(other.size()));
        return null;
    }

    /**
     * The weight is 1 / (1 + 0.35 × distance from the bed). Example: containers at 0 and 10 blocks
     * weigh 1 and 0.222, so they are chosen about 82% and 18% of the time.
     */
    private BlockPos weightedRandomHomeStorage(List<BlockPos> candidates, BlockPos bed) {
        double total = 0.0D;
        double[] weights = new double[candidates.size()];
        for (int i = 0; i < candidates.size(); i++) {
            double distance = Math.sqrt(candidates.get(i).m_123331_(bed));
            weights[i] = 1.0D / (1.0D + distance * 0.35D);
            total += weights[i];
        }
        double roll = verity.m_217043_().m_188500_() * total;
        for (int i = 0; i < candidates.size(); i++) {
            roll -= weights[i];
            if (roll <= 0.0D) return candidates.get(i);
        }
        return candidates.get(candidates.size() - 1);
    }

    /**
     * Wandering needs a positive activity radius. Otherwise every idle state is cleared.
     */
    private boolean tickCasualWander(Player owner, ServerLevel level) {
        double allowed = FollowActivityRangePolicy.activityRadius(currentFollowTier);
        if (allowed <= 0.0D) {
            wanderTarget = null;
            maidIdleLookTarget = null;
            maidIdleLookTicks = 0;
            maidIdlePauseTicks = 0;
            maidIdleOrbitTicks = 0;
            return false;
        }

        // A stare ends early when the creature dies, is removed or gets farther than 5 blocks.
        // Otherwise it holds the entity still.
        if (maidIdleLookTicks > 0) {
            maidIdleLookTicks--;
            LivingEntity target = maidIdleLookTarget;
            if (target == null || !target.m_6084_() || target.m_213877_() || verity.m_20280_(target) > 25.0D) {
                maidIdleLookTarget = null;
                maidIdleLookTicks = 0;
            } else {
                verity.m_21573_().m_26573_();
                verity.m_21563_().m_24960_(target, 10.0F, 10.0F);
                return true;
            }
        }

        if (maidIdleOrbitTicks > 0) {
            maidIdleOrbitTicks--;
            idleStrollPhase += idleStrollDirection * 0.065D;
            // Orbit radius is the activity radius minus 0.6, kept between 1.8 and 3.2. Example:
            // radius 3 gives 2.4. The angle moves 0.065 per tick in the chosen direction.
            double radius = Math.max(1.8D, Math.min(3.2D, allowed - 0.6D));
            double angle = idleStrollPhase;
            double localX = Math.sin(angle) * radius;
            double localZ = idleStrollFigureEight
                    ? Math.sin(angle) * Math.cos(angle) * radius * 0.95D
                    : Math.cos(angle) * radius;
            Vec3 forward = horizontalLook(owner.m_20154_());
            Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
            Vec3 desired = owner.m_20182_()
                    .m_82549_(side.m_82490_(localX))
                    .m_82549_(forward.m_82490_(localZ));
            BlockPos base = BlockPos.m_274561_(desired.f_82479_, owner.m_20186_(), desired.f_82481_);
            BlockPos target = null;
            for (int dy = 1; dy >= -2; dy--) {
                BlockPos candidate = base.m_7918_(0, dy, 0);
                if (!isValidWaterEscapeTarget(level, candidate)) continue;
                if (owner.m_20238_(Vec3.m_82539_(candidate)) > allowed * allowed) continue;
                target = candidate;
                break;
            }
            // Without a standable spot within the owner's radius the orbit ends. Following is
            // restored when the orbit runs out.
            if (target != null) {
                Vec3 pos = Vec3.m_82539_(target);
                verity.setOwnerUUID(null);
                moveVerityTo(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.9D);
                verity.m_21563_().m_24960_(owner, 6.0F, 6.0F);
            } else {
                maidIdleOrbitTicks = 0;
            }
            if (maidIdleOrbitTicks <= 0) syncNativeFollowOwner();
            return true;
        }

        maidIdlePauseTicks = 0;

        // A wander target in progress is followed until it becomes invalid or within about 1.1
        // blocks. Arriving goes straight to picking a new free-roam target.
        if (wanderTarget != null) {
            if (!isValidWaterEscapeTarget(level, wanderTarget)
                    || owner.m_20238_(Vec3.m_82539_(wanderTarget)) > allowed * allowed) {
                wanderTarget = null;
                syncNativeFollowOwner();
            } else {
                Vec3 target = Vec3.m_82539_(wanderTarget);
                if (verity.m_20238_(target) <= 1.25D) {
                    wanderTarget = null;
                    freeRoamTargetTicks = 0;
                    syncNativeFollowOwner();
                    return tickGroundFreeRoam(owner, level, allowed);
                }
                verity.setOwnerUUID(null);
                moveVerityTo(target.f_82479_, target.f_82480_, target.f_82481_, 0.9D);
                verity.m_21563_().m_24950_(target.f_82479_, target.f_82480_ + 0.5D, target.f_82481_, 6.0F, 6.0F);
                return true;
            }
        }

        // Picks one of 12 choices: 0–4 stare at the nearest creature of a type within 5, with a
        // failed stare counting as 5. Choices 5–7 and 11 roam, and 8–10 start an orbit.
        int choice = verity.m_217043_().m_188503_(12);
        EntityType<?> lookType = switch (choice) {
            case 0 -> EntityType.f_20532_;
            case 1 -> ModEntities.VERITY_ENTITY.get();
            case 2 -> EntityType.f_20499_;
            case 3 -> EntityType.f_20553_;
            case 4 -> EntityType.f_20508_;
            default -> null;
        };
        if (lookType != null) {
            LivingEntity target = findNearestMaidStyleLookTarget(level, lookType);
            if (target != null) {
                maidIdleLookTarget = target;
                maidIdleLookTicks = 16 + verity.m_217043_().m_188503_(25);
                verity.m_21573_().m_26573_();
                verity.m_21563_().m_24960_(target, 10.0F, 10.0F);
                return true;
            }
            choice = 5;
        }

        if (choice == 5 || choice == 6 || choice == 7) {
            return tickGroundFreeRoam(owner, level, allowed);
        }
        if (choice == 8 || choice == 9 || choice == 10) {
            // Choice 9 always makes a figure-eight, choice 10 does so half the time, and choice 8
            // never. The orbit lasts 45 to 100 ticks. Starting returns true without moving this
            // tick.
            idleStrollFigureEight = choice == 9 || choice == 10 && verity.m_217043_().m_188499_();
            idleStrollDirection = verity.m_217043_().m_188499_() ? 1 : -1;
            idleStrollPhase = verity.m_217043_().m_188500_() * Math.PI * 2.0D;
            maidIdleOrbitTicks = 45 + verity.m_217043_().m_188503_(56);
            return true;
        }
        return tickGroundFreeRoam(owner, level, allowed);
    }

    /**
     * Ends any stare or orbit. A target is dropped once it becomes invalid, is reached, has been
     * followed for over 100 ticks, or navigation reports m_26571_ while still more than 2 blocks
     * away.
     */
    private boolean tickGroundFreeRoam(Player owner, ServerLevel level, double allowed) {
        maidIdleLookTarget = null;
        maidIdleLookTicks = 0;
        maidIdlePauseTicks = 0;
        maidIdleOrbitTicks = 0;
        if (wanderTarget != null) {
            Vec3 target = Vec3.m_82539_(wanderTarget);
            boolean invalid = !isValidWaterEscapeTarget(level, wanderTarget)
                    || owner.m_20238_(target) > allowed * allowed;
            boolean arrived = verity.m_20238_(target) <= 1.25D;
            boolean stale = ++freeRoamTargetTicks > 100
                    || (verity.m_21573_().m_26571_() && verity.m_20238_(target) > 4.0D);
            if (invalid || arrived || stale) {
                wanderTarget = null;
                freeRoamTargetTicks = 0;
            } else {
                verity.setOwnerUUID(null);
                moveVerityTo(target.f_82479_, target.f_82480_, target.f_82481_, 0.9D);
                verity.m_21563_().m_24950_(target.f_82479_, target.f_82480_ + 0.5D, target.f_82481_, 6.0F, 6.0F);
                return true;
            }
        }

        BlockPos best = null;
        double bestTravel = -1.0D;
        // Keeps the farthest of 18 random spots that is standable, within the owner's radius, and
        // at least 2.5 blocks away. Otherwise falls back to a nearby spot within 5.
        for (int attempt = 0; attempt < 18; attempt++) {
            Vec3 candidate = LandRandomPos.m_148488_(verity, 8, 4);
            if (candidate == null) continue;
            BlockPos pos = BlockPos.m_274446_(candidate);
            Vec3 point = Vec3.m_82539_(pos);
            if (!isValidWaterEscapeTarget(level, pos)) continue;
            if (owner.m_20238_(point) > allowed * allowed) continue;
            double travel = verity.m_20238_(point);
            if (travel < 2.5D * 2.5D) continue;
            if (travel > bestTravel) {
                bestTravel = travel;
                best = pos.m_7949_();
            }
        }
        if (best == null) best = findRandomMiniTarget(level, owner, 5);
        if (best == null) return false;

        wanderTarget = best;
        freeRoamTargetTicks = 0;
        verity.setOwnerUUID(null);
        Vec3 point = Vec3.m_82539_(best);
        moveVerityTo(point.f_82479_, point.f_82480_, point.f_82481_, 0.9D);
        verity.m_21563_().m_24950_(point.f_82479_, point.f_82480_ + 0.5D, point.f_82481_, 6.0F, 6.0F);
        return true;
    }

    /**
     * Returns the nearest living entity of the exact type within 5, excluding this entity, or
     * null.
     */
    private LivingEntity findNearestMaidStyleLookTarget(ServerLevel level, EntityType<?> type) {
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, verity.m_20191_().m_82400_(5.0D),
                e -> e != verity && e.m_6084_() && e.m_6095_() == type)) {
            double d = verity.m_20280_(entity);
            if (d < best) {
                best = d;
                nearest = entity;
            }
        }
        return nearest;
    }

    private void moveVerityTo(Entity target, double speed) {
        if (target == null) {
            return;
        }
        moveVerityTo(target.m_20185_(), target.m_20186_(), target.m_20189_(), speed);
    }

    private void moveVerityTo(double x, double y, double z, double speed) {
        verity.m_21573_().m_26519_(x, y, z, speed);
    }

    /**
     * A GlobalBallState override for the id decides the roll when a server exists. Otherwise AUTO
     * keeps the native chance.
     */
    private boolean rollBehaviorProbability(String id, double nativeChance) {
        int override = BehaviorProbabilityPolicy.AUTO;
        if (verity.m_20194_() != null) {
            override = GlobalBallState.get(verity.m_20194_()).probabilityOverride(id);
        }
        return BehaviorProbabilityPolicy.roll(nativeChance, override, verity.m_217043_().m_188500_());
    }
    /**
     * Feet and head must hold no fluid and fail m_280555_. The block below must pass m_280555_ and
     * hold no fluid. Every ground target in this class uses this check, not only water escapes.
     */
    private boolean isValidWaterEscapeTarget(ServerLevel level, BlockPos feet) {
        BlockState feetState = level.m_8055_(feet);
        BlockState headState = level.m_8055_(feet.m_7494_());
        BlockState below = level.m_8055_(feet.m_7495_());
        return feetState.m_60819_().m_76178_()
                && headState.m_60819_().m_76178_()
                && !feetState.m_280555_()
                && !headState.m_280555_()
                && below.m_280555_()
                && below.m_60819_().m_76178_();
    }

    // Owner watch: detect block the owner was looking at
    private boolean tickHighValueWatch(Player owner, ServerLevel level) {
        // Check what block the owner is looking at (raycast, every 10 ticks)
        if (verity.f_19797_ % 10 == 0) {
            // Every 10 ticks, a block hit within 8 of the owner's view on the two ore tags starts
            // a new watch if it is a different block. Each hit is also recorded as an observation.
            net.minecraft.world.phys.HitResult hit = owner.m_19907_(8.0, 1.0f, false);
            if (hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
                var bhr = (net.minecraft.world.phys.BlockHitResult) hit;
                BlockPos hitPos = bhr.m_82425_();
                BlockState st = level.m_8055_(hitPos);
                if (st.m_204336_(net.minecraftforge.common.Tags.Blocks.ORES_DIAMOND)
                        || st.m_204336_(net.minecraftforge.common.Tags.Blocks.ORES_EMERALD)) {
                    // Only start a new watch if this is a different block
                    if (watchTarget == null || !watchTarget.equals(hitPos)) {
                        watchTarget = hitPos.m_7949_();
                        watchApproaches = true;
                        preferredWatchDistance = WatchAffinityPolicy.preferredWatchDistance(
                                affection.value());
                    }
                    recordObservation(ObservedPlayerAction.WATCH_HIGH_VALUE_ORE,
                            hitPos, st, level.m_46467_());
                }
            }
        }

        if (watchTarget == null) return false;

        // The watch ends once the block loses both ore tags or lies beyond max(8, activity radius)
        // from the owner.
        BlockState ts = level.m_8055_(watchTarget);
        if (!ts.m_204336_(net.minecraftforge.common.Tags.Blocks.ORES_DIAMOND)
                && !ts.m_204336_(net.minecraftforge.common.Tags.Blocks.ORES_EMERALD)) {
            // Block changed — stop watching
            watchTarget = null;
            watchApproaches = false;
            syncNativeFollowOwner();
            return false;
        }

        // Enforce pet activity radius
        double maxRadius = Math.max(
                8.0,
                FollowActivityRangePolicy.activityRadius(currentFollowTier));
        if (owner.m_20238_(Vec3.m_82512_(watchTarget))
                > maxRadius * maxRadius) {
            watchTarget = null;
            watchApproaches = false;
            syncNativeFollowOwner();
            return false;
        }

        // The entity moves toward the owner only when farther than the preferred distance plus
        // 0.5, which leaves a gap so it does not start and stop every tick.
        if (watchApproaches) {
            verity.setOwnerUUID(null);
            double distanceToOwner = verity.m_20270_(owner);
            if (distanceToOwner > preferredWatchDistance + 0.5) {
                moveVerityTo(owner, 1.05);
            }
        }

        verity.setGazeLocked(true);
        // While the gaze return is active the entity looks at the owner instead of the ore.
        if (gazeReturnTicksRemaining > 0) {
            verity.m_21563_().m_24960_(owner, 8.0f, 8.0f);
        } else {
            verity.m_21563_().m_24950_(
                    watchTarget.m_123341_() + 0.5,
                    watchTarget.m_123342_() + 0.5,
                    watchTarget.m_123343_() + 0.5,
                    8.0f, 8.0f);
        }
        return true;
    }

    /**
     * Works on the current target if there is one, otherwise retries an accepted job, otherwise
     * decides on a pending observation.
     */
    private boolean tickImitation(Player owner, ServerLevel level) {
        long now = level.m_46467_();

        if (imitationTarget != null) {
            BlockState target = level.m_8055_(imitationTarget);
            double maxRadius = FollowActivityRangePolicy.activityRadius(currentFollowTier);
            // The target is dropped when there is no radius, it leaves the owner's radius, or it
            // no longer matches the action. The crack is cleared with a -1 progress value.
            if (maxRadius <= 0.0
                    || owner.m_20238_(Vec3.m_82512_(imitationTarget))
                            > maxRadius * maxRadius
                    || !matchesObservedAction(level, imitationTarget, target,
                            imitationAction, true)) {
                level.m_6801_(verity.m_19879_(), imitationTarget, -1);
                lastImitationResult = "aborted-invalid-target";
                imitationTarget = null;
                imitationAction = ObservedPlayerAction.NONE;
                imitationActionTicks = 0;
                imitationTravelTicks = 0;
                nextImitationAttemptTick = now + 10L;
                clearDisplayedTool();
                syncNativeFollowOwner();
                return false;
            }

            displayToolForAction(target, imitationAction);
            verity.m_21563_().m_24950_(
                    imitationTarget.m_123341_() + 0.5,
                    imitationTarget.m_123342_() + 0.5,
                    imitationTarget.m_123343_() + 0.5, 8.0f, 8.0f);

            // The entity walks until within 2 blocks. The target counts as unreachable after 160
            // travel ticks, or after 40 when navigation reports m_26571_, and is then excluded for
            // 200 ticks.
            if (verity.m_20238_(Vec3.m_82512_(imitationTarget)) > 4.0) {
                imitationTravelTicks++;
                moveVerityTo(
                        imitationTarget.m_123341_() + 0.5,
                        imitationTarget.m_123342_(),
                        imitationTarget.m_123343_() + 0.5,
                        1.1);
                boolean unreachable = imitationTravelTicks >= 160
                        || (imitationTravelTicks >= 40
                        && verity.m_21573_().m_26571_());
                if (unreachable) {
                    imitationFailedTarget = imitationTarget.m_7949_();
                    imitationFailedTargetUntilTick = now + 200L;
                    lastImitationResult = "aborted-unreachable:" + imitationAction.name();
                    imitationTarget = null;
                    imitationAction = ObservedPlayerAction.NONE;
                    imitationActionTicks = 0;
                    imitationTravelTicks = 0;
                    nextImitationAttemptTick = now + 10L;
                    clearDisplayedTool();
                    syncNativeFollowOwner();
                    return false;
                }
                return true;
            }

            imitationTravelTicks = 0;
            imitationActionTicks++;
            // Example: the first work tick shows stage 0, and the tenth shows stage 9 and triggers
            // the break.
            int crackStage = Math.min(9, Math.max(0, imitationActionTicks - 1));
            level.m_6801_(verity.m_19879_(), imitationTarget, crackStage);
            if (imitationActionTicks >= IMITATION_ACTION_TICKS) {
                BlockPos completedTarget = imitationTarget;
                ObservedPlayerAction completedAction = imitationAction;
                boolean broke = breakObservedTarget(
                        level, completedTarget, target, completedAction);
                level.m_6801_(verity.m_19879_(), completedTarget, -1);
                if (broke) {
                    lastImitationResult = "success:" + completedAction.name();
                } else {
                    lastImitationResult = "failed-break:" + completedAction.name();
                }
                imitationTarget = null;
                imitationAction = ObservedPlayerAction.NONE;
                imitationActionTicks = 0;
                imitationTravelTicks = 0;
                clearDisplayedTool();
                syncNativeFollowOwner();
                // A success ends the job. A failed break excludes that block for 200 ticks and
                // retries after 20.
                if (broke) {
                    imitationJobObservation = null;
                    nextImitationAttemptTick = -1L;
                } else {
                    imitationFailedTarget = completedTarget.m_7949_();
                    imitationFailedTargetUntilTick = now + 200L;
                    nextImitationAttemptTick = now + 20L;
                }
            }
            return true;
        }

        if (imitationJobObservation != null) {
            var job = imitationJobObservation;
            // Jobs expire 600 ticks after their observation. Retries are spaced 40 ticks apart
            // after the first check since the observation.
            if (!job.isRecent(now, 600L)) {
                imitationJobObservation = null;
                nextImitationAttemptTick = -1L;
                lastImitationResult = "accepted-expired-no-target:" + job.action().name();
                return false;
            }
            if (now < nextImitationAttemptTick) return false;
            if (lastImitationCheckTick >= job.time() && now - lastImitationCheckTick < 40) {
                return false;
            }
            lastImitationCheckTick = now;
            BlockPos target = findImitationTarget(level, owner, job);
            if (target == null) {
                lastImitationResult = "accepted-no-target:" + job.action().name();
                nextImitationAttemptTick = now + 40L;
                return false;
            }
            imitationTarget = target;
            imitationAction = job.action();
            imitationActionTicks = 0;
            imitationTravelTicks = 0;
            nextImitationAttemptTick = -1L;
            verity.setOwnerUUID(null);
            lastImitationResult = "started:" + job.action().name();
            return true;
        }

        var obs = pendingImitationObservation;
        if (obs == null) return false;
        pendingImitationObservation = null;
        lastImitationCheckTick = now;
        // Each decision starts the imitation cooldown, whatever its result.
        imitationCooldownUntilTick = now + ImitationPolicy.COOLDOWN_TICKS;
        nextImitationAttemptTick = -1L;

        if (!ImitationPolicy.canImitate(currentFollowTier, obs.action())) {
            lastImitationResult = "decision-ineligible:" + obs.action().name();
            return false;
        }
        // Grass breaking rolls an affection-based chance. Other actions have a native chance of
        // 1.0, which an override can still change.
        boolean grass = obs.action() == ObservedPlayerAction.BREAK_GRASS;
        String probabilityId = grass ? "work.grass" : "work.imitate";
        double nativeImitationChance = grass
                ? ImitationPolicy.chance(affection.value(), 1.0)
                : 1.0;
        if (!rollBehaviorProbability(probabilityId, nativeImitationChance)) {
            lastImitationResult = "decision-no:" + obs.action().name();
            return false;
        }

        imitationJobObservation = obs;
        BlockPos target = findImitationTarget(level, owner, obs);
        if (target == null) {
            lastImitationResult = "accepted-no-target:" + obs.action().name();
            nextImitationAttemptTick = now + 40L;
            return false;
        }
        imitationTarget = target;
        imitationAction = obs.action();
        imitationActionTicks = 0;
        imitationTravelTicks = 0;
        verity.setOwnerUUID(null);

        lastImitationResult = "started:" + obs.action().name();
        return true;
    }

    private BlockPos findImitationTarget(ServerLevel level, Player owner,
                                          PlayerObservationRecord obs) {
        int radius = (int) FollowActivityRangePolicy.activityRadius(currentFollowTier);
        if (radius <= 0) return null;
        BlockPos source = obs.pos();
        // The six face neighbours of the observed block are tried first. Then rings by max(|dx|,
        // |dz|) from 2 out to min(radius, 8), each with height up to ±min(4, ring). Example: ring
        // 2 gives 16 columns × 5 layers = 80 positions.
        BlockPos[] adjacent = {
                source.m_122012_(), source.m_122019_(), source.m_122029_(),
                source.m_122024_(), source.m_7494_(), source.m_7495_()
        };
        for (BlockPos candidate : adjacent) {
            if (isTemporarilyFailedImitationTarget(candidate, level.m_46467_())) continue;
            if (owner.m_20238_(Vec3.m_82512_(candidate))
                    > radius * radius) continue;
            if (matchesObservedAction(level, candidate, level.m_8055_(candidate),
                    obs.action(), true)) {
                return candidate.m_7949_();
            }
        }
        int scanRadius = Math.min(radius, 8);
        for (int dist = 2; dist <= scanRadius; dist++) {
            for (int dy = -Math.min(4, dist); dy <= Math.min(4, dist); dy++) {
                for (int dx = -dist; dx <= dist; dx++) {
                    for (int dz = -dist; dz <= dist; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != dist) continue;
                        BlockPos candidate = source.m_7918_(dx, dy, dz);
                        if (isTemporarilyFailedImitationTarget(candidate, level.m_46467_())) {
                            continue;
                        }
                        if (owner.m_20238_(Vec3.m_82512_(candidate))
                                > radius * radius) continue;
                        BlockState state = level.m_8055_(candidate);
                        if (matchesObservedAction(level, candidate, state, obs.action(), true)) {
                            return candidate.m_7949_();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The single failed target is forgotten once its time passes, so only one block is ever
     * excluded at a time.
     */
    private boolean isTemporarilyFailedImitationTarget(BlockPos pos, long now) {
        if (imitationFailedTarget == null) return false;
        if (now >= imitationFailedTargetUntilTick) {
            imitationFailedTarget = null;
            imitationFailedTargetUntilTick = -1L;
            return false;
        }
        return imitationFailedTarget.equals(pos);
    }

    private boolean matchesObservedAction(
            ServerLevel level,
            BlockPos pos,
            BlockState state,
            ObservedPlayerAction action,
            boolean requireTool
    ) {
        // Air or a null state never matches. Logs need BlockTags.f_13106_ and a nearby leaf tag.
        // Ores need an air face. Grass matches four specific blocks and needs no tool.
        if (state == null || state.m_60795_() || action == null) return false;
        return switch (action) {
            case CHOP_TREE -> state.m_204336_(BlockTags.f_13106_)
                    && looksLikeNaturalTree(level, pos)
                    && (!requireTool || canHarvestObservedBlock(state));
            case MINE_EXPOSED_COAL ->
                    state.m_204336_(net.minecraftforge.common.Tags.Blocks.ORES_COAL)
                            && isExposed(level, pos)
                            && (!requireTool || canHarvestObservedBlock(state));
            case MINE_EXPOSED_IRON ->
                    state.m_204336_(net.minecraftforge.common.Tags.Blocks.ORES_IRON)
                            && isExposed(level, pos)
                            && (!requireTool || canHarvestObservedBlock(state));
            case BREAK_GRASS -> state.m_60713_(Blocks.f_50034_)
                    || state.m_60713_(Blocks.f_50359_)
                    || state.m_60713_(Blocks.f_50035_)
                    || state.m_60713_(Blocks.f_50360_);
            case WATCH_HIGH_VALUE_ORE, NONE -> false;
        };
    }

    private boolean isExposed(ServerLevel level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (level.m_8055_(pos.m_121945_(d)).m_60795_()) return true;
        }
        return false;
    }

    /**
     * Searches a 5×6×5 box starting at the log's height for a BlockTags.f_13035_ block.
     */
    private boolean looksLikeNaturalTree(ServerLevel level, BlockPos logPos) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = 0; dy <= 5; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos p = logPos.m_7918_(dx, dy, dz);
                    if (level.m_8055_(p).m_204336_(BlockTags.f_13035_)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void displayToolForAction(BlockState target, ObservedPlayerAction action) {
        int slot = switch (action) {
            case CHOP_TREE,
                    MINE_EXPOSED_COAL,
                    MINE_EXPOSED_IRON -> findToolForDrops(target);
            default -> -1;
        };
        if (slot >= 0) {
            verity.m_8061_(EquipmentSlot.MAINHAND, inventory.m_8020_(slot).m_41777_());
        } else {
            clearDisplayedTool();
        }
    }

    private void clearDisplayedTool() {
        if (!verity.m_21205_().m_41619_()) {
            verity.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        }
    }

    /**
     * If the block requires a proper tool, only stacks that pass m_41735_ count. The fastest by
     * m_41691_ wins, and the first usable stack is kept until something faster appears.
     */
    private int findToolForDrops(BlockState target) {
        if (target == null || target.m_60795_()) return -1;
        int bestSlot = -1;
        float bestSpeed = 1.0f;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.m_41619_()) continue;
            if (target.m_60834_() && !stack.m_41735_(target)) continue;
            float speed = stack.m_41691_(target);
            if (bestSlot < 0 || speed > bestSpeed) {
                bestSlot = slot;
                bestSpeed = speed;
            }
        }
        return bestSlot;
    }

    /**
     * True for any non-air block that needs no proper tool, even with an empty backpack.
     */
    private boolean canHarvestObservedBlock(BlockState target) {
        return target != null
                && !target.m_60795_()
                && (!target.m_60834_() || findToolForDrops(target) >= 0);
    }

    private boolean breakObservedTarget(
            ServerLevel level,
            BlockPos pos,
            BlockState expected,
            ObservedPlayerAction action
    ) {
        if (!matchesObservedAction(level, pos, expected, action, true)) return false;
        int toolSlot = switch (action) {
            case CHOP_TREE,
                    MINE_EXPOSED_COAL,
                    MINE_EXPOSED_IRON -> findToolForDrops(expected);
            default -> -1;
        };
        // The break is refused when a proper tool is needed but missing. Drops are worked out with
        // the tool before the block is removed.
        if (expected.m_60834_() && toolSlot < 0) return false;

        ItemStack tool = toolSlot >= 0 ? inventory.m_8020_(toolSlot) : ItemStack.f_41583_;
        var drops = Block.m_49874_(
                expected, level, pos, level.m_7702_(pos), verity, tool);
        boolean removed = level.m_46953_(pos, false, verity);
        if (!removed) return false;
        // After removal m_222967_ runs with the tool. Drops are tagged as work drops with
        // m_32010_(8). A damageable tool loses 1 durability and is written back to its slot.
        expected.m_222967_(level, pos, tool, true);

        for (var drop : drops) {
            if (drop.m_41619_()) continue;
            var entity = new ItemEntity(level,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.25, pos.m_123343_() + 0.5,
                    drop.m_41777_());
            entity.getPersistentData().m_128379_(WORK_DROP_TAG, true);
            entity.m_32010_(8);
            level.m_7967_(entity);
        }
        if (toolSlot >= 0 && !tool.m_41619_() && tool.m_41763_()) {
            tool.m_41622_(1, verity, brokenTool -> {});
            inventory.m_6836_(toolSlot, tool);
        }
        saveToPersistentData();
        return true;
    }

    private void updateDistressStateMachine(Player owner) {
        if (owner == null) return;
        // A recovered distance clears any counter and water deferral, and ends active distress.
        double dist = verity.m_20270_(owner);

        // Recovery check (any phase)
        if (LostHelpPolicy.isRecovered(dist)) {
            consecutiveOver36Ticks = 0;
            pendingLostInWater = false;
            if (isDistressActive()) {
                resolveDistress();
            }
            return;
        }

        // In water check: if Verity is in water when >36 blocks trigger
        // the request should not activate until dry land.
        boolean inWater = verity.m_20069_() || verity.m_204029_(FluidTags.f_13131_);

        // Zombie avoidance takes priority over lost-helper.
        // Do not start the lost sequence mid-flee (zombie avoidance or damage flee).
        if (distressPhase == LostHelpPolicy.DistressPhase.IDLE
                && (verity.isZombieAvoidanceActive() || damageFleeTicks > 0)) {
            consecutiveOver36Ticks = 0;
            pendingLostInWater = false;
            return;
        }

        // ─── IDLE: 200 consecutive ticks >36 blocks + no return path ──
        if (distressPhase == LostHelpPolicy.DistressPhase.IDLE) {
            // Only Level Two follow applies; a stopped Verity never starts the lost sequence.
            if (!isStopped && currentFollowTier == FollowTier.LEVEL_TWO && dist > LostHelpPolicy.LOST_DISTANCE_THRESHOLD) {
                // Counting only runs for a not-stopped LEVEL_TWO entity beyond the lost threshold
                // without a path. A found path resets the count.
                var path = verity.m_21573_().m_6570_(owner, 0);
                boolean pathFailed = path == null || !path.m_77403_()
                        || verity.m_21573_().m_26577_();
                if (pathFailed) {
                    consecutiveOver36Ticks++;
                    if (consecutiveOver36Ticks >= LostHelpPolicy.LOST_CONFIRMATION_TICKS) {
                        // Once the count is confirmed, distress starts at once on land. In water
                        // it waits for land.
                        if (inWater) {
                            // Don't activate distress until Verity is out of the water
                            pendingLostInWater = true;
                        } else {
                            activateDistress();
                        }
                    }
                } else {
                    consecutiveOver36Ticks = 0;
                }
            } else {
                consecutiveOver36Ticks = 0;
            }

            // Water-entry: once Verity is dry and still truly lost (>36 blocks, no return path),
            // activate the distress request. The lost condition is re-validated first.
            if (pendingLostInWater) {
                // Re-validate the lost condition (mirrors the IDLE path check);
                // a stopped Verity never enters the lost sequence.
                boolean stillTrulyLost =
                        !isStopped
                        && currentFollowTier == FollowTier.LEVEL_TWO
                        && dist > LostHelpPolicy.LOST_DISTANCE_THRESHOLD;
                if (!stillTrulyLost) {
                    // Condition cleared — abort silently.
                    pendingLostInWater = false;
                    consecutiveOver36Ticks = 0;
                } else if (!inWater) {
                    // On land, the loss is checked again with a new path. A path found cancels the
                    // deferral and resets the count.
                    var returnPath = verity.m_21573_().m_6570_(owner, 0);
                    boolean stillCannotReturn = returnPath == null || !returnPath.m_77403_()
                            || verity.m_21573_().m_26577_();
                    pendingLostInWater = false;
                    if (stillCannotReturn) {
                        activateDistress();
                    } else {
                        // Verity can see a return path again — not actually lost.
                        consecutiveOver36Ticks = 0;
                    }
                }
            }
            return;
        }

        // ─── Active distress phase timeout counter ─────────────────────
        distressRoundTicksElapsed++;

        // Both waiting phases move to the next round on timeout. FAILED only takes away affection
        // every 2400 ticks.
        switch (distressPhase) {
            case AWAITING_RESPONSE -> {
                // 2-minute rounds; advance when the round times out.
                if (distressRoundTicksElapsed >= LostHelpPolicy.ROUND_TIMEOUT_TICKS) {
                    advanceDistressRound();
                }
            }

            case AWAITING_RETURN -> {
                if (distressRoundTicksElapsed >= LostHelpPolicy.ROUND_TIMEOUT_TICKS) {
                    // Owner did not confirm return in time — advance to next round
                    advanceDistressRound();
                }
            }

            case FAILED -> {
                // -1 affection every 2 minutes while the distress has failed
                long gameTime = verity.m_9236_().m_46467_();
                if (gameTime - lastNegativeAffectionTick >= 2400L) {
                    affection.adjust(LostHelpPolicy.AFFECTION_DECAY_PER_INTERVAL);
                    lastNegativeAffectionTick = gameTime;
                    saveToPersistentData();
                }
            }

            default -> {}
        }
    }
}
