/*
 * Registers the mod's content when the loader constructs it: entity, item, creative tab and menu
 * registries are attached to the mod event bus, and then the power drop network is initialised.
 */
package com.welvaren.mogaiverity;

import com.welvaren.mogaiverity.powerdrop.PowerDropNetwork;
import com.welvaren.mogaiverity.registry.ModMenus;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import eldalia.verity.entity.ModEntities;
import eldalia.verity.item.ModCreativeModeTabs;
import eldalia.verity.item.ModItems;

/**
 * Mogaiverity — ball mod companion.
 *
 * <p>Depends on Verity, which provides the entity, item and creative tab registries.
 */
@Mod(MogaiVerity.MOD_ID)
public final class MogaiVerity {

    public static final String MOD_ID = "mogaiverity";

    public MogaiVerity(FMLJavaModLoadingContext context) {
        // The same mod bus is passed to every register call below.
        IEventBus modBus = context.getModEventBus();
        ModEntities.register(modBus);
        ModItems.register(modBus);
        ModCreativeModeTabs.register(modBus);
        ModMenus.register(modBus);
        PowerDropNetwork.init();
    }
}
