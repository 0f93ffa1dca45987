// Stand-in for the host (Minecraft 1.20.1, Forge, Patchouli, brigadier, authlib), not the host's code.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * Exposes a Container's slots as an item handler, writing straight into the container and calling
 * m_6596_ after each write that is not simulated.
 */
public class InvWrapper implements IItemHandlerModifiable {
    private final Container container;

    public InvWrapper(Container container) {
        this.container = container;
    }

    @Override
    public int getSlots() {
        return container.m_6643_();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return container.m_8020_(slot);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        container.m_6836_(slot, stack);
        container.m_6596_();
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) {
            return stack;
        }
        // Forge's InvWrapper first asks the container whether the item may go in this slot; this
        // stub never asks.
        ItemStack here = container.m_8020_(slot);
        int limit = Math.min(stack.m_41741_(), container.m_6893_());
        if (!here.m_41619_() && !ItemStack.m_150942_(here, stack)) {
            return stack;
        }
        int room = limit - here.m_41613_();
        if (room <= 0) {
            return stack;
        }
        int moved = Math.min(room, stack.m_41613_());
        if (!simulate) {
            ItemStack placed = stack.m_41777_();
            placed.m_41764_(here.m_41613_() + moved);
            container.m_6836_(slot, placed);
            container.m_6596_();
        }
        ItemStack rest = stack.m_41777_();
        rest.m_41774_(moved);
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack here = container.m_8020_(slot);
        if (here.m_41619_() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        if (simulate) {
            ItemStack copy = here.m_41777_();
            copy.m_41764_(Math.min(amount, here.m_41613_()));
            return copy;
        }
        ItemStack taken = container.m_7407_(slot, amount);
        container.m_6596_();
        return taken;
    }
}
