// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.resources.ResourceLocation;

public class CropBlock extends Block {
    public static final IntegerProperty AGE = new IntegerProperty("age", 0, 7);

    private final String produce;
    private final String seeds;

    /** A crop on farmland, dropping its produce and seeds when ripe and its seeds otherwise. */
    public CropBlock(String id, String produce, String seeds) {
        super(id);
        this.produce = produce;
        this.seeds = seeds;
        passable();
        property(AGE, 0);
    }

    public boolean m_52307_(BlockState state) {
        return state.m_61143_(AGE) >= 7;
    }

    @Override
    public boolean canSurvive(net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos) {
        // Only the block below is checked here; the game's CropBlock also needs a light level of
        // at least 8 or a view of the sky to survive.
        return level.m_8055_(pos.m_7495_()).m_60734_() instanceof FarmBlock;
    }

    @Override
    public Item m_5456_() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(seeds));
    }

    @Override
    public List<ItemStack> drops(BlockState state) {
        ItemStack seedStack = new ItemStack(m_5456_());
        if (!m_52307_(state)) {
            return List.of(seedStack);
        }
        // A ripe crop gives exactly one produce and one seed here, while the game's loot tables
        // can add extra seeds.
        return List.of(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(produce))), seedStack);
    }
}
