/*
 * Declares the mod's menu types in a deferred register under the mogaiverity namespace. register
 * must be given the mod event bus before registration runs, or VERITY_INVENTORY never receives a
 * value.
 */
package com.welvaren.mogaiverity.registry;

import com.welvaren.mogaiverity.inventory.menu.VerityInventoryMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "mogaiverity");

    /**
     * IForgeMenuType.create passes the window id, the player inventory and the extra buffer sent
     * by the server, so VerityInventoryMenu needs a constructor that takes those three.
     */
    public static final RegistryObject<MenuType<VerityInventoryMenu>> VERITY_INVENTORY =
            MENUS.register("verity_inventory", () ->
                    IForgeMenuType.create(VerityInventoryMenu::new));

    private ModMenus() {
    }

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
