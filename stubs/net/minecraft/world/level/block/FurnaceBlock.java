// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.FurnaceBlockEntity;

public class FurnaceBlock extends Block {
    public FurnaceBlock(String id) {
        super(id);
        withBlockEntity(FurnaceBlockEntity::new);
    }
}
