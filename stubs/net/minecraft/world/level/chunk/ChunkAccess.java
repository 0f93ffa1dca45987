// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level.chunk;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16 column of a level, seen through the level's blocks and block entities. */
public abstract class ChunkAccess implements BlockGetter {
    protected final Level level;
    protected final ChunkPos chunkPos;

    protected ChunkAccess(Level level, ChunkPos chunkPos) {
        this.level = level;
        this.chunkPos = chunkPos;
    }

    public ChunkPos m_7697_() {
        return chunkPos;
    }

    public Set<BlockPos> m_5928_() {
        return level.blockEntityPositionsIn(chunkPos);
    }

    private boolean contains(BlockPos pos) {
        return pos.m_123341_() >> 4 == chunkPos.f_45578_ && pos.m_123343_() >> 4 == chunkPos.f_45579_;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Reads outside this chunk too; a Minecraft chunk wraps x and z into its own.
        return level.m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return contains(pos) ? level.m_7702_(pos) : null;
    }
}
