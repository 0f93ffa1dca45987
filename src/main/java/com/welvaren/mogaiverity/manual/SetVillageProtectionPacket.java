/*
 * Carries one flag from client to server that switches village protection on or off for the whole
 * server. On the server thread it ignores packets with no sender or no server. It refuses players
 * who fail the check with level 2, sending them a red message and changing nothing. For everyone
 * else it calls GlobalBallManager.claimFromManual for the sender, writes the flag into the shared
 * GlobalBallState and confirms with a message picked by the requested value.
 */
package com.welvaren.mogaiverity.manual;

import com.welvaren.mogaiverity.companionship.GlobalBallManager;
import com.welvaren.mogaiverity.companionship.GlobalBallState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class SetVillageProtectionPacket {
    private final boolean enabled;

    public SetVillageProtectionPacket(boolean enabled) {
        this.enabled = enabled;
    }

    public static void encode(SetVillageProtectionPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
    }

    public static SetVillageProtectionPacket decode(FriendlyByteBuf buf) {
        return new SetVillageProtectionPacket(buf.readBoolean());
    }

    public static void handle(SetVillageProtectionPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || player.m_20194_() == null) return;
            // A refused player only gets the message; the claim and the state write below do not
            // run.
            if (!player.m_20310_(2)) {
                player.m_213846_(Component.m_237113_("§c[Nightmare] 只有 OP 可以修改村庄守护。"));
                return;
            }

            // Runs before the state is fetched and changed, so whatever it does for the sender is
            // in place before the new setting is stored.
            GlobalBallManager.claimFromManual(player);
            GlobalBallState state = GlobalBallState.get(player.m_20194_());
            state.setVillageProtectionEnabled(msg.enabled);

            // The text is chosen from the requested flag, not read back from state, so it reflects
            // what was asked for.
            player.m_213846_(Component.m_237113_(msg.enabled
                    ? "§a[Nightmare] 村庄守护已开启：32格英雄光环 + 禁用袭击。"
                    : "§e[Nightmare] 村庄守护已关闭。"));
        });
        ctx.setPacketHandled(true);
    }
}
