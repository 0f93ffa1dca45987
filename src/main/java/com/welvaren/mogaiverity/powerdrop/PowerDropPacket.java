/*
 * Asks the server to drop the held Verity item with a strength multiplier. On the server thread it
 * ignores a missing sender, a player for whom m_5833_ holds, and any held item that is not a
 * Verity item. Otherwise it clamps the strength and stores it under the player's UUID. It then
 * triggers the drop with the entire-stack flag, so PowerDropServerHandler can scale the velocity
 * of the tossed entity.
 */
package com.welvaren.mogaiverity.powerdrop;

import com.welvaren.mogaiverity.companionship.VerityHelper;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class PowerDropPacket {
    private final boolean entireStack;
    private final double dropStrength;

    public PowerDropPacket(boolean entireStack, double dropStrength) {
        this.entireStack = entireStack;
        this.dropStrength = dropStrength;
    }

    public static void encode(PowerDropPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.entireStack);
        buf.writeDouble(msg.dropStrength);
    }

    public static PowerDropPacket decode(FriendlyByteBuf buf) {
        return new PowerDropPacket(buf.readBoolean(), buf.readDouble());
    }

    public static void handle(PowerDropPacket msg, Supplier< NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null && !player.m_5833_()) {
                ItemStack selected = player.m_21205_();
                if (!selected.m_41619_() && VerityHelper.isVerityItem(selected)) {
                    player.m_9243_();
                    // The strength is stored before the drop call so that the toss event it causes
                    // can find it. The value is clamped again here because it comes from the
                    // client.
                    PowerDropServerHandler.setDropStrength(player.m_20148_(), clampStrength(msg.dropStrength));
                    player.m_182294_(msg.entireStack);
                }
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * NaN maps to 1.0, and everything else, infinities included, is clamped into [1, 4]. For
     * example, 9.5 becomes 4.0 and -2 becomes 1.0.
     */
    private static double clampStrength(double strength) {
        if (Double.isNaN(strength)) {
            return PowerDropChargeLogic.MIN_CHARGE_FACTOR;
        }
        return Math.max(PowerDropChargeLogic.MIN_CHARGE_FACTOR, Math.min(PowerDropChargeLogic.MAX_CHARGE_FACTOR, strength));
    }

    public boolean isEntireStack() {
        return this.entireStack;
    }

    public double getDropStrength() {
        return this.dropStrength;
    }
}
