/*
 * Lets a permission-level-2 player set the follow mode of the server's global main ball. The
 * FollowTier is sent as an enum value. The handler checks the sender, claims the ball, normalises
 * the tier and hands it to PlayerModeManager, then confirms in chat.
 */
package com.welvaren.mogaiverity.manual;

import com.welvaren.mogaiverity.companionship.FollowTier;
import com.welvaren.mogaiverity.companionship.GlobalBallManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * OP 玩家发送此数据包，覆盖服务器全局主球的跟随模式
 */
public class SetGlobalModePacket {
    private final FollowTier targetMode;

    public SetGlobalModePacket(FollowTier targetMode) {
        this.targetMode = targetMode;
    }

    public static void encode(SetGlobalModePacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.targetMode);
    }

    public static SetGlobalModePacket decode(FriendlyByteBuf buf) {
        return new SetGlobalModePacket(buf.m_130066_(FollowTier.class));
    }

    public static void handle(SetGlobalModePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Returns silently when the sender or its m_20194_() result is null.
            if (player == null || player.m_20194_() == null) return;
            if (!player.m_20310_(2)) {
                player.m_213846_(Component.m_237113_("§c[Nightmare] 只有 OP 可以修改全局主球状态。"));
                return;
            }

            // The claim only happens after the permission check passes, so refused senders never
            // take the ball.
            GlobalBallManager.claimFromManual(player);
            // 除贴身跟随外的模式一律按自由跟随处理
            FollowTier mode = msg.targetMode == FollowTier.LEVEL_ONE
                    ? FollowTier.LEVEL_ONE : FollowTier.LEVEL_TWO;
            PlayerModeManager.setGlobalMode(player, mode);
            // The label follows the normalised mode rather than the requested one, so a request
            // for any other tier is reported with the 32-block free-follow label.
            String modeName = mode == FollowTier.LEVEL_ONE ? "贴身跟随 (5格)" : "自由跟随 (32格边界)";
            player.m_213846_(Component.m_237113_("§a[Nightmare] 已将主球跟随模式切换为: " + modeName));
        });
        ctx.setPacketHandled(true);
    }

    public FollowTier getTargetMode() {
        return targetMode;
    }
}
