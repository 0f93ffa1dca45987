// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.tags;

import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> f_271207_ = TagKey.create("axes");
    public static final TagKey<Item> f_271360_ = TagKey.create("pickaxes");
    public static final TagKey<Item> f_279581_ = TagKey.create("villager_plantable_seeds");

    private ItemTags() {
    }
}
