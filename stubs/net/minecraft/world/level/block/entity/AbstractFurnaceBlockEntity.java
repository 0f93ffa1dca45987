// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A furnace: slot 0 input, 1 fuel, 2 result. While lit it burns down its fuel; with an input it can
 * smelt and room for the result it cooks, and at the full cook time turns one input into the result.
 */
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    /**
     * Only these two inputs smelt here; the game looks the input up among its smelting recipes.
     */
    private static final Map<String, String> SMELTING = Map.of(
            "minecraft:iron_ore", "minecraft:iron_ingot",
            "minecraft:coal_ore", "minecraft:coal");
    /**
     * Only these two items burn here, and any other item gives a burn time of 0, unlike the game's
     * much longer fuel list.
     */
    private static final Map<String, Integer> FUEL = Map.of(
            "minecraft:coal", 1600,
            "minecraft:oak_log", 300);
    /**
     * Every input cooks in a fixed 200 ticks here; the game takes the cook time from the matched
     * recipe.
     */
    private static final int COOK_TIME = 200;

    private int litTime;
    private int cookingProgress;
    private int cookingTotalTime;

    protected AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 3);
    }

    public boolean isLit() {
        return litTime > 0;
    }

    /** A new input starts its cooking from zero. */
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        ItemStack before = m_8020_(slot);
        boolean same = !stack.m_41619_() && ItemStack.m_150942_(before, stack);
        super.m_6836_(slot, stack);
        if (slot == 0 && !same) {
            cookingTotalTime = COOK_TIME;
            cookingProgress = 0;
        }
    }

    /** The result of smelting the item; null when it does not smelt. */
    private static Item smeltingResult(ItemStack input) {
        String result = SMELTING.get(String.valueOf(ForgeRegistries.ITEMS.getKey(input.m_41720_())));
        return result == null ? null : ForgeRegistries.ITEMS.getValue(new ResourceLocation(result));
    }

    private static int burnDuration(ItemStack fuel) {
        return fuel.m_41619_() ? 0 : FUEL.getOrDefault(String.valueOf(ForgeRegistries.ITEMS.getKey(fuel.m_41720_())), 0);
    }

    private boolean canBurn(Item result) {
        if (result == null || m_8020_(0).m_41619_()) {
            return false;
        }
        ItemStack output = m_8020_(2);
        return output.m_41619_() || output.m_41720_() == result && output.m_41613_() < output.m_41741_();
    }

    /** One tick of the furnace. */
    public static void m_155013_(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity furnace) {
        // Unlike the game, this tick never switches the block state's lit property and never
        // records the smelted recipe for experience.
        if (furnace.isLit()) {
            furnace.litTime--;
        }
        ItemStack fuel = furnace.m_8020_(1);
        boolean hasInput = !furnace.m_8020_(0).m_41619_();
        if (furnace.isLit() || !fuel.m_41619_() && hasInput) {
            Item result = smeltingResult(furnace.m_8020_(0));
            boolean canBurn = furnace.canBurn(result);
            if (!furnace.isLit() && canBurn) {
                furnace.litTime = burnDuration(fuel);
                if (furnace.isLit()) {
                    fuel.m_41774_(1);
                }
            }
            if (furnace.isLit() && canBurn) {
                furnace.cookingProgress++;
                if (furnace.cookingProgress >= furnace.cookingTotalTime) {
                    furnace.cookingProgress = 0;
                    furnace.cookingTotalTime = COOK_TIME;
                    ItemStack output = furnace.m_8020_(2);
                    if (output.m_41619_()) {
                        furnace.m_6836_(2, new ItemStack(result));
                    } else {
                        output.m_41769_(1);
                    }
                    furnace.m_8020_(0).m_41774_(1);
                }
            } else {
                furnace.cookingProgress = 0;
            }
        } else if (furnace.cookingProgress > 0) {
            furnace.cookingProgress = Math.max(0, Math.min(furnace.cookingProgress - 2, furnace.cookingTotalTime));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.m_128405_("BurnTime", litTime);
        tag.m_128405_("CookTime", cookingProgress);
        tag.m_128405_("CookTimeTotal", cookingTotalTime);
    }
}
