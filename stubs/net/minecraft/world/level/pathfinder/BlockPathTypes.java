// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** What a mob finds at a block it would stand in; a negative malus keeps it out. */
public enum BlockPathTypes {
    BLOCKED(-1.0F),
    OPEN(0.0F),
    WALKABLE(0.0F),
    WATER(8.0F),
    LAVA(-1.0F);

    private final float malus;

    BlockPathTypes(float malus) {
        this.malus = malus;
    }

    public float malus() {
        return malus;
    }

    /** The type of the cell whose feet block is at pos. */
    public static BlockPathTypes of(Level level, BlockPos pos) {
        BlockState feet = level.m_8055_(pos);
        if (feet.m_280555_() || level.m_8055_(pos.m_7494_()).m_280555_()) {
            return BLOCKED;
        }
        if (feet.m_60819_().m_205070_(FluidTags.f_13132_)) {
            return LAVA;
        }
        if (feet.m_60819_().m_205070_(FluidTags.f_13131_)) {
            return WATER;
        }
        return level.m_8055_(pos.m_7495_()).m_280555_() ? WALKABLE : OPEN;
    }
}
