// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.Tags;

/** The blocks the mod names, plus the ones the flat world and the jobs are made of. */
public final class Blocks {
    public static final Block f_50016_ = new Block("air").air();
    public static final Block STONE = new Block("stone").toolRequired();
    public static final Block DIRT = new Block("dirt");
    public static final Block GRASS_BLOCK = new Block("grass_block");
    /**
     * Nothing here makes bedrock unbreakable, whereas vanilla gives it a negative destroy time.
     */
    public static final Block BEDROCK = new Block("bedrock");
    public static final Block f_49990_ = new Block("water").fluid(Fluids.WATER);
    public static final Block f_49991_ = new Block("lava").fluid(Fluids.LAVA).light(15);
    public static final Block f_50618_ = new BarrelBlock("barrel");
    public static final Block f_50087_ = new ChestBlock("chest");
    public static final Block FURNACE = new FurnaceBlock("furnace");
    public static final Block f_50325_ = new TrappedChestBlock("trapped_chest");
    public static final Block f_50265_ = new EnderChestBlock("ender_chest");
    public static final Block SHULKER_BOX = new ShulkerBoxBlock("shulker_box");
    /**
     * No placement rule here; vanilla cactus needs sand or cactus below and no solid block beside
     * it.
     */
    public static final Block f_50128_ = new Block("cactus");
    public static final Block f_50683_ = new Block("campfire").light(15);
    public static final Block f_50684_ = new Block("soul_campfire").light(10);
    public static final Block f_50083_ = new Block("fire").replaceable().light(15);
    public static final Block f_50084_ = new Block("soul_fire").replaceable().light(10);
    public static final Block f_50450_ = new Block("magma_block").light(3);
    public static final Block f_50034_ = new Block("grass").replaceable().onFloor();
    public static final Block f_50035_ = new Block("fern").replaceable().onFloor();
    public static final Block f_50359_ = new Block("tall_grass").replaceable().onFloor();
    public static final Block f_50360_ = new Block("large_fern").replaceable().onFloor();
    public static final Block f_50081_ = new Block("torch").passable().onFloor().light(14);
    public static final Block f_50166_ = new Block("iron_door").passable();
    public static final Block OAK_DOOR = new Block("oak_door").passable().tagged(BlockTags.f_13095_);
    public static final Block RED_BED = new BedBlock("red_bed");
    public static final Block FARMLAND = new FarmBlock("farmland");
    public static final Block WHEAT = new CropBlock("wheat", "wheat", "wheat_seeds");
    public static final Block OAK_LOG = new Block("oak_log").tagged(BlockTags.f_13106_);
    public static final Block OAK_LEAVES = new Block("oak_leaves").tagged(BlockTags.f_13035_);
    public static final Block COAL_ORE = new Block("coal_ore").toolRequired().tagged(Tags.Blocks.ORES_COAL);
    public static final Block IRON_ORE = new Block("iron_ore").toolRequired().tagged(Tags.Blocks.ORES_IRON);
    public static final Block DIAMOND_ORE = new Block("diamond_ore").toolRequired().tagged(Tags.Blocks.ORES_DIAMOND);

    private Blocks() {
    }
}
