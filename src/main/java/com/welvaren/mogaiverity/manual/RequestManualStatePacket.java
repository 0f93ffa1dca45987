/*
 * Answers a client's request for the manual screen by gathering the state of the single global
 * ball and sending it back. The request carries no data. handle runs on the server thread, reads
 * the persisted GlobalBallState and looks for a live ball entity. It fills a ManualStateSyncPacket
 * from that entity when one exists, or from the stored item snapshot otherwise. ownerName and
 * behaviorOf turn the owner id and the entity's condition into display text. The reply goes over
 * PowerDropNetwork's channel only to the requesting player.
 */
package com.welvaren.mogaiverity.manual;

import com.welvaren.mogaiverity.companionship.AffectionState;
import com.welvaren.mogaiverity.companionship.FollowTier;
import com.welvaren.mogaiverity.companionship.GlobalBallManager;
import com.welvaren.mogaiverity.companionship.GlobalBallState;
import com.welvaren.mogaiverity.companionship.VerityCompanionController;
import com.welvaren.mogaiverity.powerdrop.PowerDropNetwork;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import eldalia.verity.entity.custom.VerityEntity;

public final class RequestManualStatePacket {
    /**
     * The packet has no fields, so encode writes nothing and decode just builds a fresh instance.
     */
    public static void encode(RequestManualStatePacket msg, FriendlyByteBuf buf) {
    }

    public static RequestManualStatePacket decode(FriendlyByteBuf buf) {
        return new RequestManualStatePacket();
    }

    public static void handle(RequestManualStatePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer viewer = ctx.getSender();
            // A packet without a sender or a server cannot be answered, so the work returns
            // without sending a reply.
            if (viewer == null || viewer.m_20194_() == null) {
                return;
            }
            GlobalBallState state = GlobalBallState.get(viewer.m_20194_());
            VerityEntity ball = GlobalBallManager.findLiveBall(viewer.m_20194_());
            // count is only ever 0 or 1, because a single global ball is looked up.
            int count = ball == null ? 0 : 1;
            FollowTier mode = state.mode();
            boolean stopped = state.stopped();
            // These defaults are what the client sees when no live ball is found. A distance of -1
            // means no distance is known.
            int affection = AffectionState.DEFAULT;
            String ownerName = ownerName(viewer, state.owner());
            String name = "Nightmare";
            String behavior = state.everCreated() ? "未加载 / 物品态" : "尚未生成";
            String held = "空手";
            int hue = state.hue();
            int dyeRgb = state.dyeRgb();
            double distance = -1.0D;
            if (ball != null) {
                VerityCompanionController controller = VerityCompanionController.get(ball);
                affection = controller.getAffection().value();
                if (ball.m_8077_()) {
                    name = ball.m_7770_().getString();
                }
                if (!ball.m_21205_().m_41619_()) {
                    held = ball.m_21205_().m_41786_().getString();
                }
                // Levels are compared by reference, so distance is measured only when the ball is
                // in the viewer's own level and otherwise stays -1.
                if (ball.m_9236_() == viewer.m_9236_()) {
                    distance = viewer.m_20270_(ball);
                }
                behavior = behaviorOf(ball, controller);
                hue = ball.getHue();
                // -1 is sent when the entity has no dye tint.
                dyeRgb = ball.hasDyeTint() ? ball.getDyeRgb() : -1;
            } else {
                // Without a live ball, the name and affection come from the stored item snapshot,
                // and Affection is read only when the tag holds that key. The remaining fields
                // keep their defaults or the persisted values.
                ItemStack snapshot = state.snapshot();
                if (!snapshot.m_41619_()) {
                    if (snapshot.m_41788_()) {
                        name = snapshot.m_41786_().getString();
                    }
                    CompoundTag tag = snapshot.m_41783_();
                    if (tag != null && tag.m_128441_("Affection")) {
                        affection = tag.m_128451_("Affection");
                    }
                }
            }
            ManualStateSyncPacket sync = new ManualStateSyncPacket(
                    count, mode, stopped, affection, ownerName, name, behavior, held,
                    hue, dyeRgb, distance, state.villageProtectionEnabled());
            PowerDropNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), sync);
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Resolves the owner name in three steps: an online player's profile name, then the server's
     * cached profile with an offline marker, and finally the first eight characters of the UUID.
     * For example, 123e4567-e89b-… becomes 123e4567 followed by an ellipsis and the marker. A null
     * owner gives --.
     */
    private static String ownerName(ServerPlayer viewer, UUID ownerId) {
        if (ownerId == null) {
            return "--";
        }
        ServerPlayer online = viewer.m_20194_().m_6846_().m_11259_(ownerId);
        if (online != null) {
            return online.m_36316_().getName();
        }
        return viewer.m_20194_().m_129927_().m_11002_(ownerId)
                .map(profile -> profile.getName() + "（离线）")
                .orElse(ownerId.toString().substring(0, 8) + "…（离线）");
    }

    /**
     * Checks run in order and the first match wins, so distress outranks being stopped, and both
     * outrank the entity checks and talking. The last fallback depends only on whether the follow
     * tier is LEVEL_ONE or any other tier.
     */
    private static String behaviorOf(VerityEntity ball, VerityCompanionController controller) {
        if (controller.isDistressActive()) {
            return "失联求助";
        }
        if (controller.isStopped()) {
            return "停留待命";
        }
        if (ball.m_20069_()) {
            return "水中挣扎寻岸";
        }
        if (ball.m_20077_()) {
            return "岩浆漫步";
        }
        if (ball.isTalking()) {
            return "回应互动";
        }
        if (!ball.m_21573_().m_26571_()) {
            return "跟随 / 活动中";
        }
        return controller.getFollowTier() == FollowTier.LEVEL_ONE ? "贴身伴随" : "32格自由漫步";
    }
}
