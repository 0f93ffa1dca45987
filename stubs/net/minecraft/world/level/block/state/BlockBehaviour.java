// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class BlockBehaviour {
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        public Block m_60734_() {
            return owner;
        }

        public boolean m_60713_(Block block) {
            return owner == block;
        }

        public boolean m_204336_(TagKey<Block> tag) {
            return owner.isIn(tag);
        }

        public boolean m_60795_() {
            return owner.isAir();
        }

        public boolean m_280555_() {
            return owner.isSolid();
        }

        public boolean m_280296_() {
            return owner.isSolid();
        }

        public boolean m_247087_() {
            return owner.isReplaceable();
        }

        public boolean m_60834_() {
            return owner.requiresTool();
        }

        public FluidState m_60819_() {
            return owner.fluidState();
        }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return new VoxelShape(!owner.isSolid());
        }

        public boolean m_60710_(LevelReader level, BlockPos pos) {
            return owner.canSurvive(level, pos);
        }

        /**
         * Does nothing here; the game passes this to the block, which can drop experience or spawn
         * things after it breaks.
         */
        public void m_222967_(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
        }
    }
}
