// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/** A tag's name; the blocks, items and fluids each hold the set of tags they belong to. */
public record TagKey<T>(ResourceLocation location) {
    public static <T> TagKey<T> create(String id) {
        return new TagKey<>(new ResourceLocation(id));
    }
}
