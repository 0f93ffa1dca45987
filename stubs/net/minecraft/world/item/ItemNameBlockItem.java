// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.PlantType;

/** An item named apart from the block it places, such as seeds, which plant their crop. */
public class ItemNameBlockItem extends BlockItem implements IPlantable {
    public ItemNameBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public BlockState getPlant(BlockGetter level, BlockPos pos) {
        return m_40614_().m_49966_();
    }

    @Override
    public PlantType getPlantType(BlockGetter level, BlockPos pos) {
        return m_40614_() instanceof CropBlock ? PlantType.CROP : PlantType.PLAINS;
    }
}
