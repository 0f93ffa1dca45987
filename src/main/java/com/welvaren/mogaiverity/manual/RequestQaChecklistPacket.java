/*
 * A client sends this empty packet to ask for its checklist state. The server answers that same
 * player with a QaChecklistSyncPacket holding the player's checked ids and the global probability
 * overrides.
 */
package com.welvaren.mogaiverity.manual;

import com.welvaren.mogaiverity.companionship.GlobalBallState;
import com.welvaren.mogaiverity.powerdrop.PowerDropNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class RequestQaChecklistPacket {
    public static void encode(RequestQaChecklistPacket msg, FriendlyByteBuf buf) {
    }

    public static RequestQaChecklistPacket decode(FriendlyByteBuf buf) {
        return new RequestQaChecklistPacket();
    }

    public static void handle(RequestQaChecklistPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The reply is built inside enqueueWork on the server thread. With no sender there is no
        // one to answer, so the handler returns without sending anything.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            GlobalBallState state = GlobalBallState.get(player.m_20194_());
            PowerDropNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new QaChecklistSyncPacket(QaChecklistStore.checked(player), state.probabilityOverrides()));
        });
        ctx.setPacketHandled(true);
    }
}
