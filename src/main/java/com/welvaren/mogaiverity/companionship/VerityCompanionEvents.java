/*
 * Connects the VerityEntity companion to server-side game events through static Forge subscribers.
 * The ball's own ticks drive its VerityCompanionController and raid clearing. A ball joining a
 * level is reconciled with GlobalBallState for owner and colour, refused if another ball is
 * already loaded, and otherwise chunk-loaded and given the global follow settings. Owner events
 * (being hurt, tossing items, opening allowed containers and opening villager trades) are passed
 * to the ball's controller or to a policy only when a ball is found. Hurt and trade handling also
 * require the ball to share the player's level and pass the 1024.0 m_20280_ limit. Ball death
 * releases the chunk loader and drops the controller.
 */
package com.welvaren.mogaiverity.companionship;

import com.welvaren.mogaiverity.rescue.OwnerDefensePolicy;
import com.welvaren.mogaiverity.storage.StoragePolicy;
import com.welvaren.mogaiverity.village.VillageHeroTradePolicy;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import eldalia.verity.entity.custom.VerityEntity;

@Mod.EventBusSubscriber(modid = "mogaiverity", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VerityCompanionEvents {
    /**
     * Key under which onOwnerToss stores the tosser's UUID in the tossed entity's persistent data;
     * it is public, so it can be read outside this class.
     */
    public static final String OWNER_GIFT_TAG = "MogaiOwnerGift";

    private VerityCompanionEvents() {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // A VerityEntity never reaches the player branch below, and when m_5776_ is true for its
        // level it does nothing at all.
        if (event.getEntity() instanceof VerityEntity verity) {
            if (!verity.m_9236_().m_5776_()) {
                VerityCompanionController.get(verity).tick(verity);
                // The controller tick runs before raid suppression on each server-side tick event
                // of the ball.
                suppressRaidsAroundBall(verity);
            }
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            tickVillageProtectionAura(player);
        }
    }

    /**
     * Keeps the f_19595_ effect topped up on a player while village protection is on and the live
     * ball is in the same level within the 1024.0 m_20280_ limit.
     */
    private static void tickVillageProtectionAura(ServerPlayer player) {
        if (player.m_20194_() == null) {
            return;
        }
        GlobalBallState state = GlobalBallState.get(player.m_20194_());
        if (!state.villageProtectionEnabled()) {
            return;
        }
        VerityEntity ball = GlobalBallManager.findLiveBall(player.m_20194_());
        if (ball == null || ball.m_9236_() != player.m_9236_()) {
            return;
        }
        if (player.m_20280_(ball) > 1024.0D) {
            return;
        }

        MobEffectInstance current = player.m_21124_(MobEffects.f_19595_);
        // Refreshes only when the effect is missing, or when m_19564_ is 0 and m_19557_ has
        // dropped below 20. For example, an m_19557_ of 19 is replaced by a new instance built
        // with 30 and 0, while an instance with a nonzero m_19564_ is left untouched.
        if (current == null || (current.m_19564_() == 0 && current.m_19557_() < 20)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19595_, 30, 0, false, false, true));
        }
        // f_19594_ is removed each time the aura conditions hold, whether or not f_19595_ was
        // refreshed.
        if (player.m_21023_(MobEffects.f_19594_)) {
            player.m_21195_(MobEffects.f_19594_);
        }
    }

    /**
     * Clears raids around the ball, but only on a ServerLevel with a server and with village
     * protection enabled.
     */
    private static void suppressRaidsAroundBall(VerityEntity ball) {
        if (!(ball.m_9236_() instanceof ServerLevel level) || ball.m_20194_() == null) {
            return;
        }
        if (!GlobalBallState.get(ball.m_20194_()).villageProtectionEnabled()) {
            return;
        }
        // Work is done only when f_19797_ is a multiple of 10.
        if ((ball.f_19797_ % 10) != 0) {
            return;
        }
        // Each pass asks m_8905_ for a raid near the ball's m_20183_ using 1025 and calls m_37774_
        // on it, stopping at the first null, so at most eight raids are handled per call.
        for (int i = 0; i < 8; i++) {
            Raid raid = level.m_8905_().m_37970_(ball.m_20183_(), 1025);
            if (raid == null) {
                break;
            }
            raid.m_37774_();
        }
    }

    /**
     * Acts only for the ServerPlayer whom GlobalBallState reports as owner, with a live ball in
     * the same level and within the 1024.0 m_20280_ limit.
     */
    @SubscribeEvent
    public static void onOwnerHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer owner) || owner.m_20194_() == null) {
            return;
        }
        GlobalBallState global = GlobalBallState.get(owner.m_20194_());
        if (!global.isOwner(owner.m_20148_())) {
            return;
        }
        // Damage with no living source entity, from a VerityEntity, or from an attacker failing
        // m_6084_ is ignored.
        Entity sourceEntity = event.getSource().m_7639_();
        if (!(sourceEntity instanceof LivingEntity attacker)) {
            return;
        }
        if (attacker instanceof VerityEntity || !attacker.m_6084_()) {
            return;
        }

        VerityEntity ball = GlobalBallManager.findLiveBall(owner.m_20194_());
        if (ball == null || ball.m_9236_() != owner.m_9236_()) {
            return;
        }
        if (owner.m_20280_(ball) > 1024.0D) {
            return;
        }

        VerityCompanionController controller = VerityCompanionController.get(ball);

        // Player attackers are never struck back here; the controller starts mediation instead.
        if (attacker instanceof Player otherPlayer) {
            controller.beginPlayerFightMediation(otherPlayer);
            return;
        }

        // OwnerDefensePolicy decides from the owner's m_21223_ value, the controller's affection
        // and a random double drawn from the ball's m_217043_; a false result leaves the attacker
        // untouched.
        if (!OwnerDefensePolicy.shouldRetaliate(owner.m_21223_(), controller.getAffection().value(),
            ball.m_217043_().m_188500_())) {
            return;
        }

        // The ball first records the attacker through m_21335_, then the attacker is hit for
        // Float.MAX_VALUE from a source built around the ball.
        DamageSource retaliation = ball.m_269291_().m_269333_(ball);
        ball.m_21335_(attacker);
        attacker.m_6469_(retaliation, Float.MAX_VALUE);
        // If the attacker still passes m_6084_ after that hit, m_21153_ sets it to 0.0 and m_6667_
        // is called with the same source as a second step.
        if (attacker.m_6084_()) {
            attacker.m_21153_(0.0F);
            attacker.m_6667_(retaliation);
        }
    }

    @SubscribeEvent
    public static void onOwnerToss(ItemTossEvent event) {
        // Needs the owner, a non-null tossed entity and a live ball in the same level; distance is
        // not checked here.
        if (!(event.getPlayer() instanceof ServerPlayer player) || event.getEntity() == null) {
            return;
        }
        if (player.m_20194_() == null) {
            return;
        }
        GlobalBallState state = GlobalBallState.get(player.m_20194_());
        if (!state.isOwner(player.m_20148_())) {
            return;
        }
        VerityEntity ball = GlobalBallManager.findLiveBall(player.m_20194_());
        if (ball == null || ball.m_9236_() != player.m_9236_()) {
            return;
        }
        // Tags the tossed entity with the owner's UUID under OWNER_GIFT_TAG.
        event.getEntity().getPersistentData().m_128362_(OWNER_GIFT_TAG, player.m_20148_());
    }

    @SubscribeEvent
    public static void onOwnerOpenStorage(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
            || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        // Only block states that StoragePolicy accepts, at containers it says this player can
        // access, are remembered.
        if (!StoragePolicy.isAllowedContainerType(state)) {
            return;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (!StoragePolicy.isContainerAccessible(level, pos, state, blockEntity, player)) {
            return;
        }
        // Owner confiding a storage point — scoped to the player's own ball.
        VerityEntity ball = VerityHelper.findOwnedBall(player.m_20194_(), player.m_20148_());
        // Unlike the other handlers, this one makes no level or distance check against the ball
        // before the position is stored.
        if (ball == null) {
            return;
        }
        VerityCompanionController.get(ball).rememberOwnerStorage(level, pos);
    }

    @SubscribeEvent
    public static void onVillagerTradeOpen(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
            || !(event.getContainer() instanceof MerchantMenu menu)) {
            return;
        }
        if (player.m_20194_() == null) {
            return;
        }
        GlobalBallState state = GlobalBallState.get(player.m_20194_());
        if (!state.villageProtectionEnabled()) {
            return;
        }

        VerityEntity ball = GlobalBallManager.findLiveBall(player.m_20194_());
        if (ball == null || ball.m_9236_() != player.m_9236_()) {
            return;
        }
        if (player.m_20280_(ball) > 1024.0D) {
            return;
        }

        // Picks the nearest villager within 8.0 of the player whose m_7962_ is this player;
        // because the comparison is strict, a tie keeps the villager found first.
        Villager villager = null;
        double best = Double.MAX_VALUE;
        for (Villager candidate : ((ServerLevel) player.m_9236_()).m_6443_(Villager.class,
            player.m_20191_().m_82400_(8.0D), v -> v.m_7962_() == player)) {
            double d = player.m_20280_(candidate);
            if (d < best) {
                best = d;
                villager = candidate;
            }
        }
        if (villager == null) {
            return;
        }

        // When the policy reports a change for this villager, the menu's current values are sent
        // to the player again through m_7662_ under the menu's f_38840_.
        if (VillageHeroTradePolicy.cancelHeroDiscountForRaisedPriceVillager(villager, player, menu.m_40075_())) {
            player.m_7662_(menu.f_38840_, menu.m_40075_(), menu.m_40071_(), villager.m_7809_(),
                menu.m_40076_(), menu.m_40074_());
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Cancelled joins and levels where m_5776_ is true are skipped.
        if (event.isCanceled() || event.getLevel().m_5776_()) {
            return;
        }

        // Every non-ball Mob goes through the targeting check, which adds nothing if the mob
        // already has its goal.
        if (event.getEntity() instanceof Mob mob && !(mob instanceof VerityEntity)) {
            PlayerLikeMonsterTargeting.installIfVanillaPlayerSeeking(mob);
        }

        if (!(event.getEntity() instanceof VerityEntity verity)) {
            return;
        }

        // Without a server, the ball skips global reconciliation and the single-ball check and
        // goes straight to chunk loading.
        if (verity.m_20194_() != null) {
            GlobalBallState global = GlobalBallState.get(verity.m_20194_());
            UUID incomingOwner = VerityHelper.getOwnerUuid(verity);

            // While everCreated is false, the joining ball seeds the global hue, and its dye when
            // it has a tint; otherwise its colours are taken from the state below.
            if (!global.everCreated()) {
                global.setHue(verity.getHue());
                if (verity.hasDyeTint()) {
                    global.setDyeRgb(verity.getDyeRgb());
                }
            }

            global.initializeOwnerIfAbsent(incomingOwner);

            // If the state still has no owner after initializeOwnerIfAbsent, an online player
            // returned by chooseOnlineOwner is claimed; if none is returned, the owner stays null.
            if (global.owner() == null) {
                ServerPlayer replacement = GlobalBallManager.chooseOnlineOwner(verity.m_20194_(), null);
                if (replacement != null) {
                    global.claimOwner(replacement);
                }
            }

            // The ball is rewritten to the global owner whenever they differ, so the state, not
            // the entity, decides ownership.
            if (global.owner() != null && !global.owner().equals(incomingOwner)) {
                VerityHelper.setOwnerUuid(verity, global.owner());
            }

            verity.setHue(global.hue());
            // A negative dyeRgb in the state clears the ball's tint.
            if (global.dyeRgb() >= 0) {
                verity.setDyeRgb(global.dyeRgb());
            } else {
                verity.clearDyeTint();
            }
            global.markCreated();

            // Single-ball policy: only the first ball wins. Cancel any additional ball.
            for (ServerLevel level : verity.m_20194_().m_129785_()) {
                for (Entity loaded : level.m_8583_()) {
                    // A loaded VerityEntity counts as a rival only if it is a different object
                    // with a different UUID, so the same ball seen again does not cancel itself.
                    if (loaded instanceof VerityEntity other && other != verity
                        && !other.m_20148_().equals(verity.m_20148_())) {
                        // Returning here skips chunk loading and controller setup for the refused
                        // ball.
                        event.setCanceled(true);
                        return;
                    }
                }
            }
        }

        // Reached by an accepted ball, and also by any ball when no server is present.
        GlobalBallChunkLoader.keepLoaded(verity);
        VerityCompanionController controller = VerityCompanionController.get(verity);
        if (verity.m_20194_() != null) {
            GlobalBallState global = GlobalBallState.get(verity.m_20194_());
            // Follow tier and stopped flag are copied from the global state, and force-follow is
            // switched on only when the state is not stopped.
            controller.setFollowTier(global.mode());
            controller.setStopped(global.stopped());
            if (!global.stopped()) {
                controller.setForceFollow(true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Undoes the keepLoaded call and the controller lookup made in onEntityJoinLevel.
        if (event.getEntity() instanceof VerityEntity verity) {
            GlobalBallChunkLoader.release(verity);
            VerityCompanionController.remove(verity);
        }
    }
}
