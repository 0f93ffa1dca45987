/*
 * Carries a snapshot of the companion ball's state for the manual to the client. encode writes the
 * twelve fields in a fixed order, and decode reads them back in the same order. handle queues
 * ManualClientState.update onto the main thread, and it runs only on the client.
 */
package com.welvaren.mogaiverity.manual;

import com.welvaren.mogaiverity.companionship.FollowTier;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ManualStateSyncPacket(
        int ballCount,
        FollowTier mode,
        boolean stopped,
        int affection,
        String ownerName,
        String ballName,
        String behavior,
        String heldItem,
        int hue,
        int dyeRgb,
        double distance,
        boolean villageProtectionEnabled
) {
    /**
     * Field order and read/write pairs must match decode exactly. dyeRgb uses writeInt, a fixed
     * four bytes, and the four strings are capped at 128 characters on both sides.
     */
    public static void encode(ManualStateSyncPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.ballCount);
        buf.m_130068_(msg.mode);
        buf.writeBoolean(msg.stopped);
        buf.m_130130_(msg.affection);
        buf.m_130072_(msg.ownerName, 128);
        buf.m_130072_(msg.ballName, 128);
        buf.m_130072_(msg.behavior, 128);
        buf.m_130072_(msg.heldItem, 128);
        buf.m_130130_(msg.hue);
        buf.writeInt(msg.dyeRgb);
        buf.writeDouble(msg.distance);
        buf.writeBoolean(msg.villageProtectionEnabled);
    }

    public static ManualStateSyncPacket decode(FriendlyByteBuf buf) {
        return new ManualStateSyncPacket(
                buf.m_130242_(),
                buf.m_130066_(FollowTier.class),
                buf.readBoolean(),
                buf.m_130242_(),
                buf.m_130136_(128),
                buf.m_130136_(128),
                buf.m_130136_(128),
                buf.m_130136_(128),
                buf.m_130242_(),
                buf.readInt(),
                buf.readDouble(),
                buf.readBoolean()
        );
    }

    public static void handle(ManualStateSyncPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // enqueueWork moves the update off the network thread, and DistExecutor keeps the
        // client-only ManualClientState from being touched on a server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ManualClientState.update(msg)));
        // The packet is marked handled at once, while the queued update runs later.
        ctx.setPacketHandled(true);
    }
}
