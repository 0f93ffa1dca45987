// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;

public class NetworkHooks {
    private static final Map<ServerPlayer, Integer> CONTAINER_COUNTERS = new WeakHashMap<>();
    private static final Map<UUID, AbstractContainerMenu> CLIENT_MENUS = new HashMap<>();
    private static BiConsumer<AbstractContainerMenu, Component> clientOpener;

    private NetworkHooks() {
    }

    /**
     * Opens the menu on the server (the player's containerMenu) and, as the client would on the open-screen
     * packet, builds the client's menu of the same type from a copy of the extra data.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().m_5776_()) {
            return;
        }
        player.m_6915_();
        int containerId = CONTAINER_COUNTERS.getOrDefault(player, 0) % 100 + 1;
        CONTAINER_COUNTERS.put(player, containerId);
        ByteBuf extraData = Unpooled.buffer();
        extraDataWriter.accept(new FriendlyByteBuf(extraData));
        if (extraData.readableBytes() > 32600) {
            throw new IllegalArgumentException("Invalid PacketBuffer for openGui, found " + extraData.readableBytes() + " bytes");
        }
        AbstractContainerMenu menu = provider.m_7208_(containerId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        AbstractContainerMenu clientMenu = menu.m_6772_().create(containerId, player.m_150109_(), new FriendlyByteBuf(extraData.copy()));
        CLIENT_MENUS.put(player.m_20148_(), clientMenu);
        if (clientOpener != null) {
            clientOpener.accept(clientMenu, provider.m_5446_());
        }
        player.f_36096_ = menu;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, menu));
    }

    /** The menu the player's client built on the last openScreen. */
    public static AbstractContainerMenu clientMenu(Player player) {
        return CLIENT_MENUS.get(player.m_20148_());
    }

    /** Called with each client menu and its title, as the client's screen opening would be. */
    public static void setClientOpener(BiConsumer<AbstractContainerMenu, Component> opener) {
        clientOpener = opener;
    }
}
