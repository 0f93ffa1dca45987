/*
 * Lets a player with permission level 2 switch the global main ball between staying put and
 * following. The boolean travels as one byte. On the server the sender first claims the ball
 * through GlobalBallManager, then PlayerModeManager applies the stopped state, and a chat message
 * confirms it.
 */
package com.welvaren.mogaiverity.manual;

import com.welvaren.mogaiverity.companionship.GlobalBallManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class SetBallStoppedPacket {
    private final boolean stopped;

    public SetBallStoppedPacket(boolean stopped) {
        this.stopped = stopped;
    }

    public static void encode(SetBallStoppedPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.stopped);
    }

    public static SetBallStoppedPacket decode(FriendlyByteBuf buf) {
        return new SetBallStoppedPacket(buf.readBoolean());
    }

    public static void handle(SetBallStoppedPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || player.m_20194_() == null) {
                return;
            }
            // Senders below level 2 get a red refusal message and the state is left unchanged.
            if (!player.m_20310_(2)) {
                player.m_213846_(Component.m_237113_("§c[Nightmare] 只有 OP 可以修改全局主球状态。"));
                return;
            }
            GlobalBallManager.claimFromManual(player);
            PlayerModeManager.setStoppedState(player, msg.stopped);
            // true reports the ball as stopped in yellow, and false reports it as following again
            // in green.
            player.m_213846_(Component.m_237113_(msg.stopped
                    ? "§e[Nightmare] 主球已切换为停留。" : "§a[Nightmare] 主球已恢复跟随。"));
        });
        ctx.setPacketHandled(true);
    }
}
