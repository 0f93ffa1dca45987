// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

public class ChestBlock extends Block {
    public ChestBlock(String id) {
        super(id);
        withBlockEntity(ChestBlockEntity::new);
    }

    /** A chest cannot open under a solid block. */
    public static boolean m_51508_(LevelAccessor level, BlockPos pos) {
        return level.m_8055_(pos.m_7494_()).m_280555_();
    }
}
