// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.NetworkHooks;

/** The screen made for each menu type; a menu opened for the client's player shows its screen. */
public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        NetworkHooks.setClientOpener(MenuScreens::open);
    }

    private MenuScreens() {
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        // A second factory for the same type silently replaces the first here, while Minecraft
        // throws IllegalStateException on a duplicate registration.
        SCREENS.put(type, constructor);
    }

    @SuppressWarnings("unchecked")
    private static <M extends AbstractContainerMenu> void open(M menu, Component title) {
        ScreenConstructor<M, ?> constructor = (ScreenConstructor<M, ?>) SCREENS.get(menu.m_6772_());
        Minecraft minecraft = Minecraft.m_91087_();
        if (constructor == null) {
            System.out.println("[client] no screen registered for menu type " + menu.m_6772_());
        } else if (minecraft.f_91074_ != null) {
            minecraft.m_91152_(constructor.m_96214_(menu, minecraft.f_91074_.m_150109_(), title));
        }
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
