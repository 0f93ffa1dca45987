package com.welvaren.mogaiverity.companionship;

import com.welvaren.mogaiverity.dialogue.ActionType;
import com.welvaren.mogaiverity.rescue.FallRescueIncidentGate;
import com.welvaren.mogaiverity.storage.StoragePolicy;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.phys.Vec3;
import eldalia.verity.entity.custom.VerityEntity;

public class VerityCompanionController {
    // 映射 VerityEntity 实例到 Controller 实例，使用弱引用键以免实体被长期持有
    private static final Map<VerityEntity, VerityCompanionController> CONTROLLERS =
            new WeakHashMap<>();

    private final VerityEntity verity;
    private final AffectionState affection = new AffectionState();

    private FollowTier currentFollowTier = FollowTier.LEVEL_TWO;
    private boolean isStopped = false;
    private boolean forceFollowToPlayer = false;
    private boolean forceRecall = false;

    private BlockPos semanticHomePos = null;
    private String semanticHomeDimension = null;

    private boolean forceReturnHome = false;
    private boolean forceStorageOnce = false;

    // 背包
    private final VerityInventory inventory;
    private final FallRescueIncidentGate incidentGate = FallRescueIncidentGate.defaults();
    private final FurnaceObservationTracker furnaceObservationTracker = new FurnaceObservationTracker();

    private PlayerObservationRecord gazeRecord = null;
    private int continuousGazeTicks = 0;

    private LostHelpPolicy.DistressPhase distressPhase = LostHelpPolicy.DistressPhase.IDLE;
    private int distressRound = 1;
    private int distressRoundTicksElapsed = 0;
    private long consecutiveOver36Ticks = 0L;
    private boolean pendingLostInWater = false;

    private long lastNegativeAffectionTick = 0L;
    private long companionNearbyTicks = 0L;
    private int sessionCompanionGains = 0;
    private long lastPositiveSemanticTick = -1200L;
    private long lastNegativeSemanticTick = -1200L;

    private PlayerObservationRecord lastObservation = null;
    private PlayerObservationRecord pendingImitationObservation = null;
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

    private BlockPos watchTarget = null;
    private boolean watchApproaches = false;
    private double preferredWatchDistance = 4.5;
    private Vec3 lastOwnerPosition = null;
    private int stationaryTicks = 0;

    private ItemEntity pickupTarget = null;
    private long lastPickupScanTick = -100L;

    private Villager tradeTarget = null;
    private long lastTradeScanTick = -100L;
    private long nextTradeAllowedTick = 0L;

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
    private static final String PIGLIN_BARTER_DROP_TAG = "MogaiPiglinBarterDrop";

    private long nextVillagerFireRescueTick = 0L;

    private BlockPos farmTarget = null;
    private long lastFarmScanTick = -100L;
    private long nextFarmWorkTick = 0L;
    private int farmTravelTicks = 0;
    private boolean farmNeedsSeeds = false;
    private long lastFarmSeedNeedScanTick = -100L;
    private final LinkedHashSet<BlockPos> pendingFarmPickupSites = new LinkedHashSet<>();
    private static final int MAX_PENDING_FARM_PICKUP_SITES = 64;
    private static final String FARM_DROP_TAG = "MogaiFarmDrop";
    private static final String WORK_DROP_TAG = "MogaiWorkDrop";
    private static final String FARM_EJECTED_UNTIL_TAG = "MogaiFarmEjectedUntil";
    private static final String PICKUP_RETRY_AFTER_TAG = "MogaiPickupRetryAfter";
    private static final String FARM_FLEE_DETOUR_RETRY_AFTER_TAG = "MogaiFarmFleeDetourRetryAfter";
    private static final long PICKUP_KIND_COOLDOWN_TICKS = 40L;
    private long nextPickupKindTick = 0L;
    // 背包内容每次变化时递增，用于让被阻止的拾取重新尝试
    private long inventoryChangeEpoch = 0L;
    private final Map<UUID, Long> farmPickupBlockedAtInventoryEpoch = new HashMap<>();

    private boolean idleAttentionAttempted = false;
    private IdleAttentionPerformancePolicy.Phase idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.INACTIVE;
    private long idleAttentionTicks = 0L;
    private BlockPos idleAttentionFrontTarget = null;
    private boolean idleAttentionFigureEight = false;
    private int idleAttentionDirection = 1;
    private double idleAttentionPhaseOffset = 0.0;

    private BlockPos wanderTarget = null;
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

    private boolean gazeTriggeredForCurrentLook = false;
    private int gazeReturnTicksRemaining = 0;

    private boolean sleepStandbyActive = false;
    private boolean nightBedStandbyActive = false;
    private BlockPos homeTorchTarget = null;
    private long nextHomeLightingTick = 0L;

    private BlockPos storageTarget = null;
    private long lastStorageRollTick = -600L;
    private long storageCooldownUntil = 0L;
    private int storageInteractionTicks = 0;
    private boolean storageContainerOpen = false;
    private boolean storageFetchSeeds = false;
    private boolean storagePriorityActive = false;
    private boolean storageDepositEverything = false;

    private int pickupGiftInspectTicks = 0;
    private int ownerBumpReactionTicks = 0;
    private int damageFleeTicks = 0;
    private int damageKnockbackGraceTicks = 0;
    private Vec3 damageFleeTarget = null;
    private UUID damageFleeAttacker = null;
    private boolean damageFleeWasOwnerHit = false;

    private int ownerSulkTicks = 0;
    private int ownerSulkReturnTicks = 0;

    private boolean lowHealthRescueArmed = true;
    private boolean lowHealthRescuePending = false;
    private long lowHealthRescueCooldownUntil = 0;
    private UUID playerFightMediationTarget = null;
    private int playerFightMediationTicks = 0;

    private ActionType smallAction = null;
    private BlockPos smallActionTarget = null;
    private int smallActionTicks = 0;
    private int smallActionMovesRemaining = 0;
    private int smallActionPauseTicks = 0;

    private static final String OWNER_STORAGE_MEMORY_TAG = "MogaiOwnerStorageMemory";
    private static final int MAX_OWNER_STORAGE_MEMORY = 64;
    private final LinkedHashSet<String> ownerStorageMemory = new LinkedHashSet<>();

    public VerityCompanionController(VerityEntity verity) {
        this.verity = verity;
        this.inventory = new VerityInventory(36, () -> {
            inventoryChangeEpoch++; farmPickupBlockedAtInventoryEpoch.clear();
            if (!this.verity.m_9236_().m_5776_()) {
                saveToPersistentData();
            }
        });
        loadFromPersistentData();
        syncNativeFollowOwner();
    }

    public static synchronized VerityCompanionController get(VerityEntity verity) {
        return CONTROLLERS.computeIfAbsent(verity, VerityCompanionController::new);
    }

    public static synchronized void remove(VerityEntity verity) {
        CONTROLLERS.remove(verity);
    }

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

    public void onHurtByAttacker(Entity attacker) {
        if (attacker == null || attacker == verity) {
            return;
        }
        if (attacker instanceof Piglin piglin
                && verity.m_9236_() instanceof ServerLevel level) {
            rememberPiglinBarterSource(piglin, level.m_46467_());
        }
        clearRuntimeTargets();
        ownerBumpReactionTicks = 0;

        UUID owner = getOwnerUuid();
        damageFleeWasOwnerHit = owner != null && owner.equals(attacker.m_20148_());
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

    private String storageMemoryKey(ServerLevel level, BlockPos pos) {
        return level.m_46472_().m_135782_() + "|" + pos.m_121878_();
    }

    private boolean isRememberedOwnerStorage(ServerLevel level, BlockPos pos) {
        return ownerStorageMemory.contains(storageMemoryKey(level, pos));
    }


    public VerityEntity getVerity() {
        return verity;
    }

    public void loadFromPersistentData() {
        CompoundTag persistent = verity.getPersistentData();
        if (persistent.m_128441_("Affection")) {
            affection.set(persistent.m_128451_("Affection"));
        }
        if (persistent.m_128441_("FollowTier")) {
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
        if (persistent.m_128425_("Inventory", 10)) {
            inventory.deserializeNBT(persistent.m_128469_("Inventory"));
        }
        ownerStorageMemory.clear();
        if (persistent.m_128425_(OWNER_STORAGE_MEMORY_TAG, 9)) {
            ListTag list = persistent.m_128437_(OWNER_STORAGE_MEMORY_TAG, 8);
            for (int i = 0; i < list.size() && ownerStorageMemory.size() < MAX_OWNER_STORAGE_MEMORY; i++) {
                ownerStorageMemory.add(list.m_128778_(i));
            }
        }
    }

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

    public boolean isStopped() {
        return isStopped || isDistressActive();
    }

    public boolean allowPigShoreSeeking() {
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
        double desired = currentFollowTier == FollowTier.LEVEL_ONE ? 3.0D : 6.0D;
        return distance <= desired;
    }

    public boolean isManualStoppedRaw() {
        return isStopped;
    }

    public void setStopped(boolean stopped) {
        this.isStopped = stopped;
        verity.getPersistentData().m_128379_("IsStopped", stopped);
        syncNativeFollowOwner();
        if (stopped) {
            verity.m_21573_().m_26573_();
        }
    }

    private void syncNativeFollowOwner() {
        UUID owner = VerityHelper.getOwnerUuid(verity);
        if (owner != null && !verity.getPersistentData().m_128403_("MogaiOwner")) {
            verity.getPersistentData().m_128362_("MogaiOwner", owner);
        }
        if (isStopped || isDistressActive()) {
            verity.setOwnerUUID(null);
        } else if (owner != null) {
            verity.setOwnerUUID(owner);
        }
    }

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

    private int findWaterBucketSlot() {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_150930_(Items.f_42447_)) {
                return i;
            }
        }
        return -1;
    }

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
}
