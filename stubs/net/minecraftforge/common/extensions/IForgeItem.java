// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraftforge.common.extensions;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public interface IForgeItem {
    default boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        return false;
    }
}
