// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraftforge.common;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class Tags {
    public static class Blocks {
        public static final TagKey<Block> ORES_COAL = TagKey.create("forge:ores/coal");
        public static final TagKey<Block> ORES_DIAMOND = TagKey.create("forge:ores/diamond");
        public static final TagKey<Block> ORES_EMERALD = TagKey.create("forge:ores/emerald");
        public static final TagKey<Block> ORES_IRON = TagKey.create("forge:ores/iron");
    }
}
