// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13038_ = TagKey.create("beds");
    public static final TagKey<Block> f_13035_ = TagKey.create("leaves");
    public static final TagKey<Block> f_13106_ = TagKey.create("logs");
    public static final TagKey<Block> f_13095_ = TagKey.create("wooden_doors");

    private BlockTags() {
    }
}
