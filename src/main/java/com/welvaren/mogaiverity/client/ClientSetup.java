/*
 * Registers client-only hooks on the mod event bus. It is limited to the client dist, so a
 * dedicated server never loads these screen and renderer classes.
 */
package com.welvaren.mogaiverity.client;

import com.welvaren.mogaiverity.client.screen.VerityInventoryScreen;
import com.welvaren.mogaiverity.registry.ModMenus;

import eldalia.verity.entity.ModEntities;
import eldalia.verity.entity.client.VerityRenderer;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "mogaiverity", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientSetup {
    private ClientSetup() {
    }

    // 客户端启动时把主球背包菜单接到它的界面上，并登记世界里画球的渲染器
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Both bindings go through enqueueWork, so they run on the main thread after the parallel
        // setup step. By then the menu and entity registry objects are filled, and their get()
        // calls resolve.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(ModMenus.VERITY_INVENTORY.get(), VerityInventoryScreen::new);
            EntityRenderers.m_174036_(ModEntities.VERITY_ENTITY.get(), VerityRenderer::new);
        });
    }
}
