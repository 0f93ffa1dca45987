// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    /** Tops up matching stacks first, then fills empty slots; returns the rest. */
    public static ItemStack insertItemStacked(IItemHandler handler, ItemStack stack, boolean simulate) {
        if (handler == null || stack.m_41619_()) {
            return stack;
        }
        ItemStack rest = stack.m_41777_();
        for (int pass = 0; pass < 2 && !rest.m_41619_(); pass++) {
            for (int slot = 0; slot < handler.getSlots() && !rest.m_41619_(); slot++) {
                boolean empty = handler.getStackInSlot(slot).m_41619_();
                if ((pass == 0) != empty) {
                    rest = handler.insertItem(slot, rest, simulate);
                }
            }
        }
        return rest;
    }
}
