/*
 * Builds the manual as a Patchouli guide book tagged with BOOK_ID and puts it into a player's
 * hands. PERSISTED_MANUAL_KEY names the once-only login flag that ManualEventHandler stores.
 */
package com.welvaren.mogaiverity.manual;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class ManualItemHelper {
    public static final String BOOK_ID = "mogaiverity:nightmare_manual";
    public static final String PERSISTED_MANUAL_KEY = "mogaiverity:received_manual";

    private ManualItemHelper() {}

    public static ItemStack createManualStack() {
        // Returns the empty stack instead of failing when Patchouli is missing; giveManual and its
        // callers test for emptiness.
        if (!ModList.get().isLoaded("patchouli")) {
            return ItemStack.f_41583_;
        }
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("patchouli", "guide_book"));
        if (item == null) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("patchouli:book", BOOK_ID);
        // The new tag replaces any existing one and holds only the patchouli:book entry.
        stack.m_41751_(tag);
        return stack;
    }

    public static boolean giveManual(Player player) {
        ItemStack stack = createManualStack();
        if (stack.m_41619_()) return false;
        // When adding to the inventory reports failure, the stack goes through the player's
        // fallback call instead, so giveManual returns true either way.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        return true;
    }
}
