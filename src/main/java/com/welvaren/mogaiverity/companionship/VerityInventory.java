/*
 * Holds a fixed number of item stacks, tells an optional listener about edits and saves to or
 * restores from an NBT compound. Edits reach the listener through the overridden m_6596_ hook.
 * deserializeNBT raises the loading flag so that rebuilding the slots stays silent. serializeNBT
 * writes only non-empty slots, each tagged with its index, and deserializeNBT puts them back at
 * that index.
 */
package com.welvaren.mogaiverity.companionship;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public final class VerityInventory extends SimpleContainer {

    private final Runnable changeListener;
    /**
     * True only while deserializeNBT runs, so edits made by loading do not reach the listener.
     */
    private boolean loading;

    public VerityInventory(int size, Runnable changeListener) {
        super(size);
        this.changeListener = changeListener;
    }

    @Override
    public void m_6596_() {
        super.m_6596_();
        // A null listener is allowed; edits are then simply not reported.
        if (!loading && changeListener != null) {
            changeListener.run();
        }
    }

    public int getSlots() {
        return m_6643_();
    }

    public ItemStack getStackInSlot(int slot) {
        return m_8020_(slot);
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        m_6836_(slot, stack);
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Size", m_6643_());
        ListTag items = new ListTag();

        // Empty stacks are skipped, so five slots with one stack in slot 3 save a single entry
        // with Slot 3.
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack stack = m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }

            CompoundTag entry = new CompoundTag();
            entry.m_128405_("Slot", i);
            stack.m_41739_(entry);
            items.add(entry);
        }

        tag.m_128365_("Items", items);
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        loading = true;
        try {
            // Clears first so that slots missing from the saved list end up empty instead of
            // keeping their old stacks.
            m_6211_();
            ListTag items = tag.m_128437_("Items", 10);
            for (int i = 0; i < items.size(); i++) {
                CompoundTag entry = items.m_128728_(i);
                int slot = entry.m_128451_("Slot");
                // Entries outside this container's size, such as Slot 9 loaded into five slots,
                // are dropped; the saved Size is never read back.
                if (slot >= 0 && slot < m_6643_()) {
                    m_6836_(slot, ItemStack.m_41712_(entry));
                }
            }
        } finally {
            // Reset in finally so that a failing entry does not leave notifications switched off.
            loading = false;
        }
    }
}
