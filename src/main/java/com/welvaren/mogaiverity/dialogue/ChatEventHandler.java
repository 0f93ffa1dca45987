/*
 * Handles chat aimed at a single companion ball. The chat listener keeps a line only if it routes
 * to a command, carries non-neutral affinity, or is accepted by LocalConversationBrain, and queues
 * it per server. The end phase of each server tick drains that queue and processes each line.
 * Processing acts only for the owner recorded in GlobalBallState: a live ball gets the command
 * through its VerityCompanionController, and with no live ball the code edits the tag of the ball
 * item the owner holds. Pickup events for ball items clear an active distress state on the live
 * ball.
 */
package com.welvaren.mogaiverity.dialogue;

import com.welvaren.mogaiverity.api.semantic.SemanticRouter;
import com.welvaren.mogaiverity.api.semantic.SemanticRouterRegistry;
import com.welvaren.mogaiverity.companionship.AffectionPolicy;
import com.welvaren.mogaiverity.companionship.AffectionState;
import com.welvaren.mogaiverity.companionship.DeathReturnPolicy;
import com.welvaren.mogaiverity.companionship.FollowTier;
import com.welvaren.mogaiverity.companionship.GlobalBallChunkLoader;
import com.welvaren.mogaiverity.companionship.GlobalBallManager;
import com.welvaren.mogaiverity.companionship.GlobalBallState;
import com.welvaren.mogaiverity.companionship.MainBallSnapshotStore;
import com.welvaren.mogaiverity.companionship.SemanticAffinity;
import com.welvaren.mogaiverity.companionship.VerityCompanionController;
import com.welvaren.mogaiverity.companionship.VerityHelper;
import com.welvaren.mogaiverity.manual.PlayerModeManager;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import eldalia.verity.entity.custom.VerityEntity;

@Mod.EventBusSubscriber(modid = "mogaiverity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChatEventHandler {
  private ChatEventHandler() {}
  /**
   * Only the speaker's UUID is kept, so the player is looked up again when the tick drains the
   * queue; if they have left by then, the line is dropped.
   */
  private record PendingChat(UUID speakerId, String message) {}
  // Relevant chat lines are queued here and handled at the end of the server tick.
  private static final ConcurrentHashMap<MinecraftServer, ConcurrentLinkedQueue<PendingChat>> PENDING_CHAT = new ConcurrentHashMap<>();
  /**
   * LOWEST priority makes this listener run after the other subscribers to the chat event, and it
   * only queues work.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void onServerChat(ServerChatEvent event) {
    ServerPlayer speaker = event.getPlayer();
    MinecraftServer server = speaker.m_20194_();
    if (server == null) return;
    String message = event.getRawText();
    SemanticRouter semanticRouter = SemanticRouterRegistry.current();
    ActionRequest request = semanticRouter.route(message);
    SemanticAffinity affinity = semanticRouter.parseAffinity(message);
    // This is the same relevance filter that processServerChat applies again at tick time, so
    // routing runs twice per kept line; here it only keeps unrelated chat out of the queue.
    if (!isCommand(request.type()) && affinity == SemanticAffinity.NEUTRAL
        && !LocalConversationBrain.shouldStartOrContinue(speaker, GlobalBallManager.findLiveBall(server), message, speaker.m_9236_().m_46467_())) return;
    // The queue for a server is created lazily on its first relevant line.
    PENDING_CHAT.computeIfAbsent(server, ignored -> new ConcurrentLinkedQueue<>()).add(new PendingChat(speaker.m_20148_(), message));
  }
  @SubscribeEvent
  public static void onServerTick(TickEvent.ServerTickEvent event) {
    // Only the END phase is handled, so each queue is drained once per tick.
    if (event.phase != TickEvent.Phase.END) return;
    MinecraftServer server = event.getServer();
    ConcurrentLinkedQueue<PendingChat> queue = PENDING_CHAT.get(server);
    if (queue == null) return;
    PendingChat pending;
    // poll keeps going until the queue is empty, so lines added while draining are handled in the
    // same pass.
    while ((pending = queue.poll()) != null) {
      ServerPlayer speaker = server.m_6846_().m_11259_(pending.speakerId());
      if (speaker != null) processServerChat(speaker, pending.message());
    }
    // The two-argument remove drops the entry only while it still maps to this queue, and the next
    // relevant chat creates a fresh one.
    if (queue.isEmpty()) PENDING_CHAT.remove(server, queue);
  }
  /**
   * Routes the raw text again with whatever router SemanticRouterRegistry holds at tick time, then
   * decides between the live-ball path and the held-ball path.
   */
  private static void processServerChat(ServerPlayer speaker, String message) {
    MinecraftServer server = speaker.m_20194_();
    if (server == null) return;
    SemanticRouter semanticRouter = SemanticRouterRegistry.current();
    ActionRequest request = semanticRouter.route(message);
    SemanticAffinity affinity = semanticRouter.parseAffinity(message);
    boolean command = isCommand(request.type());
    VerityEntity live = GlobalBallManager.findLiveBall(server);
    long now = speaker.m_9236_().m_46467_();
    // 闲聊交给本地对话脑：它接受的才回话
    boolean conversation = !command && LocalConversationBrain.shouldStartOrContinue(speaker, live, message, now);
    if (!command && affinity == SemanticAffinity.NEUTRAL && !conversation) return;
    GlobalBallState state = GlobalBallState.get(server);
    boolean owner = state.isOwner(speaker.m_20148_());
    // A non-owner changes nothing; their commands only get a refusal cue, and only when a live
    // ball exists, while their praise or chat is ignored.
    if (!owner) {
      if (command && live != null) VerityCompanionController.get(live).sendDialogue(speaker, DialogueCue.NON_OWNER_COMMAND);
      return;
    }
    // The owner's global follow mode and stopped flag are updated before any ball is touched, so
    // they change even when the ball is only held.
    if (command) LocalConversationBrain.noteCommand(speaker, request.type(), now);
    applyGlobalControlState(speaker, request.type());
    if (live != null) {
      if (request.type() == ActionType.TELEPORT_TO_PLAYER) {
        // syncLiveBallToState may return null, which is why live is checked again before the ball
        // is kept chunk-loaded and used.
        live = GlobalBallManager.syncLiveBallToState(live, speaker, state, true);
        if (live != null) GlobalBallChunkLoader.keepLoaded(live);
      }
      if (live != null) {
        VerityCompanionController controller = VerityCompanionController.get(live);
        dispatchLiveCommand(speaker, live, controller, request.type());
        // After dispatch, the player's stopped flag is overwritten with the controller's raw
        // manual-stopped value, which wins over what applyGlobalControlState set when the two
        // disagree.
        PlayerModeManager.setStoppedState(speaker, controller.isManualStoppedRaw());
        controller.applyAffinity(affinity);
        if (conversation) controller.sendConversationLine(speaker, LocalConversationBrain.reply(speaker, live, controller, message, affinity, now));
      }
      return;
    }
    handleHeldBallChat(speaker, request, affinity);
  }
  /**
   * null, UNKNOWN and IDLE_CHAT are not commands; every other ActionType is.
   */
  private static boolean isCommand(ActionType type) {
    return type != null && type != ActionType.UNKNOWN && type != ActionType.IDLE_CHAT;
  }
  /**
   * Tier commands set the mode and clear the stop; FOLLOW and TELEPORT_TO_PLAYER only clear it;
   * STOP_FOLLOW sets it; any other type leaves the state as it was.
   */
  private static void applyGlobalControlState(ServerPlayer owner, ActionType type) {
    switch (type) {
      case FOLLOW_TIER_ONE -> { PlayerModeManager.setGlobalMode(owner, FollowTier.LEVEL_ONE); PlayerModeManager.setStoppedState(owner, false); }
      case FOLLOW_TIER_TWO -> { PlayerModeManager.setGlobalMode(owner, FollowTier.LEVEL_TWO); PlayerModeManager.setStoppedState(owner, false); }
      case FOLLOW, TELEPORT_TO_PLAYER -> PlayerModeManager.setStoppedState(owner, false);
      case STOP_FOLLOW -> PlayerModeManager.setStoppedState(owner, true);
      default -> {}
    }
  }
  private static void dispatchLiveCommand(ServerPlayer owner, VerityEntity ball, VerityCompanionController controller, ActionType type) {
    if (!isCommand(type)) return;
    // LOCATE_SELF is answered here with the ball's block x, y and z and its dimension, and never
    // reaches handleSemanticCommand.
    if (type == ActionType.LOCATE_SELF) {
      BlockPos p = ball.m_20183_();
      owner.m_213846_(Component.m_237113_("[Nightmare] 我在 " + p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_() + "（" + ball.m_9236_().m_46472_().m_135782_() + "）"));
      ball.startTalking(20);
      return;
    }
    // SET_HOME clears the stop, stores the owner's current dimension and position as home, sends
    // the HOME_SET cue, then calls saveToPersistentData.
    if (type == ActionType.SET_HOME) {
      controller.setStopped(false);
      controller.setSemanticHome(owner.m_284548_().m_46472_().m_135782_().toString(), owner.m_20183_());
      controller.sendDialogue(owner, DialogueCue.HOME_SET);
      controller.saveToPersistentData();
      return;
    }
    controller.handleSemanticCommand(type);
  }
  /**
   * Edits the held stack's tag in place, then mirrors the keys it wrote into a nested EntityTag
   * compound and saves a snapshot of the stack.
   */
  private static void handleHeldBallChat(ServerPlayer owner, ActionRequest request, SemanticAffinity affinity) {
    ItemStack heldStack = canonicalHeldBall(owner);
    // With no owned ball in either hand the chat does nothing, commands included, and no snapshot
    // is saved.
    if (heldStack.m_41619_()) return;
    CompoundTag tag = heldStack.m_41784_();
    if (!tag.m_128403_(VerityHelper.OWNER_TAG)) tag.m_128362_(VerityHelper.OWNER_TAG, owner.m_20148_());
    if (affinity != SemanticAffinity.NEUTRAL) {
      int aff = tag.m_128441_(VerityHelper.AFFECTION_TAG) ? tag.m_128451_(VerityHelper.AFFECTION_TAG) : AffectionState.DEFAULT;
      long now = owner.m_9236_().m_46467_();
      // Praise and scolding have separate cooldowns. If praise at tick t raises affection, a
      // second praise before t plus SEMANTIC_COOLDOWN_TICKS leaves it unchanged. The value is
      // clamped to MAX on the way up and MIN on the way down.
      if (affinity == SemanticAffinity.POSITIVE && now - tag.m_128454_("LastPositiveTick") >= AffectionPolicy.SEMANTIC_COOLDOWN_TICKS) {
        aff = Math.min(AffectionState.MAX, aff + AffectionPolicy.semanticDelta(affinity));
        tag.m_128356_("LastPositiveTick", now);
      } else if (affinity == SemanticAffinity.NEGATIVE && now - tag.m_128454_("LastNegativeTick") >= AffectionPolicy.SEMANTIC_COOLDOWN_TICKS) {
        aff = Math.max(AffectionState.MIN, aff + AffectionPolicy.semanticDelta(affinity));
        tag.m_128356_("LastNegativeTick", now);
      }
      // Affection is written back even when a cooldown blocked the change, and it is copied into
      // EntityTag only when that key holds a compound.
      tag.m_128405_(VerityHelper.AFFECTION_TAG, aff);
      if (tag.m_128425_("EntityTag", 10)) tag.m_128469_("EntityTag").m_128405_(VerityHelper.AFFECTION_TAG, aff);
    }
    DialogueCue cue = null;
    switch (request.type()) {
      case FOLLOW_TIER_ONE -> { tag.m_128359_("FollowTier", FollowTier.LEVEL_ONE.name()); tag.m_128379_("IsStopped", false); cue = DialogueCue.FOLLOW_CLOSE; }
      case FOLLOW_TIER_TWO -> { tag.m_128359_("FollowTier", FollowTier.LEVEL_TWO.name()); tag.m_128379_("IsStopped", false); cue = DialogueCue.FOLLOW_LOCAL; }
      case FOLLOW -> { tag.m_128379_("IsStopped", false); cue = DialogueCue.ACCEPT; }
      case TELEPORT_TO_PLAYER -> { tag.m_128379_("IsStopped", false); cue = DialogueCue.TELEPORT_TO_PLAYER; }
      case STOP_FOLLOW -> { tag.m_128379_("IsStopped", true); cue = DialogueCue.STOP_CONFIRM; }
      case SET_HOME -> { tag.m_128379_("IsStopped", false); tag.m_128356_("SemanticHomePos", owner.m_20183_().m_121878_()); tag.m_128359_("SemanticHomeDimension", owner.m_9236_().m_46472_().m_135782_().toString()); cue = DialogueCue.HOME_SET; }
      // RETURN_HOME only acts when a home position exists on the stack or in its EntityTag;
      // otherwise nothing changes and no cue is chosen.
      case RETURN_HOME -> { if (tag.m_128441_("SemanticHomePos") || (tag.m_128425_("EntityTag", 10) && tag.m_128469_("EntityTag").m_128441_("SemanticHomePos"))) { tag.m_128379_("IsStopped", false); cue = DialogueCue.RETURN_HOME; } }
      // LOCATE_SELF sends a fixed reply directly and leaves cue null.
      case LOCATE_SELF -> owner.m_213846_(Component.m_237113_("[Nightmare] 我就在你手里。"));
      default -> {}
    }
    // A praise response is chosen only for positive non-command chat that picked no other cue.
    if (cue == null && !isCommand(request.type()) && affinity == SemanticAffinity.POSITIVE) cue = DialogueCue.PRAISE_RESPONSE;
    // Only keys present on the outer tag are copied, so EntityTag keeps its own values for keys
    // the stack never set.
    if (tag.m_128425_("EntityTag", 10)) {
      CompoundTag et = tag.m_128469_("EntityTag");
      if (tag.m_128441_("FollowTier")) et.m_128359_("FollowTier", tag.m_128461_("FollowTier"));
      if (tag.m_128441_("IsStopped")) et.m_128379_("IsStopped", tag.m_128471_("IsStopped"));
      if (tag.m_128441_("SemanticHomePos")) et.m_128356_("SemanticHomePos", tag.m_128454_("SemanticHomePos"));
      if (tag.m_128441_("SemanticHomeDimension")) et.m_128359_("SemanticHomeDimension", tag.m_128461_("SemanticHomeDimension"));
    }
    if (cue != null) {
      // An empty catalog line sends nothing.
      String line = PlaceholderDialogueCatalog.random(cue, new Random());
      if (!line.isEmpty()) owner.m_213846_(Component.m_237113_("[Nightmare] " + line));
    }
    // The snapshot is saved on every call that gets past the empty-hand check, whether or not
    // anything changed.
    MainBallSnapshotStore.save(owner, heldStack);
  }
  /**
   * The main hand is checked before the off hand. When neither hand holds a ball item owned by
   * this player, the shared empty stack is returned.
   */
  private static ItemStack canonicalHeldBall(ServerPlayer owner) {
    ItemStack main = owner.m_21205_();
    if (!main.m_41619_() && VerityHelper.isVerityItem(main) && DeathReturnPolicy.isBallOwnedByPlayer(VerityHelper.getStackOwner(main), owner.m_20148_())) return main;
    ItemStack off = owner.m_21206_();
    if (!off.m_41619_() && VerityHelper.isVerityItem(off) && DeathReturnPolicy.isBallOwnedByPlayer(VerityHelper.getStackOwner(off), owner.m_20148_())) return off;
    return ItemStack.f_41583_;
  }
  /**
   * Only the recorded owner clears distress, and only on a live ball whose controller reports
   * distress as active.
   */
  public static void resolvePlayerDistressOnPickup(Player player) {
    if (!(player instanceof ServerPlayer serverPlayer) || serverPlayer.m_20194_() == null) return;
    GlobalBallState state = GlobalBallState.get(serverPlayer.m_20194_());
    if (!state.isOwner(serverPlayer.m_20148_())) return;
    VerityEntity live = GlobalBallManager.findLiveBall(serverPlayer.m_20194_());
    if (live != null) {
      VerityCompanionController controller = VerityCompanionController.get(live);
      if (controller.isDistressActive()) controller.resolveDistress();
    }
  }
  @SubscribeEvent
  public static void onEntityItemPickup(EntityItemPickupEvent event) {
    // Both pickup events use the same guards for null and ball items and lead to the same resolve
    // call.
    if (event == null || event.getItem() == null || event.getEntity() == null || !VerityHelper.isVerityItem(event.getItem().m_32055_())) return;
    resolvePlayerDistressOnPickup(event.getEntity());
  }
  @SubscribeEvent
  public static void onPlayerItemPickup(PlayerEvent.ItemPickupEvent event) {
    if (event == null || event.getStack() == null || event.getEntity() == null || !VerityHelper.isVerityItem(event.getStack())) return;
    resolvePlayerDistressOnPickup(event.getEntity());
  }
}
