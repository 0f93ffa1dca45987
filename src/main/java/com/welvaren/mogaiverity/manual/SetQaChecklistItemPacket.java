/*
 * Handles a client request to tick or untick one QA checklist entry. The id is written and read
 * with the same limit of 96, and the checked flag follows it. On the server thread the handler
 * drops requests with no sender or with an id the catalog does not contain. Otherwise it stores
 * the flag for that player and replies to that player alone with their full checked set and the
 * shared probability overrides.
 */
package com.welvaren.mogaiverity.manual;

import com.welvaren.mogaiverity.companionship.GlobalBallState;
import com.welvaren.mogaiverity.powerdrop.PowerDropNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record SetQaChecklistItemPacket(String id, boolean checked) {
    public static void encode(SetQaChecklistItemPacket msg, FriendlyByteBuf buf) {
        // The same 96 is passed to the read in decode, and the two must stay equal or ids near the
        // limit will not read back.
        buf.m_130072_(msg.id, 96);
        buf.writeBoolean(msg.checked);
    }

    public static SetQaChecklistItemPacket decode(FriendlyByteBuf buf) {
        return new SetQaChecklistItemPacket(buf.m_130136_(96), buf.readBoolean());
    }

    public static void handle(SetQaChecklistItemPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Rejecting ids outside the catalog means this packet never adds an unknown entry to
            // the player's stored set.
            if (player == null || !QaChecklistCatalog.containsId(msg.id())) {
                return;
            }
            QaChecklistStore.set(player, msg.id(), msg.checked());
            GlobalBallState state = GlobalBallState.get(player.m_20194_());
            // The reply carries the player's whole checked set, not just the changed id, so the
            // client can replace its copy instead of patching it.
            PowerDropNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new QaChecklistSyncPacket(QaChecklistStore.checked(player), state.probabilityOverrides()));
        });
        ctx.setPacketHandled(true);
    }
}
