// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraftforge.registries;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import vazkii.patchouli.api.PatchouliAPI;

/**
 * Loading this class also bootstraps items, entity types and Patchouli, which Forge's own
 * ForgeRegistries does not do.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>();
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new ForgeRegistry<>();

    static {
        Items.bootstrap();
        EntityType.bootstrap();
        PatchouliAPI.bootstrap();
    }
}
