/*
 * Lets a permission-level-2 player set a per-feature probability override on the global ball
 * state. The feature id and percent are sent to the server. The server validates them, checks the
 * death-return lock, claims the ball and stores the override, then echoes the full checklist and
 * override state back to the sender.
 */
package com.welvaren.mogaiverity.manual;

import com.welvaren.mogaiverity.companionship.BehaviorProbabilityPolicy;
import com.welvaren.mogaiverity.companionship.GlobalBallManager;
import com.welvaren.mogaiverity.companionship.GlobalBallState;
import com.welvaren.mogaiverity.powerdrop.PowerDropNetwork;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record SetProbabilityOverridePacket(String id, int percent) {
    public static void encode(SetProbabilityOverridePacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.id, 96);
        // shifted by one so that -1 fits in an unsigned varint
        buf.m_130130_(msg.percent + 1);
    }

    public static SetProbabilityOverridePacket decode(FriendlyByteBuf buf) {
        // Decoding undoes the shift: a stored 0 reads back as -1, and 51 reads back as 50. The 96
        // length limit matches the one used in encode.
        return new SetProbabilityOverridePacket(buf.m_130136_(96), buf.m_130242_() - 1);
    }

    public static void handle(SetProbabilityOverridePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || player.m_20194_() == null) {
                return;
            }
            if (!player.m_20310_(2)) {
                player.m_213846_(Component.m_237113_("§c[Nightmare] 只有 OP 可以修改测试概率。"));
                return;
            }
            // Unknown ids, and percents the policy rejects, are dropped without any message.
            if (!ProbabilityFeatureCatalog.contains(msg.id) || !BehaviorProbabilityPolicy.isValidOverride(msg.percent)) {
                return;
            }

            GlobalBallState state = GlobalBallState.get(player.m_20194_());
            // While the death-return lock is held, the sender is told to wait and nothing is
            // claimed or changed.
            if (state.hasDeathReturnLock()) {
                player.m_213846_(Component.m_237113_("§e[Nightmare] 主人死亡返包进行中，暂不接受手册抢主/概率修改。"));
                return;
            }

            GlobalBallManager.claimFromManual(player);
            state.setProbabilityOverride(msg.id, msg.percent);

            // The reply lets the sender's manual show the override that was just stored.
            PowerDropNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new QaChecklistSyncPacket(QaChecklistStore.checked(player),
                            state.probabilityOverrides()));
        });
        ctx.setPacketHandled(true);
    }
}
