// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** The items the mod names, plus the ones the jobs use; each registered under its id. */
public final class Items {
    /**
     * A plain Item here, tied to no block; vanilla's air item is an AirItem that keeps the air
     * block.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item f_42000_ = block(Blocks.f_50081_);
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item f_42736_ = register("splash_potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42447_ = register("water_bucket", new Item(new Item.Properties().m_41487_(1)));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().m_41487_(16)));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item CHEST = block(Blocks.f_50087_);
    public static final Item BARREL = block(Blocks.f_50618_);
    public static final Item FURNACE = block(Blocks.FURNACE);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item COAL_ORE = block(Blocks.COAL_ORE);
    public static final Item IRON_ORE = block(Blocks.IRON_ORE);
    public static final Item RED_BED = block(Blocks.RED_BED);
    public static final Item WHEAT_SEEDS = register("wheat_seeds",
            new ItemNameBlockItem(Blocks.WHEAT, new Item.Properties()).tagged(ItemTags.f_279581_));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food()));
    /**
     * The tag is fixed in code here, so data packs cannot change it; vanilla fills item tags from
     * data pack tag files.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe",
            new PickaxeItem(Tiers.IRON, new Item.Properties().durability(250)).tagged(ItemTags.f_271360_));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe",
            new PickaxeItem(Tiers.DIAMOND, new Item.Properties().durability(1561)).tagged(ItemTags.f_271360_));
    public static final Item IRON_AXE = register("iron_axe",
            new AxeItem(Tiers.IRON, new Item.Properties().durability(250)).tagged(ItemTags.f_271207_));
    public static final Item RED_DYE = register("red_dye", new DyeItem(DyeColor.RED, new Item.Properties()));
    public static final Item BLUE_DYE = register("blue_dye", new DyeItem(DyeColor.BLUE, new Item.Properties()));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    public static final Item STRING = register("string", new Item(new Item.Properties()));
    public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item QUARTZ = register("quartz", new Item(new Item.Properties()));

    private Items() {
    }

    private static Item block(Block block) {
        return register(block.id().getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).register(new ResourceLocation("minecraft", id), item);
        return item;
    }

    /** Loads the class, and with it every vanilla item. */
    public static void bootstrap() {
    }
}
