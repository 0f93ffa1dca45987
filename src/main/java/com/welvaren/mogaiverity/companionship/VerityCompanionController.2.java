package com.welvaren.mogaiverity.companionship;

import com.welvaren.mogaiverity.dialogue.ActionType;
import com.welvaren.mogaiverity.dialogue.DialogueCue;
import com.welvaren.mogaiverity.dialogue.PlaceholderDialogueCatalog;
import com.welvaren.mogaiverity.rescue.FallRescueIncidentGate;
import com.welvaren.mogaiverity.rescue.PlayerTrajectoryPredictor;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import eldalia.verity.entity.custom.VerityEntity;

public class VerityCompanionController {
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
    private long nextImitationAttemptTick = -1L;
    private long imitationCooldownUntilTick = 0L;
    private String lastImitationResult = "never";
    private BlockPos imitationTarget = null;
    private ObservedPlayerAction imitationAction = ObservedPlayerAction.NONE;
    private int imitationActionTicks = 0;
    private int imitationTravelTicks = 0;
    private BlockPos watchTarget = null;
    private boolean watchApproaches = false;
    private double preferredWatchDistance = 4.5;
    private ItemEntity pickupTarget = null;
    private Villager tradeTarget = null;
    private Piglin piglinBarterTarget = null;
    private long piglinBarterWaitUntilTick = 0L;
    private boolean piglinBarterGoldThrown = false;
    private boolean piglinBarterResponseSeen = false;
    private BlockPos farmTarget = null;
    private int farmTravelTicks = 0;
    private IdleAttentionPerformancePolicy.Phase idleAttentionPhase = IdleAttentionPerformancePolicy.Phase.INACTIVE;
    private long idleAttentionTicks = 0L;
    private BlockPos idleAttentionFrontTarget = null;
    private BlockPos wanderTarget = null;
    private LivingEntity maidIdleLookTarget = null;
    private int maidIdleLookTicks = 0;
    private int maidIdlePauseTicks = 0;
    private int maidIdleOrbitTicks = 0;
    private BlockPos homeTorchTarget = null;
    private BlockPos storageTarget = null;
    private boolean storageFetchSeeds = false;
    private boolean storagePriorityActive = false;
    private boolean storageDepositEverything = false;
    private int pickupGiftInspectTicks = 0;
    private int ownerBumpReactionTicks = 0;
    private int damageFleeTicks = 0;
    private int ownerSulkTicks = 0;
    private int ownerSulkReturnTicks = 0;
    private boolean lowHealthRescuePending = false;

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

    public void resolveDistress() {
        this.distressPhase = LostHelpPolicy.DistressPhase.IDLE;
        this.distressRound = 1;
        this.distressRoundTicksElapsed = 0;
        this.consecutiveOver36Ticks = 0L;
        this.pendingLostInWater = false;
        this.verity.setVariant("happy");
        this.syncNativeFollowOwner();
    }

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
            case TELEPORT_TO_PLAYER: {
                this.clearRuntimeTargets();
                this.setStopped(false);
                this.forceRecall = true;
                this.forceFollowToPlayer = true;
                this.resolveDistress();
                this.sendOwnerDialogue(DialogueCue.TELEPORT_TO_PLAYER);
                break;
            }
            case LOCATE_SELF: {
                ServerLevel level;
                Player owner;
                UUID ownerId = this.getOwnerUuid();
                if (ownerId != null && this.verity.m_9236_() instanceof ServerLevel && (owner = (level = (ServerLevel)this.verity.m_9236_()).m_46003_(ownerId)) != null) {
                    BlockPos pos = this.verity.m_20183_();
                    owner.m_213846_(Component.m_237113_("[OC球] 我在 " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + "（" + level.m_46472_().m_135782_() + "）"));
                }
                break;
            }
            case STORE_ITEMS: {
                this.clearRuntimeTargets();
                this.setStopped(false);
                this.forceStorageOnce = true;
                this.sendOwnerDialogue(DialogueCue.STORE);
                break;
            }
            case SET_HOME: {
                this.setStopped(false);
                UUID ownerId = this.getOwnerUuid();
                if (ownerId != null && this.verity.m_9236_() instanceof ServerLevel) {
                    ServerLevel level = (ServerLevel)this.verity.m_9236_();
                    Player owner = level.m_46003_(ownerId);
                    if (owner != null) {
                        this.setSemanticHome(level.m_46472_().m_135782_().toString(), owner.m_20183_());
                        this.sendDialogue(owner, DialogueCue.HOME_SET);
                    }
                }
                break;
            }
            case RETURN_HOME: {
                if (this.semanticHomePos == null) break;
                this.clearRuntimeTargets();
                this.setStopped(false);
                if (!this.verity.m_9236_().m_46472_().m_135782_().toString().equals(this.semanticHomeDimension)) {
                    Player owner;
                    ServerLevel level;
                    UUID ownerId = this.getOwnerUuid();
                    if (ownerId == null || !(this.verity.m_9236_() instanceof ServerLevel) || (owner = (level = (ServerLevel)this.verity.m_9236_()).m_46003_(ownerId)) == null) break;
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
            case JUMP_ONCE: 
            case STEP_FORWARD: 
            case MOVE_ASIDE: 
            case EMOTE_HAPPY: 
            case ROLL_AROUND: {
                this.startSmallAction(action);
                break;
            }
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

    public void applyAffinity(SemanticAffinity affinity) {
        if (affinity == null || affinity == SemanticAffinity.NEUTRAL) {
            return;
        }
        long now = this.verity.m_9236_().m_46467_();
        if (affinity == SemanticAffinity.POSITIVE) {
            if (now - this.lastPositiveSemanticTick < 1200L) {
                return;
            }
            this.lastPositiveSemanticTick = now;
            this.affection.adjust(AffectionPolicy.semanticDelta(affinity));
            this.verity.setVariant("happy");
        } else {
            if (now - this.lastNegativeSemanticTick < 1200L) {
                return;
            }
            this.lastNegativeSemanticTick = now;
            this.affection.adjust(AffectionPolicy.semanticDelta(affinity));
            this.verity.setTemporaryVariant("hurt", 60);
        }
        this.saveToPersistentData();
    }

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

    public void sendDialogue(Player player, DialogueCue cue) {
        String line = PlaceholderDialogueCatalog.random(cue, new Random());
        if (line.isEmpty() || player == null) {
            return;
        }
        player.m_213846_(Component.m_237113_("[Nightmare] " + line));
        this.verity.startTalking(20);
    }

    private void sendOwnerDialogue(DialogueCue cue) {
        Player owner;
        UUID ownerId = this.getOwnerUuid();
        if (ownerId != null && this.verity.m_9236_() instanceof ServerLevel) {
            ServerLevel level = (ServerLevel)this.verity.m_9236_();
            owner = level.m_46003_(ownerId);
            if (owner != null) {
                this.sendDialogue(owner, cue);
            }
        }
    }

    public void receivePromise() {
        this.distressPhase = LostHelpPolicy.DistressPhase.AWAITING_RETURN;
        this.distressRoundTicksElapsed = 0;
        this.verity.setVariant("happy");
        this.sendOwnerDialogue(DialogueCue.PROMISE_CONFIRM);
    }

    public void enterFailureLine() {
        this.distressPhase = LostHelpPolicy.DistressPhase.FAILED;
        this.distressRoundTicksElapsed = 0;
        this.lastNegativeAffectionTick = this.verity.m_9236_().m_46467_();
        this.affection.adjust(-1);
        this.verity.setVariant("hurt");
        this.sendOwnerDialogue(DialogueCue.DISTRESS_FAILED);
        this.saveToPersistentData();
    }

    public void activateDistress() {
        this.distressPhase = LostHelpPolicy.DistressPhase.AWAITING_RESPONSE;
        this.distressRound = 1;
        this.distressRoundTicksElapsed = 0;
        this.verity.m_21573_().m_26573_();
        this.verity.setVariant("hurt");
        this.syncNativeFollowOwner();
        this.sendOwnerDialogue(DialogueCue.DISTRESS_CALL);
    }

    public void advanceDistressRound() {
        ++this.distressRound;
        this.distressRoundTicksElapsed = 0;
        if (this.distressRound > 3) {
            this.enterFailureLine();
        } else {
            this.distressPhase = LostHelpPolicy.DistressPhase.AWAITING_RESPONSE;
            this.verity.setVariant("hurt");
            this.sendOwnerDialogue(DialogueCue.DISTRESS_CALL);
        }
    }

    public void tick(VerityEntity verity) {
        ServerLevel level;
        if (verity.m_9236_().m_5776_()) return;
        if (!(verity.m_9236_() instanceof ServerLevel)) return;
        level = (ServerLevel)verity.m_9236_();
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
            ++this.companionNearbyTicks;
            if (this.companionNearbyTicks >= 24000L && this.sessionCompanionGains < 4) {
                this.companionNearbyTicks -= 24000L;
                this.affection.adjust(AffectionPolicy.companionshipDelta(true));
                ++this.sessionCompanionGains;
                this.saveToPersistentData();
            }
        }
        if (owner != null) {
            PlayerTrajectoryPredictor.PredictionResult rescuePrediction = PlayerTrajectoryPredictor.predict(owner, this.rescueMode());
            this.incidentGate.observe(level.m_46467_(), owner.m_20096_(), owner.m_20077_() || owner.m_6060_(), rescuePrediction.shouldRescue());
            this.furnaceObservationTracker.tick(verity, this);
            if (this.tryEntityRescue(owner, level, rescuePrediction)) {
                if (verity.f_19797_ % 100 == 0) {
                    this.saveToPersistentData();
                }
                return;
            }
        }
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

    private void tickNonDamagingBodyShove(ServerLevel level) {
        Vec3 velocity = this.verity.m_20184_();
        if (velocity.m_165925_() < 0.003) {
            return;
        }
        for (Monster monster : level.m_45976_(Monster.class, this.verity.m_20191_().m_82400_(0.28))) {
            if (!monster.m_6084_() || monster.m_213877_() || monster instanceof Creeper) {
                continue;
            }
            double dx = monster.m_20185_() - this.verity.m_20185_();
            double dz = monster.m_20189_() - this.verity.m_20189_();
            double len = Math.sqrt(dx * dx + dz * dz);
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

}
