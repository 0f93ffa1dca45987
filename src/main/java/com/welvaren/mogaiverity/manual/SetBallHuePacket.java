/*
 * Lets an operator recolor the global ball from the manual by choosing a palette entry. The server
 * handler checks permission, claims the ball for the sender, and turns the normalized palette id
 * into a hue and an RGB value. It then writes the colour to the persisted GlobalBallState, the
 * live entity and the stored item snapshot. It also recolors owned ball items in every online
 * player's inventory and ender chest, and owned ball items lying in any level. Finally the sender
 * gets a confirmation naming the colour.
 */
package com.welvaren.mogaiverity.manual;

import com.welvaren.mogaiverity.companionship.GlobalBallManager;
import com.welvaren.mogaiverity.companionship.GlobalBallState;
import com.welvaren.mogaiverity.companionship.VerityCompanionController;
import com.welvaren.mogaiverity.companionship.VerityHelper;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import eldalia.verity.entity.custom.VerityEntity;

public record SetBallHuePacket(int paletteId) {
    public static void encode(SetBallHuePacket msg, FriendlyByteBuf buf) {
        // The id is sent exactly as the client chose it; the server normalizes it in handle.
        buf.m_130130_(msg.paletteId);
    }

    public static SetBallHuePacket decode(FriendlyByteBuf buf) {
        return new SetBallHuePacket(buf.m_130242_());
    }

    public static void handle(SetBallHuePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null || player.m_20194_() == null) {
                return;
            }
            // A sender who fails the level-2 permission check gets a red message, and nothing is
            // claimed or changed.
            if (!player.m_20310_(2)) {
                player.m_213846_(Component.m_237113_("§c[Nightmare] 只有 OP 可以修改全局主球状态。"));
                return;
            }
            GlobalBallManager.claimFromManual(player);
            // Every later lookup and every DEFAULT comparison uses this normalized id rather than
            // the raw value from the client.
            int paletteId = BallColorPalette.normalize(msg.paletteId);
            int hue = BallColorPalette.hue(paletteId);
            int rgb = BallColorPalette.rgb(paletteId);
            GlobalBallState state = GlobalBallState.get(player.m_20194_());
            state.setHue(hue);
            // -1 = default palette entry, no dye tint
            if (paletteId == BallColorPalette.DEFAULT) {
                state.clearDyeRgb();
            } else {
                state.setDyeRgb(rgb);
            }
            VerityEntity live = GlobalBallManager.findLiveBall(player.m_20194_());
            if (live != null) {
                live.setHue(hue);
                if (paletteId == BallColorPalette.DEFAULT) {
                    live.clearDyeTint();
                } else {
                    live.setDyeRgb(rgb);
                }
                // Controller data is saved after the entity's colour changes, so the save includes
                // the new hue and tint.
                VerityCompanionController.get(live).saveToPersistentData();
            }
            ItemStack snapshot = state.snapshot();
            if (!snapshot.m_41619_()) {
                // The snapshot is recolored with the same hue and tint rule, then handed back to
                // the state through setSnapshot.
                VerityHelper.applyStackColor(snapshot, hue,
                        paletteId == BallColorPalette.DEFAULT ? -1 : rgb);
                state.setSnapshot(snapshot);
            }

            // Only ball items that have an owner are recolored, and ownerless ones keep their
            // colour. Only the online player list is walked, so stacks held by offline players are
            // left as they are.
            for (ServerPlayer holder : player.m_20194_().m_6846_().m_11314_()) {
                for (int i = 0; i < holder.m_150109_().m_6643_(); i++) {
                    ItemStack stack = holder.m_150109_().m_8020_(i);
                    if (VerityHelper.isVerityItem(stack) && VerityHelper.getStackOwner(stack) != null) {
                        VerityHelper.applyStackColor(stack, hue,
                                paletteId == BallColorPalette.DEFAULT ? -1 : rgb);
                    }
                }
                PlayerEnderChestContainer ender = holder.m_36327_();
                for (int i = 0; i < ender.m_6643_(); i++) {
                    ItemStack stack = ender.m_8020_(i);
                    if (VerityHelper.isVerityItem(stack) && VerityHelper.getStackOwner(stack) != null) {
                        VerityHelper.applyStackColor(stack, hue,
                                paletteId == BallColorPalette.DEFAULT ? -1 : rgb);
                    }
                }
            }

            // Dropped ball items are recolored with the same filter by iterating over every entity
            // that each level currently holds.
            for (ServerLevel level : player.m_20194_().m_129785_()) {
                for (Entity entity : level.m_8583_()) {
                    if (entity instanceof ItemEntity item) {
                        ItemStack stack = item.m_32055_();
                        if (VerityHelper.isVerityItem(stack) && VerityHelper.getStackOwner(stack) != null) {
                            VerityHelper.applyStackColor(stack, hue,
                                    paletteId == BallColorPalette.DEFAULT ? -1 : rgb);
                        }
                    }
                }
            }

            player.m_213846_(Component.m_237113_("§a[Nightmare] 球体颜色已设为 " + BallColorPalette.nameZh(paletteId)));
        });
        ctx.setPacketHandled(true);
    }
}
