/*
 * Boots a server with Main.startServer and checks that the mod's registrations are in place: the
 * mod id is loaded, the entity and item resolve under the verity namespace, the menu holder is
 * filled, and the creative tab lists the item. It ends by building a ball in the level from
 * server.m_129783_ and checking its m_21233_ value.
 */
package com.welvaren.mogaiverity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvaren.mogaiverity.registry.ModMenus;

import eldalia.verity.entity.ModEntities;
import eldalia.verity.entity.custom.VerityEntity;
import eldalia.verity.item.ModCreativeModeTabs;
import eldalia.verity.item.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class MogaiVerityLoadTest {
    @Test
    void theStartRegistersTheBallItsItemTabAndMenu() {
        MinecraftServer server = Main.startServer();
        assertTrue(ModList.get().isLoaded(MogaiVerity.MOD_ID));
        // The registry lookup is compared against the holder, so renaming the "nightmare" path
        // fails here even while the holder itself still resolves.
        assertEquals(ModEntities.VERITY_ENTITY.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("verity", "nightmare")));
        assertEquals(ModItems.VERITY_ITEM.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("verity", "nightmare_item")));
        assertNotNull(ModMenus.VERITY_INVENTORY.get());
        // The tab's displayItems are scanned with m_150930_ for the registered item; an empty tab
        // fails this as well.
        assertTrue(ModCreativeModeTabs.VERITY_TAB.get().displayItems().stream()
                .anyMatch(stack -> stack.m_150930_(ModItems.VERITY_ITEM.get())));
        VerityEntity ball = ModEntities.VERITY_ENTITY.get().m_20615_(server.m_129783_());
        // 20.0F is the m_21233_ value expected of a freshly built ball; a change to the ball's
        // attributes has to update this number.
        assertEquals(20.0F, ball.m_21233_());
    }
}
